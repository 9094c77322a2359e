/*
 * Connects the audio-output settings to the current OpenTok audio device. It exposes the device's
 * possible outputs as a StateFlow, maps each entry to a display item and forwards a chosen output
 * to the device. Only an HlsAudioDevice is handled; any other device gets a fixed
 * speakerphone-only list and its selections are ignored.
 */
package com.renvevex.lime.hlsdk.controllers.audio_controls

import com.opentok.android.AudioDeviceManager
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.av.HlsAudioDevice
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputType
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.PossibleAudioOutputType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal object AudioManagerHelper {

    /**
     * The when is exhaustive, so each new AudioOutputType value needs a string resource mapped
     * here.
     */
    private fun getAudioOutputNameByType(outputType: AudioOutputType): Int {
        return when (outputType) {
            AudioOutputType.SPEAKER_PHONE -> R.string.audio_settings_menu_speakerphone
            AudioOutputType.BLUETOOTH -> R.string.audio_settings_menu_bluetooth
            AudioOutputType.EAR_PIECE -> R.string.audio_settings_menu_earpiece
            AudioOutputType.HEAD_PHONES -> R.string.audio_settings_menu_headset
        }
    }

    fun getPossibleAudioOutputTypes(): StateFlow<List<PossibleAudioOutputType>> {
        // The fallback flow is built fresh on each call, with speakerphone marked selected.
        val defaultValue = MutableStateFlow(
            arrayListOf(
                PossibleAudioOutputType(
                    AudioOutputType.SPEAKER_PHONE, true
                )
            )
        )

        val audioDevice = AudioDeviceManager.getAudioDevice()
        return if (audioDevice is HlsAudioDevice) {
            audioDevice.audioStateHolder.availableDevices
        } else {
            defaultValue
        }
    }

    /**
     * The icon is always null here; the device entry's name is passed through unchanged.
     */
    fun mapPossibleAudioItem(item: PossibleAudioOutputType): AudioOutputTypeItem {
        return AudioOutputTypeItem(
            item.outputType,
            getAudioOutputNameByType(item.outputType),
            item.selected,
            null,
            name = item.name
        )
    }

    /**
     * Does nothing when the current device is not an HlsAudioDevice.
     */
    fun setAudioOutput(outputType: AudioOutputType) {
        AudioDeviceManager.getAudioDevice().let {
            if (it is HlsAudioDevice) {
                it.setAudioOutput(outputType)
            }
        }
    }


}
