/*
 * Float callback type plus a function writing the value into HLGssVideoManager.progressState.
 */
package com.renvevex.lime.hlsdk.models.gss

internal typealias ZoomSetter = (Float) -> Unit

internal fun applyOpticalZoom(zoomValue: Float) {
    HLGssVideoManager.progressState.value = zoomValue
}
