/*
 * Callable that only sets the shared confirmation flag to false, which hides it.
 */
package com.renvevex.lime.controllers.smartPins.asset

import androidx.compose.runtime.MutableState

class DismissConfirmationAction(
    private val showConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConfirmation.value = false
    }
}
