package com.renvevex.lime.hlsdk.core.ui.ongoing_session

/**
 * Actions the user takes on the minimized call shown over a screen.
 */
interface OngoingCallListener {
    fun onMaximizeCall()

    fun onEndCall()
}
