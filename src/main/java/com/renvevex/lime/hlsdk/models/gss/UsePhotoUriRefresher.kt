/*
 * String callback type plus a function passing a resource id to
 * HLGssVideoManager.updateUsePhotoUri.
 */
package com.renvevex.lime.hlsdk.models.gss

internal typealias UsePhotoUriRefresher = (String) -> Unit

internal fun refreshUsePhotoUri(resourceId: String) {
    HLGssVideoManager.updateUsePhotoUri(resourceId)
}
