/*
 * Menu action that collapses the menu and opens the delete confirmation by flipping two shared
 * Compose state flags.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

class AreaItemDeleteMenuClick(
    private val menuExpanded: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        showDeleteDialog.value = true
    }
}
