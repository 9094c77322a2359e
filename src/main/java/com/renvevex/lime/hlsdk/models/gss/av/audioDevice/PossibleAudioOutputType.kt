/*
 * Holds one audio output choice, whether it is selected, and an optional name.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

data class PossibleAudioOutputType constructor(
        val outputType: AudioOutputType,
        var selected: Boolean = false,
        val name: String? = null)
