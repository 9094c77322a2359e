/*
 * Describes message text as a string resource, a resource formatted with one argument, or literal
 * text.
 */
package com.renvevex.lime.misc.toast

import androidx.annotation.StringRes

sealed interface ToastMessage {
    data class MessageResource(@StringRes val resourceId: Int): ToastMessage
    data class MessageParamResource(@StringRes val resourceId: Int, val param: Any): ToastMessage
    data class MessageString(val string: String): ToastMessage
}
