/*
 * Dismiss action that hides the delete dialog without running any delete callback.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

class AreaItemDismissDialog(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
