/*
 * Value holder for a view's four padding edges, captured before insets apply.
 */
package com.renvevex.lime.hlsdk.core.android_util

data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)
