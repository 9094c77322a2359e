/*
 * Shares media into a workbox: ShareMediaScreen collects the view model's state flow and its
 * network LiveData, then shows a loading view or a selection screen, or runs a one-shot navigation
 * effect. On the selection screen, the workspace dropdown reports changes to the view model. The
 * workbox field launches a picker activity whose result goes back through onWorkboxSelected, and
 * Share calls onSendMedia. A ShareToWorkbox state opens the display activity with the chosen
 * workbox id and the URIs, while StartLoginScreen nests a rebuilt share intent inside a
 * welcome-activity launch. ImagesList previews the URIs through a Coil loader that registers
 * MediaPreviewFetcher for Uri models.
 */
package com.renvevex.lime.controllers.shareMedia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.ComponentRegistry
import coil.ImageLoader
import coil.compose.AsyncImage
import com.renvevex.libballyhooj.client.models.Workspace
import com.renvevex.lime.R
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel.ShareMediaState
import com.renvevex.lime.controllers.shareMedia.imageLoader.MediaPreviewFetcher
import com.renvevex.lime.controllers.welcome.WelcomeActivity
import com.renvevex.lime.misc.ext.addNewTaskFlags

/**
 * Grid column counts used when there is not exactly one URI; any orientation other than portrait,
 * not only landscape, gets the count of 4.
 */
private const val PORTRAIT_ROW_IMAGES_COUNT = 2
private const val LANDSCAPE_ROW_IMAGES_COUNT = 4

/**
 *  The main Share Media screen that renders based on the ViewModel status. The status can be in the following states.
 *  [ShareMediaState.Loading] used to show a loading bar.
 *  [ShareMediaState.StartLoginScreen] will launch a WelcomeActivity and finish this activity. This will be used
 *  if the ViewModel discovers that a user is not logged in.
 *  [ShareMediaState.ShareToWorkbox] finishes this activity and launches [ContainerActivity].
 *  [ShareMediaState.ReadyToShare] displays a screen where a user can select a workspace and workbox.
 *
 * @param viewModel [ShareMediaScreenViewModel]
 */
@Composable
fun ShareMediaScreen(viewModel: ShareMediaScreenViewModel) {
	// The result callback acts only on RESULT_OK, so a cancelled pick leaves the current workbox
	// selection untouched.
	val selectWorkbox =
		rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (result.resultCode == Activity.RESULT_OK) {
				// An OK result without an Intent throws here rather than being ignored.
				val intent = requireNotNull(result.data)
				// A missing id becomes -1 and a missing title becomes an empty string, which
				// SelectWorkbox treats as no workbox selected, so Share stays disabled.
				val workboxId = intent.getIntExtra("res_workbox_id", -1)
				val workboxTitle = intent.getStringExtra("res_workbox_title")
				viewModel.onWorkboxSelected(workboxId, workboxTitle ?: "")
			}
		}

	val context = LocalContext.current
	val state by viewModel.state.collectAsStateWithLifecycle()
	// Before the LiveData has emitted, its null value is read as false, so the network card stays
	// hidden.
	val networkUnavailable = viewModel.networkUnavailable.observeAsState().value ?: false
	// Binding the state to a local lets each branch read fields of its own subtype through a smart
	// cast.
	when(val shareMediaState = state){
		is ShareMediaState.Loading -> {
			// The message resource comes from the state, so the view model can change the text
			// while the spinner keeps showing.
			ShareMediaLoading(shareMediaState.messageResId, networkUnavailable = networkUnavailable)
		}
		is ShareMediaState.ReadyToShare -> {
			// Each callback defers to the view model or the launcher; navigateBack casts
			// LocalContext to Activity, so this screen must be hosted directly by an Activity.
			SelectWorkbox(workspaces = shareMediaState.workspaces,
				currentWorkspaceId = shareMediaState.currentWorkspaceId,
				workboxesEnabled = shareMediaState.workboxesEnabled,
				mediaUris = shareMediaState.mediaUri,
				selectedWorkboxTitle = shareMediaState.selectedWorkboxTitle,
				changeWorkspace =  { workspace:Workspace -> viewModel.switchWorkspace(workspace) },
				selectWorkbox = {
					selectWorkbox.launch(
						ContainerActivity.createSelectWorkboxForResult(
							context, viewModel.getNewWorkboxTitle(context)
						)
					)
				},
				shareToWorkbox = { viewModel.onSendMedia(context) },
				navigateBack = { (context as Activity).finish() }
			)
		}
		is ShareMediaState.ShareToWorkbox -> {
			// Starting the display activity and finishing this one happens once in an effect
			// keyed on this state, so this screen never renders anything for this state. The URIs
			// are handed over as a fresh ArrayList copy.
			LaunchedEffect(shareMediaState) {
				// The workbox id is read from the view model at effect time, not from the state,
				// so it reflects whatever onWorkboxSelected stored last.
				context.startActivity(
					ContainerActivity.createWorkboxMediaShareDisplayIntent(
						context,
						viewModel.selectedWorkboxId,
						ArrayList(shareMediaState.mediaUri)
					)
				)
				(context as Activity).finish()
			}
		}
		is ShareMediaState.StartLoginScreen -> {
			// As with ShareToWorkbox, the effect is keyed on the state object, so a recomposition
			// with the same state does not relaunch.
			LaunchedEffect(shareMediaState) {
				val intent = Intent(context, WelcomeActivity::class.java)
				addNewTaskFlags(intent)
				// The pending share is rebuilt as a LimeSingleActivity share intent and nested
				// under EXTRA_INTENT, so the welcome activity receives the media URIs along with
				// its launch.
				intent.putExtra(
					Intent.EXTRA_INTENT, LimeSingleActivity.createShareMediaIntent(
						context,
						ArrayList(shareMediaState.mediaUri)
					)
				)
				// This activity finishes right after starting the welcome screen, so the share
				// flow restarts only through the nested intent.
				context.startActivity(intent)
				(context as Activity).finish()
			}
		}
		else -> {
			// do nothing
		}
	}
}

