/*
 * Confirms a deletion by first setting the shared dialog flag to false and then running the delete
 * callback it was given.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

private class SmartPinItemDeleteConfirm(
    private val showDeleteDialog: MutableState<Boolean>,
    private val onDelete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        onDelete()
    }
}
