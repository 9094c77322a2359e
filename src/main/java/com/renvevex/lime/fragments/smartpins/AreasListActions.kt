/*
 * Picks the trailing header-row icon from shared search state: a search button that opens search
 * while it is closed, or, while search is open, a button that empties the query.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Search open (clear query) or search trigger icons for the header row. */
@Composable
fun RowScope.AreasListActions(
    isSearchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>,
) {
    if (isSearchActive.value) {
        // With an empty query no icon is drawn here, so the row stays blank until the user types.
        if (searchQuery.value.isNotEmpty()) {
            IconButton(onClick = { searchQuery.value = "" }) {
                Icon(Icons.Filled.Clear, contentDescription = null)
            }
        }
    } else {
        IconButton(onClick = { isSearchActive.value = true }) {
            Icon(Icons.Outlined.Search, contentDescription = null)
        }
    }
}
