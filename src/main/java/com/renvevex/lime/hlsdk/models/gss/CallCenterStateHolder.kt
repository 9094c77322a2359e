/*
 * Derives the call-center UI flags from session state and local toggles: every setter and
 * updateFromSessionState stores its input, then refreshLiveData recomputes the options-enabled,
 * secondary-enabled and input-enabled values from the combined fields. The two LiveData values are
 * posted asynchronously, while the input flow is set at once.
 */
package com.renvevex.lime.hlsdk.models.gss

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class CallCenterStateHolder : Refreshable
{
    private val optionsEnabled = MutableLiveData(false)
    val optionsEnabledLiveData: LiveData<Boolean> get() = optionsEnabled
    private val secondaryEnabled = MutableLiveData(true)
    val secondaryEnabledLiveData: LiveData<Boolean> get() = secondaryEnabled
    private val mutableInputEnabled = MutableStateFlow(false)
    val inputEnabledFlow = mutableInputEnabled.asStateFlow()
    var ready = true
        private set
    // Null means no mic state has been chosen yet; applyMicStateOnce fills it only while it is
    // null, and options stay disabled unless it is true.
    private var micStateOverride: Boolean? = null
    var videoEnabled = false
        private set
    private var microphoneEnabled = false
    private var callCenterModeEnabled = false
    private var callCenterAudioOnly = false
    private var remoteAudioMuted = false
    var screenSharing = false
        private set

    val isCallCenterAudioOnly get() = callCenterAudioOnly
    val isScreenSharing get() = screenSharing
    fun isReady() = ready

    fun updateFromSessionState(gssSessionState: GssSessionState)
    {
        microphoneEnabled = gssSessionState.microphoneEnabled
        callCenterModeEnabled = gssSessionState.callCenterModeEnabled
        // Audio-only holds when call-center mode is on with the microphone off; for example, mode
        // true and mic false gives true, which disables both options and input.
        callCenterAudioOnly = callCenterModeEnabled && !microphoneEnabled
        refreshLiveData()
    }

    fun setScreenSharing(isScreenSharing: Boolean) { screenSharing = isScreenSharing; refreshLiveData() }
    fun setMicStateOverride(enabled: Boolean) { micStateOverride = enabled; refreshLiveData() }
    fun setRemoteAudioMuted(audioMuted: Boolean) { remoteAudioMuted = audioMuted; refreshLiveData() }
    fun setVideoEnabled(enabled: Boolean) { videoEnabled = enabled; refreshLiveData() }
    fun setReady(isReady: Boolean) { ready = isReady; refreshLiveData() }
    fun isVideoAllowed() = !callCenterAudioOnly
    // Resets the fields to their defaults and posts the two LiveData defaults directly instead of
    // going through refreshLiveData, so inputEnabledFlow keeps its last value.
    override fun refresh()
    {
        ready = true
        callCenterAudioOnly = false
        micStateOverride = null
        optionsEnabled.postValue(false)
        secondaryEnabled.postValue(true)
        videoEnabled = false
        remoteAudioMuted = false
        callCenterModeEnabled = false
        microphoneEnabled = false
    }

    // Takes effect only on the first call made while no override is set and the call is not
    // audio-only; later calls are ignored until refresh clears the override.
    fun applyMicStateOnce(value: Boolean) {
        if (micStateOverride == null && !callCenterAudioOnly) {
            micStateOverride = value
            refreshLiveData()
        }
    }

    fun refreshLiveData()
    {
        optionsEnabled.postValue(!callCenterAudioOnly && ready && videoEnabled && micStateOverride == true)
        // Audio-only implies call-center mode, so while audio-only this reduces to
        // remoteAudioMuted; otherwise it is true.
        secondaryEnabled.postValue(!callCenterAudioOnly || (callCenterModeEnabled && remoteAudioMuted))
        mutableInputEnabled.value = !callCenterAudioOnly
    }
}
