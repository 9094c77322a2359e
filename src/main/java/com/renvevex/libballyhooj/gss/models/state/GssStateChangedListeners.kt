/*
 * Groups the four listeners passed to command handling; the schema classes shown here use only the
 * session listener.
 */
package com.renvevex.libballyhooj.gss.models.state

data class GssStateChangedListeners(val sessionStateChangedListener: GssSessionStateChangedListener,
                                    val zoomingStateChangedListener: ZoomingStateChangedListener,
                                    val flashlightStateChangedListener: FlashlightStateChangedListener,
                                    val liveCaptionsStateChangedListener: LiveCaptionsStateChangedListener)
