/*
 * Holds a View together with a title string for a call.
 */
package com.renvevex.lime.hlsdk.core.android_util.miniview

import android.view.View

data class OngoingCallInfo(
        val miniView: View,
        val callTitle: String
) {
}
