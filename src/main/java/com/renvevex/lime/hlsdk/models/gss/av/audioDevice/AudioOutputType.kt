package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

/**
 * Where call audio can be played.
 */
enum class AudioOutputType {
    SPEAKER_PHONE,
    EAR_PIECE,
    HEAD_PHONES,
    BLUETOOTH
}
