package com.renvevex.lime.fragments.smartpins

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import com.renvevex.lime.R
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.Asset
import kotlinx.coroutines.launch

/**
 * Names longer than this are cut in the delete dialog. A 150-character name shows its first 100
 * characters plus "...", while a name of exactly 100 is shown whole.
 */
private const val DIALOG_MAX_NAME_LENGTH = 100

/**
 * Used negated in the menu offset, so the dropdown opens 8dp left of and above its anchor box.
 */
private const val MENU_PADDING = 8

/**
 * Common screen for displaying a list of smart pins in a controlling area.
 * It shows a header area which allows the user to select the current controlling area (if multiple available for any given type)
 * The body is made up of a list of smartpins.
 * A top app bar hosts the list screen menu/filter controls which is where a potential search bar may also be hosted.
 *
 * @param selectedArea the selected area
 * @param assets the list of smart pins to display in any tab
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssetsListScreen(
  selectedArea: Area,
  assets: List<Asset>,
  navigateBack: () -> Unit = {},
  isRefreshing: Boolean = false,
  allowAddNewSmartPins: Boolean = false,
  onAddSmartPin: () -> Unit = {},
  onHamburgerClick: () -> Unit = {},
  onRefresh: () -> Unit = {},
  onAssetSelected: (Asset) -> Unit = {},
  onEditAsset: (Asset) -> Unit = {},
  onDeleteAsset: (Asset) -> Unit = {},
  onAddLocationSmartPin: (LatLng) -> Unit = {},
  initialAssetViewTab: Int = 0,
  onAssetsViewTabChanged: (Int) -> Unit = {},
  searchQuery: String = "",
  onSearchQueryChanged: (String) -> Unit = {},
  highlightedAssetUuid: String? = null
) {
  // Stores whether search mode is currently active
  var isSearchActive by remember { mutableStateOf(false) }
  
  val focusRequester = remember { FocusRequester() }
  val coroutineScope = rememberCoroutineScope()
  
  // Pager state for swipeable tabs
  val pagerState = rememberPagerState(initialPage = initialAssetViewTab) { 2 } // List and Map tabs
  
  // Sync pager state with initial tab if it changes
  LaunchedEffect(initialAssetViewTab) {
    // rememberPagerState only uses initialPage when the state is first created, so a later change
    // to initialAssetViewTab needs this explicit scroll. The check skips a scroll when the pager
    // is already on that page.
    if (pagerState.currentPage != initialAssetViewTab) {
      pagerState.scrollToPage(initialAssetViewTab)
    }
  }

  // When in search mode, back press should exit search mode, not navigate back
  BackHandler(enabled = isSearchActive) {
    // Back clears the query as well as closing search, so the caller is told the query is empty.
    // While search is inactive this handler is disabled and back falls through to outer handlers.
    isSearchActive = false
    onSearchQueryChanged("")
  }
  
  // The same zero insets go to both Scaffold and TopAppBar, so neither adds padding for system
  // bars.
  val insets = WindowInsets(0, 0, 0, 0)
  Scaffold(
    contentWindowInsets = insets,
    // Top app bar hosts menu/filter controls and optional search
    topBar = {
      TopAppBar(
        colors =
          TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            titleContentColor = Color.White
          ),
        // When search is active, show the TextField as the title
        title = {
          if (isSearchActive) {
            // The field is controlled by the caller: it shows searchQuery, so typed text appears
            // only if onSearchQueryChanged feeds the new value back in.
            TextField(
              value = searchQuery,
              onValueChange = onSearchQueryChanged,
              modifier = Modifier.focusRequester(focusRequester),
              colors = TextFieldDefaults.colors()
            )
          }
        },
        // Hamburger button or back arrow depending on search state
        navigationIcon = {
          if (isSearchActive) {
            // This mirrors the BackHandler above: leave search mode and reset the query to "".
            // Keep the two paths in step.
            IconButton(
              onClick = {
                isSearchActive = false
                onSearchQueryChanged("")
              }
            ) {
              Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
          } else {
            IconButton(onClick = onHamburgerClick) {
              Icon(Icons.Filled.Menu, "Main menu")
            }
          }
        },
        actions = {
          // Search icon expands search mode; while searching, a clear button empties the query
          if (isSearchActive) {
            // The clear button appears only when there is text. Unlike the back arrow, it empties
            // the query but keeps search mode open.
            if (searchQuery.isNotEmpty()) {
              IconButton(onClick = { onSearchQueryChanged("") }) {
                Icon(Icons.Filled.Close, contentDescription = null)
              }
            }
          } else {
            // Entering search mode only sets the flag; the current query is left as the caller
            // holds it.
            IconButton(onClick = { isSearchActive = true }) {
              Icon(Icons.Filled.Search, contentDescription = null)
            }
          }
        },
        windowInsets = insets
      )
    },
    // FAB for adding a new smart pin
    floatingActionButton = {
      if (allowAddNewSmartPins) {
        FloatingActionButton(onClick = onAddSmartPin) { Icon(Icons.Filled.Add, contentDescription = null) }
      }
    }
  ) { innerPadding ->
    Column(
      modifier = Modifier.padding(innerPadding),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // Area selector header: shows the current area name, click goes back
      ChangeArea(name = selectedArea.name, onClick = navigateBack)

      // Tab row for List/Map toggle
      TabRow(selectedTabIndex = pagerState.currentPage) {
        // Only tab clicks report the new tab through onAssetsViewTabChanged. Swiping the pager
        // changes the page without calling it, so the caller's stored tab can differ from the page
        // shown.
        Tab(
          selected = pagerState.currentPage == 0,
          onClick = {
            onAssetsViewTabChanged(0)
            coroutineScope.launch { pagerState.animateScrollToPage(0) }
          },
          text = { Text(text = "List") },
          icon = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = "List") }
        )
        Tab(
          selected = pagerState.currentPage == 1,
          onClick = {
            onAssetsViewTabChanged(1)
            coroutineScope.launch { pagerState.animateScrollToPage(1) }
          },
          text = { Text(text = "Map") },
          icon = { Icon(Icons.Filled.Place, contentDescription = "Map") }
        )
      }

      // HorizontalPager for swipeable screens
      HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize()
      ) { page ->
        when (page) {
          // Page indices must match the tab indices 0 and 1 and the page count of 2 given to
          // rememberPagerState. Both pages receive the same assets list.
          0 -> AssetsList(
            filteredAssets = assets,
            allowAddNewSmartPins = allowAddNewSmartPins,
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
            onAssetSelected = onAssetSelected,
            onEditAsset = onEditAsset,
            onDeleteAsset = onDeleteAsset
          )
          // The map starts by showing all pins only when no asset is highlighted. With a
          // highlightedAssetUuid it is handed that asset instead.
          1 -> AssetsMapScreen(
            assets = assets,
            isFixedAddressArea = true,
            onAddSmartPinToMap = onAddLocationSmartPin,
            onAddAddressSmartPin = null,
            onAssetClick = onAssetSelected,
            onEditAsset = onEditAsset,
            onDeleteAsset = onDeleteAsset,
            initialViewAll = highlightedAssetUuid == null,
            highlightedAssetUuid = highlightedAssetUuid
          )
        }
      }
    }
  }
}

/**
 * Render a pull-to-refresh box containing a [LazyColumn] of [SmartPinItem] for each asset.
 * A pull-to-refresh gesture can trigger a refresh.
 *
 * @param filteredAssets List of assets to display.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
internal fun AssetsList(
  filteredAssets: List<Asset>,
  allowAddNewSmartPins: Boolean = false,
  isRefreshing: Boolean = false,
  onRefresh: () -> Unit = {},
  onAssetSelected: (Asset) -> Unit = {},
  onEditAsset: (Asset) -> Unit = {},
  onDeleteAsset: (Asset) -> Unit = {}
) {
  val state = rememberPullToRefreshState()
  PullToRefreshBox(
    isRefreshing = isRefreshing,
    onRefresh = onRefresh,
    modifier = Modifier.fillMaxSize(),
    state = state
  ) {
    // Bottom padding lets the last item scroll above the floating add button.
    LazyColumn(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(bottom = 80.dp)) {
      items(filteredAssets) { item ->
        SmartPinItem(
          name = item.name,
          description = item.description,
          errorMessage = item.errorMessage,
          hasError = item.hasError,
          canEdit = allowAddNewSmartPins,
          onClick = { onAssetSelected(item) },
          onEdit = { onEditAsset(item) },
          onDelete = { onDeleteAsset(item) }
        )
      }
    }
  }
}

/**
 * Render a single exposed area selection item
 *
 * @param name the text to display for the area item
 * @param description a second line of text to display for the area item
 * @param errorMessage line of text to display when showing error state for the area item
 * @param hasError whether to display area item with an error state
 * @param canEdit flag to indicate user has editing permissions
 * @param onClick action to take when the composable is selected
 */
