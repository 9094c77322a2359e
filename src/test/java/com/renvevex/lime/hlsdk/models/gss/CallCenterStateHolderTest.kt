package com.renvevex.lime.hlsdk.models.gss

import android.os.Looper
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CallCenterStateHolderTest {

    private val holder = CallCenterStateHolder()

    private fun sessionState(callCenterMode: Boolean, microphone: Boolean): GssSessionState =
        Proxy.newProxyInstance(GssSessionState::class.java.classLoader, arrayOf(GssSessionState::class.java)) { _, method, _ ->
            when (method.name) {
                "getCallCenterModeEnabled" -> callCenterMode
                "getMicrophoneEnabled" -> microphone
                else -> null
            }
        } as GssSessionState

    private fun optionsEnabled(): Boolean? {
        shadowOf(Looper.getMainLooper()).idle()
        return holder.optionsEnabledLiveData.value
    }

    @Test
    fun optionsNeedReadyVideoAndAMicOverrideOfExactlyTrue() {
        holder.setVideoEnabled(true)
        assertEquals(false, optionsEnabled())
        holder.applyMicStateOnce(true)
        assertEquals(true, optionsEnabled())
        holder.setReady(false)
        assertEquals(false, optionsEnabled())
    }

    @Test
    fun micStateAppliesOnceButTheOverrideReplacesIt() {
        holder.setVideoEnabled(true)
        holder.applyMicStateOnce(false)
        holder.applyMicStateOnce(true)
        assertEquals(false, optionsEnabled())
        holder.setMicStateOverride(true)
        assertEquals(true, optionsEnabled())
    }

    @Test
    fun callCenterModeWithMicOffIsAudioOnly() {
        holder.setVideoEnabled(true)
        holder.updateFromSessionState(sessionState(callCenterMode = true, microphone = false))
        assertTrue(holder.isCallCenterAudioOnly)
        assertFalse(holder.isVideoAllowed())
        assertFalse(holder.inputEnabledFlow.value)
        holder.applyMicStateOnce(true)
        assertEquals(false, optionsEnabled())
        assertEquals(false, holder.secondaryEnabledLiveData.value)
        // muted remote audio keeps the secondary control while call-center mode is on
        holder.setRemoteAudioMuted(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, holder.secondaryEnabledLiveData.value)

        holder.updateFromSessionState(sessionState(callCenterMode = true, microphone = true))
        assertFalse(holder.isCallCenterAudioOnly)
        assertTrue(holder.inputEnabledFlow.value)
    }
}
