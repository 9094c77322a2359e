/*
 * Supplies the trailing search action inside a row, driven by the caller's isSearchActive state.
 * While inactive it shows a search button that sets the state to true. Because the value is
 * written to a MutableState, anything reading it recomposes. While active it shows a clear button,
 * but only when the query is non-empty.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SearchActions(
    isSearchActive: MutableState<Boolean>,
    searchQuery: String,
    onSearchQueryChanged: (String) -> Unit
) {
    // If search is active and the query is empty, nothing is emitted, so this slot stays blank.
    if (isSearchActive.value) {
        // Clear search icon
        if (searchQuery.isNotEmpty()) {
            // Clearing sends an empty string through the callback and leaves isSearchActive true,
            // so the search stays open.
            IconButton(onClick = { onSearchQueryChanged("") }) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Clear Search",
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
        }
    } else {
        // Search icon
        IconButton(onClick = { isSearchActive.value = true }) {
            Icon(
                imageVector = Icons.Filled.Search,
                contentDescription = "Search",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}
