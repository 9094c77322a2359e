/*
 * Chooses the leading icon of a bar from the isSearchActive state. When inactive it shows a menu
 * button that calls onHamburgerClick. When active it shows a back arrow that ends the search by
 * setting the state to false and sending an empty query through onSearchQueryChanged.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SearchNavigationIcon(
    isSearchActive: MutableState<Boolean>,
    onSearchQueryChanged: (String) -> Unit,
    onHamburgerClick: () -> Unit
) {
    // Closing resets both the flag and the query. Resetting only the flag would never pass the
    // cleared query to the caller.
    if (isSearchActive.value) {
        // Back arrow to close search
        IconButton(onClick = {
            isSearchActive.value = false
            onSearchQueryChanged("")
        }) {
            // The auto-mirrored arrow flips direction in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Close Search",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    } else {
        // Hamburger menu
        IconButton(onClick = onHamburgerClick) {
            Icon(
                imageVector = Icons.Filled.Menu,
                contentDescription = "Open Drawer",
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.onPrimary
            )
        }
    }
}
