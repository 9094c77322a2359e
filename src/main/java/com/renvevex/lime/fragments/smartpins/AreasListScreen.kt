/*
 * Renders a list of areas under a top bar that can switch between the workspace title and an
 * inline search field, which narrows the list to names containing the query, ignoring case.
 * AreasListScreen owns the search state and a filtered copy of the areas. An effect recomputes
 * that copy whenever the query or the source list changes, then hands it to AreasList, which draws
 * one AreaItem per entry. Select mode shows the list without pull-to-refresh and keeps the default
 * window insets; otherwise the list sits inside a PullToRefreshBox and insets are zeroed. Each
 * AreaItem keeps its own menu and confirmation-dialog state, so onDelete fires only after the user
 * confirms.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.renvevex.lime.R
import com.renvevex.lime.smartpins.Area
import kotlinx.coroutines.launch

/**
 * Applied as a negative offset on both axes of the item's dropdown menu, so the menu shifts up and
 * left by this many dp from its anchor.
 */
private const val MENU_PADDING = 8 // menu padding

/**
 * Only the delete dialog truncates; a 150-character name appears there as its first 100 characters
 * plus "...", while the list row shows the full name cut by ellipsis.
 */
private const val DIALOG_MAX_NAME_LENGTH = 100

/**
 * Renders areas list screen
 * @param areas the list of areas to show
 * @param onAreaSelected called when the area is selected
 * @param isRefreshing Boolean indicating whether a refresh operation is currently in progress. When true, displays a loading indicator.
 * @param allowAddNewAreas show the fab to allow the user to add a new area
 * @param selectMode display the ui in the select chips mode
 * @param onAddArea when the user wants to add a new area
 * @param onEditArea when the user wants to edit the area
 * @param onDeleteArea when the user wants to delete the area
 * @param workspaceName name of the workspace
 * @param onRefresh called when the user initiates a pull-to-refresh action
 * @param onHamburgerClick called when the side menu should be shown
 * @param onExitSelectMode called when the user no longer wishes to be in the select mode
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AreasListScreen(
    // data
    areas: List<Area>,
    onAreaSelected: (Area) -> Unit,
    isRefreshing: Boolean = false,
    // config
    allowAddNewAreas: Boolean = false,
    selectMode: Boolean = false,
    // callbacks
    onAddArea: () -> Unit = {},
    onEditArea: (Area) -> Unit = {},
    onDeleteArea: (Area) -> Unit = {},
    workspaceName: String = "Lime",
    onRefresh: () -> Unit = {},
    onHamburgerClick: () -> Unit = {},
    onExitSelectMode: () -> Unit = {}
) {
    // While true, the title becomes a text field, the navigation icon becomes a back arrow and the
    // back handler below is active.
    var isSearchActive by remember { mutableStateOf(false) }
    // Every path that closes search also clears this, so reopening starts empty and the list
    // returns to all areas.
    var searchQuery by remember { mutableStateOf("") }

    val focusRequester = remember { FocusRequester() }
    val pullToRefreshState = rememberPullToRefreshState()
    // Seeded from areas only on first composition, because remember has no key; later values of
    // areas reach it only through the effect below.
    var filteredAreas by remember { mutableStateOf(areas) }
    val scope = rememberCoroutineScope()

    // Enabled only while searching, so a back press closes search and clears the query; when
    // search is closed, back presses go to other handlers.
    BackHandler(enabled = isSearchActive) {
        isSearchActive = false
        searchQuery = ""
    }

    // Keeps the shown list in sync with the search query and the source list
    LaunchedEffect(searchQuery, areas) {
        scope.launch {
            // A blank query, including one made only of spaces, shows every area. Otherwise the
            // query is matched as an untrimmed substring: "kit" matches "Kitchen" and "Back
            // kitchen", but " kit" with a leading space matches only the second.
            filteredAreas = if (searchQuery.isBlank()) {
                areas
            } else {
                areas.filter { it.name.contains(searchQuery, ignoreCase = true) }
            }
        }
    }

    // Select mode keeps the scaffold's default content insets; the other mode zeroes them. The top
    // bar below follows the same rule.
    val contentWindowInsets = if (selectMode) {
        ScaffoldDefaults.contentWindowInsets
    } else {
        WindowInsets(0, 0, 0, 0)
    }

    Scaffold(
        topBar = {
            val topAppBarColors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                titleContentColor = Color.White
            )

            val topAppBarWindowInsets = if (selectMode) {
                TopAppBarDefaults.windowInsets
            } else {
                WindowInsets(0, 0, 0, 0)
            }

            TopAppBar(
                title = {
                    if (isSearchActive) {
                        // Each keystroke updates searchQuery, which restarts the filtering effect.
                        TextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            modifier = Modifier.focusRequester(focusRequester),
                            singleLine = true
                        )
                        // Keyed on Unit, this runs once each time the field enters composition,
                        // which means each time search opens. It runs after the focusRequester
                        // modifier is attached, so focus and the keyboard go straight to the
                        // field.
                        LaunchedEffect(Unit) {
                            focusRequester.requestFocus()
                        }
                    } else {
                        Text(text = workspaceName)
                    }
                },
                navigationIcon = {
                    if (isSearchActive) {
                        // Does the same as the back handler: it leaves search and clears the
                        // query.
                        IconButton(onClick = {
                            isSearchActive = false
                            searchQuery = ""
                        }) {
                            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    } else if (selectMode) {
                        // Search takes precedence, so the close button for select mode appears
                        // only when search is closed; outside select mode the menu button calls
                        // onHamburgerClick.
                        IconButton(onClick = onExitSelectMode) {
                            Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                        }
                    } else {
                        IconButton(onClick = onHamburgerClick) {
                            Icon(imageVector = Icons.Filled.Menu, contentDescription = null)
                        }
                    }
                },
                actions = {
                    if (isSearchActive) {
                        // The clear button shows only when there is text; it empties the query but
                        // leaves search open.
                        if (searchQuery.isNotEmpty()) {
                            IconButton(onClick = { searchQuery = "" }) {
                                Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                            }
                        }
                    } else {
                        IconButton(onClick = { isSearchActive = true }) {
                            Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                        }
                    }
                },
                windowInsets = topAppBarWindowInsets,
                colors = topAppBarColors
            )
        },
        floatingActionButton = {
            if (allowAddNewAreas) {
                // Shown only when allowAddNewAreas is true; the same flag also enables the
                // per-item edit menu.
                FloatingActionButton(onClick = onAddArea) {
                    Icon(imageVector = Icons.Filled.Add, contentDescription = null)
                }
            }
        },
        contentWindowInsets = contentWindowInsets,
    ) { innerPadding ->
        if (selectMode) {
            // Regular non-refreshing list for select mode
            AreasList(
                modifier = Modifier.padding(innerPadding),
                filteredAreas = filteredAreas,
                allowAddNewAreas = allowAddNewAreas,
                onAreaSelected = onAreaSelected,
                onDeleteArea = onDeleteArea,
                onEditArea = onEditArea
            )
        } else {
            // The indicator follows isRefreshing from the caller, and this box never resets it.
            // After onRefresh, the caller must set isRefreshing back to false or the indicator
            // keeps spinning.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxWidth(),
                state = pullToRefreshState
            ) {
                // No modifier is passed here because the inner padding is already on the
                // surrounding box.
                AreasList(
                    filteredAreas = filteredAreas,
                    allowAddNewAreas = allowAddNewAreas,
                    onAreaSelected = onAreaSelected,
                    onDeleteArea = onDeleteArea,
                    onEditArea = onEditArea
                )
            }
        }
    }
}

/**
 * Lays out the given areas in a lazy column with 80dp of empty space after the last row, and
 * forwards each row's actions with the matching Area bound in.
 */
