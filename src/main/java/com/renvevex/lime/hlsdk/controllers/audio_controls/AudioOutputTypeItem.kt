/*
 * Display model for one audio output option: type, label resource, selection flag, optional icon
 * and name.
 */
package com.renvevex.lime.hlsdk.controllers.audio_controls

import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputType

data class AudioOutputTypeItem(
    val audioType: AudioOutputType,
    val nameResourceId: Int,
    val selected: Boolean = false,
    val iconResourceId: Int? = null,
    val name: String? = null,
)
