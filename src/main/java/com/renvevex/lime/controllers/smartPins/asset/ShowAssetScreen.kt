/*
 * Shows one asset's details, read-only, from a view model's state stream, and sends user actions
 * back to the hosting activity or the navigation graph. The stateful ShowAssetScreen collects the
 * state and handles three states: Exit closes the activity, Loading shows a centred spinner, and
 * ShowAsset unpacks the asset into plain values. Those values go to the stateless ShowAssetScreen
 * overload, which wraps ShowAssetContent in a Scaffold with a top bar. ShowAssetContent lays out
 * the header, an optional error box, the labelled fields and the action buttons.
 * GetDirectionsButton keeps its own remembered flag, which makes the user confirm in a dialog
 * before the directions action runs.
 */
package com.renvevex.lime.controllers.smartPins.asset

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.talsatra.common.utils.DateUtils
import com.renvevex.lime.R
import com.renvevex.lime.controllers.NavigationDestination
import com.renvevex.lime.smartpins.util.hasLocation
import com.renvevex.lime.views.compose.Blinking

/**
 * The screen must run directly inside an Activity, because each exit path casts LocalContext to
 * Activity before finishing or setting a result.
 */
@Composable
fun ShowAssetScreen(viewModel: ShowAssetViewModel, navController: NavHostController) {
    val state = viewModel.state
    // Loading is used until the flow emits its first value, so the spinner is the first frame.
    // Collection pauses while the lifecycle is below STARTED.
    val showAssetState by state.collectAsStateWithLifecycle(ShowAssetViewModel.Loading)
    val context = LocalContext.current
    // There is no else branch, so a state that matches none of the three checks composes nothing.
    when {
        showAssetState is ShowAssetViewModel.Exit -> (context as Activity).finish()
        showAssetState is ShowAssetViewModel.Loading -> FullScreenLoading()
        // The explicit cast is needed because showAssetState is a delegated property, and Kotlin
        // does not smart-cast those after the is check. Inside with, asset, syncing and canEdit
        // resolve against the ShowAsset instance.
        showAssetState is ShowAssetViewModel.ShowAsset -> with(showAssetState as ShowAssetViewModel.ShowAsset) {
            // Only primitive and string values cross into the stateless overload; the asset object
            // itself does not. For example, lastUpdate is formatted to a string here, and edit
            // builds a route such as the AddEditAsset destination followed by "?asset_uuid=" and
            // the asset's uuid.
            ShowAssetScreen(
                name = asset.name,
                hasLocation = asset.hasLocation(),
                positionLatitude = asset.positionLatitude,
                positionLongitude = asset.positionLongitude,
                description = asset.description,
                serialNumber = asset.serialNumber,
                modelNumber = asset.modelNumber,
                hasError = asset.hasError,
                errorMessage = asset.errorMessage,
                lastUpdate = DateUtils.toDateTimeSortLocalized(asset.lastUpdate.time),
                isSyncing = syncing,
                canEdit = canEdit,
                navigateBack = { (context as Activity).finish() },
                onEdit = {
                    navController.navigate(
                        NavigationDestination.AddEditAsset.destination + "?asset_uuid=${asset.uuid}"
                    ) {
                        // Keeps a second copy of the edit destination off the top of the back
                        // stack when edit is tapped twice quickly.
                        launchSingleTop = true
                    }
                },
                onViewOnMapClicked = {
                    (context as Activity).apply {
                        // View on map sends the asset uuid back to whichever activity started this
                        // one, as an RESULT_OK result under the key asset_uuid.
                        val intent = Intent()
                        intent.putExtra("asset_uuid", asset.uuid)
                        // The result is set before finish, so it is attached when the activity
                        // closes.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            )
        }
    }
}

/**
 * The preview passes only some fields. hasLocation therefore defaults to true with no coordinates,
 * so View on map appears but no directions button does.
 */
@Preview(showBackground = true)
@Composable
private fun ShowAssetScreenPreview() {
    ShowAssetScreen(
        name = "Sample Asset",
        description = "A sample description for the asset.",
        serialNumber = "123456789",
        modelNumber = "MODEL-X",
        lastUpdate = "2023-10-27 10:00 AM",
        canEdit = true
    )
}

/**
 * Takes all data as plain values with defaults, so previews can call it without a view model. It
 * fixes the content flags: edit is offered only through the top bar action, View on map is
 * enabled, and directions sit at the bottom.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShowAssetScreen(
    name: String? = "",
    hasLocation: Boolean = true,
    positionLatitude: Double? = null,
    positionLongitude: Double? = null,
    description: String? = null,
    serialNumber: String? = null,
    modelNumber: String? = null,
    hasError: Boolean = false,
    errorMessage: String? = null,
    lastUpdate: String? = null,
    isSyncing: Boolean = false,
    canEdit: Boolean = false,
    navigateBack: () -> Unit = {},
    onEdit: () -> Unit = {},
    onViewOnMapClicked: () -> Unit = {},
) {
    // The title is white over the primaryContainer bar. The three Color.Unspecified slots are
    // passed on as they are.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.asset_details_title)) },
                navigationIcon = { ShowAssetNavigationIcon(navigateBack) },
                actions = { ShowAssetEditAction(canEdit, onEdit) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    scrolledContainerColor = Color.Unspecified,
                    navigationIconContentColor = Color.Unspecified,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.Unspecified
                )
            )
        }
    ) { innerPadding ->
        ShowAssetContent(
            modifier = Modifier.padding(innerPadding),
            name = name,
            hasLocation = hasLocation,
            positionLatitude = positionLatitude,
            positionLongitude = positionLongitude,
            description = description,
            serialNumber = serialNumber,
            modelNumber = modelNumber,
            hasError = hasError,
            errorMessage = errorMessage,
            lastUpdate = lastUpdate,
            isSyncing = isSyncing,
            showEditButton = false,
            showViewOnMapButton = true,
            showDirectionsAtTop = false,
            onEditClicked = onEdit,
            onViewOnMapClicked = onViewOnMapClicked
        )
    }
}

/**
 * hasLocation and the coordinates are separate inputs. hasLocation picks the header icon and gates
 * View on map, while directions need hasLocation plus both coordinates. The three show flags let
 * callers move or hide the edit icon, map button and directions button.
 */
@Composable
fun ShowAssetContent(
    modifier: Modifier = Modifier,
    name: String? = "",
    hasLocation: Boolean = true,
    positionLatitude: Double? = null,
    positionLongitude: Double? = null,
    description: String? = null,
    serialNumber: String? = null,
    modelNumber: String? = null,
    hasError: Boolean = false,
    errorMessage: String? = null,
    lastUpdate: String? = null,
    isSyncing: Boolean = false,
    showEditButton: Boolean = false,
    showViewOnMapButton: Boolean = true,
    showDirectionsAtTop: Boolean = false,
    onEditClicked: () -> Unit = {},
    onViewOnMapClicked: () -> Unit = {},
) {
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    // Example: if hasLocation is true but positionLatitude is null, this is false. View on map can
    // still show, but no directions button appears.
    val hasDirections = hasLocation && positionLatitude != null && positionLongitude != null
    // The column scrolls, and imePadding adds bottom space while the keyboard is open.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header row holds the icon, then a weighted text column, then the sync indicator when
        // it is shown.
        Row {
            // The drawable depends on hasLocation alone. The tint turns red when hasError is set,
            // whether or not an error message exists.
            Icon(
                imageVector = ImageVector.vectorResource(
                    if (hasLocation) {
                        R.drawable.ic_location
                    }
                    else {
                        R.drawable.ic_no_location
                    }
                ),
                contentDescription = "Asset Icon",
                modifier = Modifier
                    .padding(start = 8.dp, top = 18.dp, end = 0.dp, bottom = 8.dp)
                    .width(56.dp)
                    .height(56.dp),
                tint = if (hasError) {
                    Color.Red
                }
                else {
                    MaterialTheme.colorScheme.primary
                }
            )
            // weight(1f) gives the text column whatever width the icon and sync indicator leave,
            // so a long name is cut with an ellipsis instead of pushing them off screen.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                ) {
                    // A null name shows as empty text. The name turns red when hasError is set,
                    // matching the icon tint.
                    Text(
                        text = name ?: "",
                        modifier = Modifier
                            .weight(1f)
                            .padding(
                                start = 8.dp,
                                top = 16.dp,
                                end = 8.dp,
                                bottom = 0.dp
                            ),
                        color = if (hasError) {
                            Color.Red
                        }
                        else {
                            MaterialTheme.colorScheme.onSurface
                        },
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.titleLarge
                    )
                    // The bottom placement below uses the negated flag, so at most one directions
                    // button is ever shown.
                    if(hasDirections && showDirectionsAtTop) {
                        GetDirectionsButton(
                            modifier = Modifier
                                .padding(
                                    start = 8.dp,
                                    top = 8.dp,
                                    end = 0.dp,
                                    bottom = 0.dp
                                ),
                            lat = positionLatitude,
                            long = positionLongitude
                        )
                    }
                    // Shown only when showEditButton is set, and the stateless screen passes
                    // false. A tap calls onEditClicked directly.
                    if (showEditButton) {
                        Icon(
                            imageVector = Icons.Filled.Edit,
                            contentDescription = "Edit",
                            modifier = Modifier
                                .padding(
                                    start = 8.dp,
                                    top = 16.dp,
                                    end = 16.dp,
                                    bottom = 0.dp
                                )
                                .clickable { onEditClicked() }
                                .width(24.dp)
                                .height(24.dp)
                        )
                    }
                }
                Text(
                    text = description ?: "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 0.dp),
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // The refresh icon appears only while syncing and has no content description. It sits
            // after the weighted column, so it is pinned to the row's end.
            if (isSyncing) Blinking { Icon(Icons.Filled.Refresh, contentDescription = null) }
        }
        // hasError with a null message only recolors the icon and name. The padding before border
        // sets the outer margin, and the padding after it sets the gap between the red outline and
        // the text.
        if (hasError && errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp)
                    .border(
                        width = 2.dp,
                        color = Color.Red,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
        // Both coordinates must be non-null, e.g. 52.1 and 4.3 give "52.1, 4.3". Otherwise the
        // label appears with an empty value. This row is shown whatever hasLocation is.
        ShowItem(
            R.string.location_coordinates,
            if (positionLatitude != null && positionLongitude != null) "$positionLatitude, $positionLongitude" else null
        )

        ShowItem(R.string.serial_number, serialNumber)
        ShowItem(R.string.model_number, modelNumber)
        ShowItem(R.string.last_update, lastUpdate)
        // Depends on hasLocation and the flag only, not on the coordinates.
        if (hasLocation && showViewOnMapButton) {
            Button(
                onClick = onViewOnMapClicked,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 0.dp, top = 16.dp, end = 0.dp, bottom = 0.dp)
            ) { Text(stringResource(R.string.view_on_map)) }
        }
        if(hasDirections && !showDirectionsAtTop) {
            GetDirectionsButton(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(
                        start = 0.dp,
                        top = 16.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                lat = positionLatitude,
                long = positionLongitude
            )
        }
    }
}

/**
 * The confirmation flag is remembered per call site, so each directions button has its own dialog
 * state, which is lost when the button leaves composition. A tap sets the flag to true and the
 * dialog appears. Tapping outside or pressing back sets it to false. The confirm and cancel
 * handlers are built by DirectionsClickAction and DismissConfirmationAction from that same flag,
 * with confirm also getting the coordinates and context.
 */
@Composable
private fun GetDirectionsButton(
    modifier: Modifier,
    lat: Double?,
    long: Double?
) {
    val context = LocalContext.current
    val showConfirmation = remember { mutableStateOf(false) }
    if(showConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showConfirmation.value = false },
            confirmButton = {
                TextButton(
                    onClick = DirectionsClickAction(
                        lat,
                        long,
                        context,
                        showConfirmation
                    )
                ) {
                    Text(stringResource(R.string.directions_start))
                }
            },
            dismissButton = {
                TextButton(onClick = DismissConfirmationAction(showConfirmation)) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.get_directions)) },
            text = { Text(stringResource(R.string.directions_dialog_text)) }
        )
    }
    Button(
        onClick = { showConfirmation.value = true },
        modifier = modifier
    ) { Text(stringResource(R.string.get_directions)) }
}

/**
 * The label is always drawn, and a null info shows as an empty line, so the field order and
 * spacing stay the same whichever values are missing.
 */
@Composable
private fun ShowItem(
    labelId: Int,
    info: String?
) {
    Text(
        text = stringResource(labelId),
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp,
                bottom = 0.dp
            ),
        style = MaterialTheme.typography.labelLarge
    )
    Text(
        text = info ?: "",
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 16.dp,
                top = 0.dp,
                end = 16.dp,
                bottom = 0.dp
            ),
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Has no parameters, so it doubles as its own preview. The Box fills the screen, and the
 * indicator's own Center alignment overrides the TopStart content alignment.
 */
@Preview(showBackground = true)
@Composable
fun FullScreenLoading() {
    Box(modifier = Modifier
        .fillMaxWidth()
        .fillMaxHeight(),
        contentAlignment = Alignment.TopStart
    ) {
        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
    }
}
