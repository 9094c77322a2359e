/*
 * Holds the state of the live-captions dialog. It reads the captions, call-language and
 * translation flows from HLGssVideoManager and writes the user's choices back through its
 * live-captions state manager. The call-language button state combines the current call language,
 * whether the local participant is co-host, and whether a language change is in progress. That
 * state is refreshed from the call-language flow, from EventBus participant updates and around
 * setCallSpokenLanguage. The EventBus registration made in init is removed in onCleared.
 */
package com.renvevex.lime.hlsdk.controllers.dialogs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.captions.CaptionTranslateLanguages
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

internal class LiveCaptionsDialogViewModel: ViewModel() {

    val liveCaptionsEnabled: StateFlow<Boolean> = HLGssVideoManager.liveCaptionsStateManager.participantCaptionsEnabledFlow

    data class CallLanguageButtonState(
        val languageCode: String,
        val enabled: Boolean,
        val loading: Boolean
    )

    /**
     * The initial enabled value is read once at construction; after that, only participant updates
     * and setCallSpokenLanguage recompute it.
     */
    private val _callLanguageButtonState = MutableStateFlow(
        CallLanguageButtonState(
            HLGssVideoManager.liveCaptionsStateManager.callLanguageFlow.value,
            canEditCallLanguage(),
            false
        )
    )
    val callLanguageButtonState: StateFlow<CallLanguageButtonState> = _callLanguageButtonState.asStateFlow()

    val translationsEnabled: Flow<Boolean> = HLGssVideoManager.aiAgentEnabled
    val translationLanguageCode: StateFlow<String?> = HLGssVideoManager.liveCaptionsStateManager.selectedLanguageFlow

    init {
        // EventBus rejects registering the same subscriber twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        viewModelScope.launch {
            // Keeps the shown language code in step with the call-language flow, including changes
            // made elsewhere; collection stops when viewModelScope is cancelled.
            HLGssVideoManager.liveCaptionsStateManager.callLanguageFlow.collect { callLanguage ->
                _callLanguageButtonState.value = _callLanguageButtonState.value.copy(
                    languageCode = callLanguage
                )
            }
        }
    }

    private fun canEditCallLanguage(): Boolean {
        return HLGssVideoManager.localParticipant.isCoHost()
    }

    fun getAvailableLanguages(): Map<String, Int> {
        return HLGssVideoManager.liveCaptionsStateManager.supportedLanguages
    }

    fun getAvailableTranslationLanguages(): Map<String, Int> {
        return CaptionTranslateLanguages.getTranslateLanguages()
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Co-host status may have changed, so enabled is recomputed, but it stays false while a
     * language change is loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParticipantUpdated(event: ParticipantUpdatedEvent?) {
        Timber.d("onParticipantUpdated: $event")

        _callLanguageButtonState.value =
            _callLanguageButtonState.value.copy(enabled = canEditCallLanguage() && !_callLanguageButtonState.value.loading)
    }

    fun onTranslationLanguageSelected(languageCode: String?) {
        viewModelScope.launch {
            HLGssVideoManager.liveCaptionsStateManager.updateCaptionTranslations(
                HLGssVideoManager.localParticipant.participantId,
                languageCode)
        }
    }

    fun setCallSpokenLanguage(languageCode: String) {
        viewModelScope.launch {
            // Marks loading first so the UI can disable the button, and participant updates cannot
            // re-enable it mid-request.
            _callLanguageButtonState.value = _callLanguageButtonState.value.copy(
                enabled = false,
                loading = true
            )

            val success = HLGssVideoManager.liveCaptionsStateManager.setCallLanguage(languageCode)

            // On failure the state manager's current call language is shown instead, so a rejected
            // code leaves the previous language displayed.
            _callLanguageButtonState.value = _callLanguageButtonState.value.copy(
                languageCode = if (success) languageCode else HLGssVideoManager.liveCaptionsStateManager.callLanguageFlow.value,
                enabled = canEditCallLanguage(),
                loading = false
            )
        }
    }

    /**
     * Unlike the other setters, this is not launched in a coroutine; it runs on the caller's
     * thread.
     */
    fun setLiveCaptionsEnabled(enabled: Boolean) {
        HLGssVideoManager.liveCaptionsStateManager.setParticipantCaptionsEnabled(
            HLGssVideoManager.localParticipant.participantId,
            enabled
        )
    }
}
