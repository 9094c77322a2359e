/*
 * Picks the leading header icon by precedence: open search wins over select mode, which wins over
 * the hamburger menu. It writes the shared search state directly but leaves select mode and the
 * menu to the caller's callbacks.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Search-close, exit selection, or hamburger, in that precedence. */
@Composable
fun AreasListNavigationIcon(
    isSearchActive: MutableState<Boolean>,
    selectMode: Boolean,
    onExitSelectMode: () -> Unit,
    onHamburgerClick: () -> Unit,
    searchQuery: MutableState<String>,
) {
    when {
        // Closing search also empties the query, so the next search starts blank; select mode is
        // left unchanged.
        isSearchActive.value -> IconButton(onClick = {
            isSearchActive.value = false
            searchQuery.value = ""
        }) { Icon(Icons.Filled.Close, contentDescription = null) }
        selectMode -> {
            IconButton(onClick = onExitSelectMode) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        }
        else -> IconButton(onClick = onHamburgerClick) {
            Icon(Icons.Outlined.Menu, contentDescription = null)
        }
    }
}
