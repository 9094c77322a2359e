/*
 * Holds the state of an in-call options menu: the sub-screen shown, the call-quality status, the
 * selectable audio outputs, and flags for audio controls, minimizing and debug entries. Call
 * quality is mirrored from HLGssVideoManager through a forever observer that is removed in
 * onCleared. Audio outputs come from a flow collected in viewModelScope and are mapped into items
 * that setAudioSetting selects by position.
 */
package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.renvevex.libballyhooj.gss.models.FlashlightState
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.controllers.audio_controls.AudioManagerHelper
import com.renvevex.lime.hlsdk.controllers.audio_controls.AudioOutputTypeItem
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class OptionsDialogViewModel : ViewModel() {
    /**
     * Starts on HOME_SCREEN and changes only through the three show methods. Those methods assign
     * value directly, so they must be called on the main thread.
     */
    private val _state = MutableLiveData(OptionMenuState.HOME_SCREEN)
    val state : LiveData<OptionMenuState> = _state

    private val _callQuality = MutableLiveData(HLCallQuality.Status.UNKNOWN)
    val callQuality : LiveData<HLCallQuality.Status> = _callQuality

    /**
     * Copies only the status out of each quality update.
     */
    private val shouldChangeCallQualityInformation = Observer { callQuality : HLCallQuality ->
        _callQuality.value = callQuality.status
    }

    /**
     * Starts empty, so setAudioSetting ignores every position until the first flow emission
     * arrives.
     */
    internal val _possibleAudioStates = MutableLiveData<List<AudioOutputTypeItem>>(emptyList())
    val possibleAudioStates : LiveData<List<AudioOutputTypeItem>> = _possibleAudioStates

    /**
     * Read once at construction. Audio controls are hidden while call center mode is on, and this
     * class never updates the value.
     */
    private val _audioControlVisibility = MutableLiveData(!HLGssVideoManager.gssSessionState.callCenterModeEnabled)
    val audioControlVisibility : LiveData<Boolean> = _audioControlVisibility


    /**
     * Also evaluated once. It is true only when the delegate exists, reports minimizing as
     * enabled, and the local participant is not anonymous. A null delegate yields false.
     */
    val minimizeCallEnabled : Boolean = HLGssVideoManager.hlCallDelegate?.isMinimizeCallEnabled == true && !HLGssVideoManager.localParticipant.isAnonymous
    override fun onCleared() {
        super.onCleared()
        // observeForever has no lifecycle owner, so without this removal the manager's LiveData
        // would keep referencing this ViewModel after it is cleared.
        HLGssVideoManager.callQuality.removeObserver(shouldChangeCallQualityInformation)
    }

    init {
        // Register an observer that will let us know when the call quality changes.
        HLGssVideoManager.callQuality.observeForever(shouldChangeCallQualityInformation)

        // The collection is cancelled with viewModelScope when the ViewModel is cleared. postValue
        // lets emissions arrive from any thread.
        viewModelScope.launch {
            AudioManagerHelper.getPossibleAudioOutputTypes().collect {
                _possibleAudioStates.postValue (it.map {
                    AudioManagerHelper.mapPossibleAudioItem(it)
                })
            }
        }
    }

    fun setAudioSetting(position: Int) {
        possibleAudioStates.value?.let {
            // Negative or too-large positions are ignored. For example, with three outputs,
            // position 2 selects the last one and position 3 does nothing.
            if (position>=0 && position<it.size) {
                val item = it[position]
                // The analytics event is posted only for a valid position, before the output is
                // switched.
                AnalyticsEventPoster.postAnalyticsEvent("Options - Audio Setting changed", eventBus = EventBus.getDefault())
                AudioManagerHelper.setAudioOutput(item.audioType)
            }
        }
    }

    fun shouldShowDebugOption(context : Context) : Boolean {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // The flag is false when it has never been stored.
        return pref.getBoolean("debug_mode", false)
    }

    fun showAudioSettings() {
        _state.value = OptionMenuState.AUDIO_SETTINGS
    }

    fun showCallQualityOptions() {
        _state.value = OptionMenuState.CALL_QUALITY_OPTIONS
    }

    /**
     * Exposes the manager's flow as is, so collectors see its updates directly.
     */
    val flashlightState : StateFlow<FlashlightState> = HLGssVideoManager.flashlightStateManager.flashlightState

    fun showHomeScreen() {
        _state.value = OptionMenuState.HOME_SCREEN
    }
}