@Composable
internal fun AreasList(
    modifier: Modifier = Modifier,
    filteredAreas: List<Area>,
    allowAddNewAreas: Boolean,
    onAreaSelected: (Area) -> Unit,
    onDeleteArea: (Area) -> Unit,
    onEditArea: (Area) -> Unit
) {
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(bottom = 80.dp)
    ) {
        // Rows are keyed by position, not by area. An AreaItem's remembered menu and dialog state
        // stay with the index, so if the list changes while a dialog is open, the dialog can end
        // up belonging to a different area.
        items(filteredAreas.size) { index ->
            val area = filteredAreas[index]
            // Editing is tied to allowAddNewAreas, so the overflow menu, and with it edit and
            // delete, exists only when adding is allowed.
            AreaItem(
                name = area.name,
                editEnabled = allowAddNewAreas,
                onClick = { onAreaSelected(area) },
                onDelete = { onDeleteArea(area) },
                onEdit = { onEditArea(area) }
            )
        }
    }
}

/**
 * Renders a single area item
 * @param name name of the area
 * @param editEnabled indicates whether edit is allowed
 * @param onClick when the item is tapped
 * @param onDelete called when the user confirms the deletion of the item
 * @param onEdit called when the user picks the edit menu item
 */
@Preview(showBackground = true)
@Composable
fun AreaItem(
    name: String = "Name",
    editEnabled: Boolean = false,
    onClick: () -> Unit = {},
    onDelete: () -> Unit = {},
    onEdit: () -> Unit = {}
) {
    // Local to this row. Opening the menu or the dialog does not affect any other item.
    var menuExpanded by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // Dismissing the dialog by tapping outside it or pressing Cancel only hides it; Confirm hides
    // it first and then calls onDelete.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    onDelete()
                }) {
                    Text(text = "Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(text = "Cancel")
                }
            },
            title = {
                Text(text = "Delete area")
            },
            text = {
                Text(
                    text = stringResource(
                        R.string.dialog_delete_area_text,
                        if (name.length > DIALOG_MAX_NAME_LENGTH) {
                            // For example, a 120-character name becomes its first 100 characters
                            // followed by "...".
                            name.take(DIALOG_MAX_NAME_LENGTH) + "..."
                        } else {
                            name
                        }
                    )
                )
            }
        )
    }

    // Rows have a fixed height of 56dp, which matches the size of the menu box below.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f gives the name area all the width the menu box does not use, which pushes the
        // menu button to the end of the row. Tapping anywhere in this box, including the text,
        // calls onClick.
        Box(
            modifier = Modifier
                .clickable { onClick() }
                .fillMaxHeight()
                .weight(1f),
        ) {
            Text(
                text = name,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 8.dp, end = 8.dp)
                    .clickable {
                        onClick()
                    },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // Without edit rights, the name box fills the whole row and no menu is shown.
        if (editEnabled) {
            Box(
                modifier = Modifier
                    .height(56.dp)
                    .width(56.dp),
            ) {
                IconButton(
                    onClick = { menuExpanded = true },
                ) {
                    Icon(
                        imageVector = Icons.Outlined.MoreVert,
                        contentDescription = "area item menu",
                        modifier = Modifier
                            .align(Alignment.Center)
                            .width(24.dp)
                            .height(24.dp)
                    )
                }

                // The menu is anchored to this 56dp box and opens when the icon button sets
                // menuExpanded to true.
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                    offset = DpOffset(
                        x = -MENU_PADDING.dp,
                        y = -MENU_PADDING.dp
                    )
                ) {
                    // Edit closes the menu and calls onEdit right away, without asking for
                    // confirmation.
                    DropdownMenuItem(
                        text = { Text(text = "Edit") },
                        onClick = {
                            menuExpanded = false
                            onEdit()
                        }
                    )
                    // Delete does not call onDelete itself; it closes the menu and opens the
                    // confirmation dialog above.
                    DropdownMenuItem(
                        text = { Text(text = "Delete") },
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
