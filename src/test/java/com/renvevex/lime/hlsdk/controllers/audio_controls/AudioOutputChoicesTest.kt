/*
 * Reads the value AudioManagerHelper.getPossibleAudioOutputTypes() holds under Robolectric, where
 * the test sets up no audio device, and compares it by equality with a one-element list:
 * SPEAKER_PHONE, flagged true.
 */
package com.renvevex.lime.hlsdk.controllers.audio_controls

import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputType
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.PossibleAudioOutputType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Without the SDK's own audio device the audio menu offers the speakerphone, selected. */
@RunWith(RobolectricTestRunner::class)
class AudioOutputChoicesTest {
    @Test
    fun speakerphoneOnlyWhenTheCallHasNoAudioDeviceOfItsOwn() {
        assertEquals(
            listOf(PossibleAudioOutputType(AudioOutputType.SPEAKER_PHONE, true)),
            AudioManagerHelper.getPossibleAudioOutputTypes().value)
    }
}