/**
 * Displays a loading bar with a text messageResId.
 *
 * @param messageResId is the id of the string resource. This string will be show under the loading bar.
 * @param networkUnavailable shows a network unavailable card below the loading bar when true.
 */
@Composable
fun ShareMediaLoading(messageResId: Int, networkUnavailable: Boolean = false) {
	// The Scaffold's inner padding is applied to the column so the content avoids the system bars.
	Scaffold {
		Column(
			modifier = Modifier
				.fillMaxSize()
				.padding(it),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			// The two equal-weight spacers split the free height evenly, centring the spinner and
			// message; the optional card then sits below the second spacer at the bottom.
			Spacer(modifier = Modifier.weight(1f))
			CircularProgressIndicator()
			Text(stringResource(messageResId))
			Spacer(modifier = Modifier.weight(1f))
			if (networkUnavailable) {
				NetworkUnavailableCard()
			}
		}
	}
}

/**
 * A fixed warning card with an icon, a title and a smaller description, each text capped at two
 * lines.
 */
@Composable
fun NetworkUnavailableCard() {
	// Horizontal padding of 36dp is applied before fillMaxWidth, so the card fills the width minus
	// 36dp on each side, with 36dp below it.
	Card(
		modifier = Modifier
			.wrapContentSize()
			.padding(horizontal = 36.dp)
			.padding(bottom = 36.dp)
			.fillMaxWidth(),
		shape = RoundedCornerShape(4.dp),
		colors = CardDefaults.cardColors(
			containerColor = MaterialTheme.colorScheme.surfaceContainerHighest
		),
		elevation = CardDefaults.cardElevation(
			defaultElevation = 8.dp
		)
	) {
		Row {
			Icon(
				modifier = Modifier.padding(start = 8.dp).align(Alignment.CenterVertically),
				painter = painterResource(id = R.drawable.network_error_24px),
				contentDescription = ""
			)
			Column {
				Text(
					modifier = Modifier.padding(start = 8.dp, top = 4.dp),
					text = stringResource(R.string.no_internet_connection),
					maxLines = 2
				)
				Text(
					modifier = Modifier.padding(start = 8.dp, bottom = 4.dp, top = 2.dp),
					text = stringResource(R.string.ess_login_internet_connection_description),
					fontSize = MaterialTheme.typography.labelSmall.fontSize,
					maxLines = 2
				)
			}
		}
	}
}

