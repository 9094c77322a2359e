/*
 * Holds the pressed view, its message, its resource and menu flags for a long press.
 */
package com.renvevex.lime.hlsdk.message

import android.view.View

data class LongClickItem(
    val view: View,
    val mimeType:String,
    val resourceId:String,
    val message: ChatMessageUi,
    val showShareMenuItem: Boolean,
    val showAnalyzeImageMenuItem: Boolean
)
