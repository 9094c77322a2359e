package com.renvevex.libballyhooj.gss.models.state

/**
 * Holds whether screen sharing is active and the presenter, which may be null. toString mirrors
 * the data-class format.
 */
data class ScreenSharing(
    val isScreenSharing: Boolean,
    val presenter: String?) {

    override fun toString(): String {
        return "ScreenSharing(isScreenSharing=${isScreenSharing}, presenter=${presenter})"
    }
}