/**
 * Selection screen: a workspace dropdown, a workbox picker field (or a disabled message) and a
 * preview of the shared media, with Share enabled only once a workbox title exists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectWorkbox(
	workspaces: List<Workspace>,
	currentWorkspaceId: Int,
	workboxesEnabled: Boolean,
	mediaUris: List<Uri>,
	selectedWorkboxTitle: String?,
	changeWorkspace: (Workspace) -> Unit,
	selectWorkbox: () -> Unit,
	shareToWorkbox: () -> Unit,
    navigateBack: () -> Unit
) {
	// True only for a non-null, non-empty title, e.g. null or "" both keep Share disabled and show
	// the "select workbox" prompt.
	val workboxSelected = selectedWorkboxTitle?.isNotEmpty() == true
	// Plain remember, so the menu closes again after a configuration change.
	var expanded by remember { mutableStateOf(false) }
	// The initial value is computed once and then restored from saved state, so a later change to
	// currentWorkspaceId does not reset it; the workspaces[0] fallback requires a non-empty list.
	var selectedWorkspace by rememberSaveable {
		mutableStateOf(workspaces.firstOrNull { it.id == currentWorkspaceId } ?: workspaces[0])
	}
	Scaffold(
		topBar = {
			TopAppBar(
				title = { Text(stringResource(R.string.share)) },
				navigationIcon = {
					IconButton(
						modifier = Modifier.testTag("back"),
						onClick = navigateBack
					) {
						Icon(
							imageVector = Icons.AutoMirrored.Filled.ArrowBack,
							tint = MaterialTheme.colorScheme.onSurface,
							contentDescription = stringResource(R.string.action_back)
						)
					}
				},
				actions = {
					TextButton(
						onClick = shareToWorkbox,
						enabled = workboxSelected
					) {
						// Disabled text uses onSurface at 12% alpha, so the label looks greyed out
						// until a workbox is chosen.
						Text(
							stringResource(R.string.share),
							color = if (workboxSelected) {
								MaterialTheme.colorScheme.primary
							} else {
								MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
							}
						)
					}
				})

		}
	)
	{ innerPadding ->
		Column(
			modifier = Modifier
				.fillMaxSize()
				.padding(innerPadding)
				.padding(horizontal = 16.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			Text(
				text = stringResource(R.string.select_workspace),
				fontSize = MaterialTheme.typography.labelSmall.fontSize
			)
			ExposedDropdownMenuBox(
				expanded = expanded,
				onExpandedChange = { expanded = it },
				modifier = Modifier
					.align(Alignment.Start)
			) {
				// Both the local selection setter and the view model callback are handed down, so
				// the dropdown can update the displayed workspace and trigger a switch
				// independently.
				WorkspaceDropdownContent(selectedWorkspace, { selectedWorkspace = it },
					expanded, {expanded = false}, workspaces, changeWorkspace)
			}
			Text(
				modifier = Modifier.padding(top = 16.dp),
				text = stringResource(R.string.share_to),
				fontSize = MaterialTheme.typography.labelSmall.fontSize
			)
			// When workboxes are disabled, a message takes the place of the picker, so
			// selectWorkbox can never be launched.
			if(workboxesEnabled) {
				val workboxText =
					if (workboxSelected) requireNotNull(selectedWorkboxTitle) else stringResource(R.string.select_workbox)
				// The field is disabled and read-only so it takes no focus or keyboard; taps reach
				// the clickable modifier, which launches the picker, and the disabled colours are
				// reset to full alpha so it does not look greyed.
				TextField(
					modifier = Modifier
						.fillMaxWidth()
						.background(MaterialTheme.colorScheme.secondaryContainer)
						.clickable { selectWorkbox() },
					value = workboxText,
					onValueChange = {},
					enabled = false,
					readOnly = true,
					trailingIcon = {
							Icon(painter = painterResource(id = R.drawable.baseline_arrow_drop_down_24),
							contentDescription = "")
					},
					singleLine = true,
					colors = TextFieldDefaults.colors(
						disabledTextColor = LocalContentColor.current.copy(alpha = 1f),
						disabledLabelColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 1f),
						disabledTrailingIconColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 1f)
					)
				)
			}else{
				Text(text = stringResource(R.string.share_media_workboxes_disabled))
			}
			// Previews sit below the selection controls in the same column.
			ImagesList(mediaUris)
		}
	}
}

/**
 * Shows one URI as a single fitted image, and any other count, including zero, as a fixed-column
 * grid of ShareMediaItem cells.
 */
@Composable
fun ImagesList(mediaUris:List<Uri>) {
	val context = LocalContext.current
	// One loader instance is built here and shared by every grid cell in this composition.
	val imageLoader = getPreviewImageLoader(context)
	// Only exactly one URI takes the single-image path; its top padding is 16dp in landscape and
	// 32dp in any other orientation.
	if(mediaUris.size == 1){
		AsyncImage(
			modifier = Modifier
				.fillMaxSize()
				.padding(
					top = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						16.dp // landscape mode
					} else {
						32.dp // portrait mode
					}
				),
			model = mediaUris[0],
			contentDescription = stringResource(R.string.image_resize_screen_image_description),
			imageLoader = imageLoader,
			placeholder = painterResource(id = R.drawable.photo_placeholder),
			contentScale = ContentScale.Fit
		)
	}else {
		// For example, 5 URIs in portrait give 2 columns, laid out as rows of 2, 2 and 1.
		val rowSize =
			if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) {
				PORTRAIT_ROW_IMAGES_COUNT
			} else {
				LANDSCAPE_ROW_IMAGES_COUNT
			}
		LazyVerticalGrid(
			columns = GridCells.Fixed(rowSize),
			modifier = Modifier.fillMaxSize(),
			contentPadding = PaddingValues(8.dp),
			verticalArrangement = Arrangement.spacedBy(2.dp),
			horizontalArrangement = Arrangement.spacedBy(2.dp)
		) {
			// Each cell receives the shared loader, so every preview goes through
			// MediaPreviewFetcher.
			items(mediaUris) { mediaUri ->
				ShareMediaItem(mediaUri, imageLoader)
			}
		}
	}
}

/**
 * Returns an [ImageLoader] with [Uri] fetcher configured.
 *
 * @param context the context to be used to build the [ImageLoader]
 */
private fun getPreviewImageLoader(context: Context) = ImageLoader.Builder(context)
	.components(
		ComponentRegistry.Builder()
			.add(
				MediaPreviewFetcher.Factory(context),
				Uri::class.java
			)
			.build()
	)
	.crossfade(true).build()