@Composable
@Preview(showBackground = true)
fun SmartPinItem(
  name: String = "Name",
  description: String? = "Description",
  errorMessage: String? = "Error message",
  hasError: Boolean = true,
  canEdit: Boolean = false,
  hasLocation: Boolean = true,
  onClick: () -> Unit = {},
  onEdit: () -> Unit = {},
  onDelete: () -> Unit = {}
) {
  // Menu and dialog visibility are remembered per item, so each row opens its own menu and dialog.
  var menuExpanded by remember { mutableStateOf(false) }
  var showDeleteDialog by remember { mutableStateOf(false) }
  // Deletion is confirmed first. onDelete runs only from the Yes button; cancel or dismissing the
  // dialog just closes it.
  if (showDeleteDialog) {
    AlertDialog(
      onDismissRequest = { showDeleteDialog = false },
      confirmButton = {
        TextButton(
          onClick = {
            showDeleteDialog = false
            onDelete()
          }
        ) {
          Text(stringResource(R.string.dialog_button_yes))
        }
      },
      dismissButton = {
        TextButton(onClick = { showDeleteDialog = false }) {
          Text(stringResource(R.string.dialog_button_cancel))
        }
      },
      title = {
        Text(stringResource(R.string.dialog_menu_delete))
      },
      text = {
        Text(
          text = stringResource(
            R.string.dialog_delete_area_text,
            if (name.length > DIALOG_MAX_NAME_LENGTH) {
              // The cut keeps the first DIALOG_MAX_NAME_LENGTH characters, so the shown text is
              // that length plus three dots.
              name.take(DIALOG_MAX_NAME_LENGTH) + "..."
            } else {
              name
            }
          )
        )
      }
    )
  }
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
  ) {
    // weight(1f) gives the clickable area all width left after the 56dp menu box; without canEdit
    // it spans the whole row.
    Row(
      modifier = Modifier
        .clickable(onClick = onClick)
        .fillMaxHeight()
        .defaultMinSize(minHeight = 72.dp)
        .weight(1f),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // A red tint marks the error state; the drawable depends only on hasLocation.
      Icon(
        ImageVector.vectorResource(id = if (hasLocation) R.drawable.ic_location else R.drawable.ic_no_location),
        "Main menu",
        modifier = Modifier
          .padding(start = 8.dp, top = 10.dp, end = 0.dp, bottom = 8.dp)
          .width(32.dp)
          .height(32.dp),
        tint = if (hasError) Color.Red else MaterialTheme.colorScheme.primary
      )
      Column(
        modifier = Modifier
          .fillMaxHeight()
          .defaultMinSize(minHeight = 72.dp)
          .padding(start = 0.dp, top = 8.dp, end = 8.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(name, color = if (hasError) Color.Red else MaterialTheme.colorScheme.onSurface)
        if (description != null) Text(description)
        // The error line appears only when hasError is set and a message is given; a null message
        // shows nothing even in the error state.
        if (hasError && errorMessage != null) Text(errorMessage)
      }
    }

    // The edit/delete menu exists only with canEdit, which the list fills from
    // allowAddNewSmartPins.
    if (canEdit) {
      Box(
        modifier = Modifier.height(56.dp).width(56.dp),
        contentAlignment = Alignment.TopStart
      ) {
        IconButton(onClick = { menuExpanded = true }) {
          Icon(
            imageVector = Icons.Outlined.MoreVert,
            contentDescription = "area item menu",
            modifier = Modifier
              .align(Alignment.Center)
              .width(24.dp)
              .height(24.dp),
          )
        }
        // Placed in the same Box as the button, so the menu is anchored to that 56dp box.
        DropdownMenu(
          expanded = menuExpanded,
          offset = DpOffset((-MENU_PADDING).dp, (-MENU_PADDING).dp),
          onDismissRequest = { menuExpanded = false }
        ) {
          DropdownMenuItem(
            text = {
              Text(
                stringResource(R.string.dialog_menu_edit),
              )
            },
            onClick = {
              menuExpanded = false
              onEdit()
            }
          )
          // Choosing Delete closes the menu and opens the confirmation dialog instead of deleting
          // at once.
          DropdownMenuItem(
            text = {
              Text(
                stringResource(R.string.dialog_menu_delete),
              )
            },
            onClick = {
              menuExpanded = false
              showDeleteDialog = true
            }
          )
        }
      }
    }
  }
}

/**
 * Render a [Row] for the area name to select a new area
 *
 * @param name the text to display for the area selector
 * @param onClick action to take when the composable is selected
 */
@Composable
@Preview(showBackground = true)
fun ChangeArea(
  name: String = "Area name",
  onClick: () -> Unit = {}
) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clickable(onClick = { onClick() })
      .padding(horizontal = 16.dp, vertical = 8.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Box(contentAlignment = Alignment.TopStart) {
      // The 32dp end padding reserves room for the chevron aligned CenterEnd in the same Box, so
      // ellipsized text never runs under it.
      Text(
        name,
        modifier = Modifier.padding(end = 32.dp),
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
      )
      Icon(
        Icons.Filled.KeyboardArrowDown,
        contentDescription = "Chevron",
        modifier = Modifier.align(Alignment.CenterEnd)
      )
    }
  }
  // The divider is part of ChangeArea, so every caller gets it below the selector row.
  HorizontalDivider()
}
