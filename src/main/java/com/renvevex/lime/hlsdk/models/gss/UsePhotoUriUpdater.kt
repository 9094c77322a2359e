/*
 * Callback type and function handing a resource id to HLGssVideoManager.updateUsePhotoUri.
 */
package com.renvevex.lime.hlsdk.models.gss

internal typealias UsePhotoUriUpdater = (String) -> Unit

internal fun forwardUsePhotoUri(resourceId: String) {
    HLGssVideoManager.updateUsePhotoUri(resourceId)
}
