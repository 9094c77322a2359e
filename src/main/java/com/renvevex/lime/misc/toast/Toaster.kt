/*
 * Turns a ToastMessage into short Material Snackbar text on a container view, resolving resource
 * ids through that view's context.
 */
package com.renvevex.lime.misc.toast

import android.view.View
import com.google.android.material.snackbar.Snackbar

object Toaster {
    fun handleToast(container: View, message: ToastMessage, anchor: View? = null) {
        val context = container.context
        // No else branch is needed because the sealed interface has these three subtypes, so
        // adding one breaks compilation here.
        val snackbar = when (message) {
            is ToastMessage.MessageResource -> {
                Snackbar.make(container, context.getString(message.resourceId), Snackbar.LENGTH_SHORT)
            }
            is ToastMessage.MessageParamResource -> {
                Snackbar.make(container, context.getString(message.resourceId, message.param), Snackbar.LENGTH_SHORT)
            }
            is ToastMessage.MessageString -> {
                Snackbar.make(container, message.string, Snackbar.LENGTH_SHORT)
            }
        }

        // A null anchor leaves the snackbar at its default position.
        snackbar.setAnchorView(anchor).show()
    }
}
