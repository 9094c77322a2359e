/*
 * Holds a photo mode, an int state exposed as a raw Java field, and an initiator flag.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.state.PhotoMode

class PhotoResourceEvent(val photoMode: PhotoMode, @JvmField val usePhotoState: Int, val isLocalIsInitiator: Boolean)
