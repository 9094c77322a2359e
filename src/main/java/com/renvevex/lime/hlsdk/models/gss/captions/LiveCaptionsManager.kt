/*
 * Tracks live-caption state for a call session and keeps a display list of received captions.
 * Session state updates set the call-wide and local-participant caption flags and the call
 * language. They also start a fetch of supported language names whenever none are stored. Captions
 * from onCaption are merged into an oldest-first list and published newest-first through LiveData.
 * Translation messages enter the same path as final captions, but only when their language code
 * matches the selected translation language. refresh resets the flags, the selection, the captions
 * and the fetched names.
 */
package com.renvevex.lime.hlsdk.models.gss.captions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.deferred.Callback
import com.renvevex.libballyhooj.deferred.Errback
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.LiveCaptionsStateChangedListener
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatSendRepository
import com.renvevex.lime.hlsdk.message.ai.data.model.CaptionTranslationMessage
import com.renvevex.lime.hlsdk.models.gss.GssAuthTokenProvider
import com.renvevex.lime.hlsdk.models.gss.GssClientProvider
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import com.renvevex.lime.hlsdk.models.gss.GssSessionStateProvider
import com.renvevex.lime.hlsdk.models.gss.Refreshable
import com.renvevex.lime.hlsdk.models.gss.av.captions.CaptionListener
import com.renvevex.lime.hlsdk.models.gss.av.captions.CaptionReceiver
import com.renvevex.lime.hlsdk.models.gss.av.captions.LiveCaption
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import timber.log.Timber
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LiveCaptionsManager(
    private val gssClientProvider: GssClientProvider,
    private val authTokenProvider: GssAuthTokenProvider,
    private val networkFacade: GssSessionFacade,
    private val gssSessionHolder: GssSessionStateProvider
): LiveCaptionsStateChangedListener, Refreshable, CaptionReceiver, CaptionListener {
    /**
     * Resolved from DaggerHolder on the first getChatRepository call, not at construction.
     */
    private val chatRepositoryLazy = lazy { DaggerHolder.sdkComponent.aiInternalChatRepository() }
    private val captionsEnabledState = MutableStateFlow(false)
    val captionsEnabledFlow = captionsEnabledState.asStateFlow()
    private val participantCaptionsEnabledState = MutableStateFlow(false)
    val participantCaptionsEnabledFlow = participantCaptionsEnabledState.asStateFlow()

    /**
     * Ordered oldest first; every publish posts a reversed copy, so observers see the newest
     * caption at index 0.
     */
    private val captionList = arrayListOf<LiveCaption>()
    private val captionListLiveData = MutableLiveData<List<LiveCaption>>(emptyList())
    private val captionListLiveDataReadOnly: LiveData<List<LiveCaption>> = captionListLiveData

    private val callLanguageState = MutableStateFlow("")
    val callLanguageFlow: StateFlow<String> = callLanguageState.asStateFlow()

    private val selectedLanguageState = MutableStateFlow<String?>(null)
    val selectedLanguageFlow: StateFlow<String?> = selectedLanguageState.asStateFlow()

    // Original captions are shown only while no translation language is selected
    private val captionsEnabledCombined: Flow<Boolean> = combine(participantCaptionsEnabledFlow, selectedLanguageFlow) { captionsEnabled, selectedLanguage ->
        captionsEnabled && selectedLanguage == null
    }

    /**
     * Filled by fetchSupportedLanguages and emptied by refresh. While it is empty,
     * supportedLanguages returns an empty map and each session update asks the server again.
     */
    private val supportedLanguageNames = arrayListOf<String>()

    fun getChatRepository(): AiInternalChatSendRepository = chatRepositoryLazy.value

    fun getCaptionListLiveData() = captionListLiveDataReadOnly
    val captions: LiveData<List<LiveCaption>> get() = captionListLiveDataReadOnly
    val captionsEnabled: StateFlow<Boolean> get() = captionsEnabledFlow
    /** Whether the local participant has captions on. */
    val liveCaptionsFlow: StateFlow<Boolean> get() = participantCaptionsEnabledFlow
    /** Whether anyone in the call has captions on. */
    val liveCaptionsState: StateFlow<Boolean> get() = captionsEnabledFlow
    /**
     * Keeps the entries of CaptionLocales.getLocaleStrings whose key the server reported, in the
     * source's order. With source keys A, B, C and fetched names [C, A], the result is A then C.
     */
    val supportedLanguages: Map<String, Int> get() {
        CaptionLocales.getLocaleStrings().let { source ->
            return linkedMapOf<String, Int>().also { dest ->
                source.forEach { (k, v) ->
                    if (supportedLanguageNames.contains(k)) dest[k] = v
                }
            }
        }
    }
    fun getAllSupportedLanguages(): Map<String, Int> = CaptionTranslateLanguages.getTranslateLanguages()
    fun getCaptionsEnabledCombined() = captionsEnabledCombined

    /**
     * The command is built from the current session state. When the builder returns null, nothing
     * is sent to the facade.
     */
    fun setParticipantCaptionsEnabled(participantId: String, enabled: Boolean) {
        gssSessionHolder.gssSessionState
            .buildUpdateCaptionsEnabledCommand(participantId, enabled)
            ?.let {
                networkFacade.updateState(it)
            }
    }

    /**
     * Without an auth token no request is made. On success the stored names are replaced wholesale
     * rather than merged.
     */
    fun fetchSupportedLanguages() {
        authTokenProvider.gssAuthToken?.let { gssAuthToken ->
            gssClientProvider.gssClient.captionsGetSupportedLanguages(gssAuthToken).addCallback<List<String>> {
                supportedLanguageNames.clear()
                supportedLanguageNames.addAll(it)
            }
        }
    }

    fun publishCaptions() {
        // postValue lets this run off the main thread; observers receive only the latest posted
        // list.
        captionListLiveData.postValue(captionList.reversed())
    }

    /**
     * Returns to the state of a fresh session; the LiveData receives an empty list through
     * clearCaptions.
     */
    override fun refresh() {
        captionsEnabledState.value = false
        participantCaptionsEnabledState.value = false
        selectedLanguageState.value = null
        clearCaptions()
        supportedLanguageNames.clear()
    }

    fun clearCaptions() {
        captionList.clear()
        // Posts the now empty list so observers drop any rows they show.
        captionListLiveData.postValue(captionList.reversed())
    }

    override fun onGssSessionStateUpdated(gssSessionState: GssSessionState) {
        // captionsEnabledState is true when any participant has captions on. The local flag reads
        // the local participant's entry and is false if that participant is missing. Turning the
        // local flag off discards collected captions.
        if (gssSessionState.liveCaptionsEnabled) {
            captionsEnabledState.value = gssSessionState.stateParticipants.values.any { it.isCaptionsEnabled }
            val localCaptionsEnabled = (gssSessionState.stateParticipants[networkFacade.localParticipant.participantId]?.isCaptionsEnabled) ?: false
            participantCaptionsEnabledState.value = localCaptionsEnabled
            if (!localCaptionsEnabled) clearCaptions()
        } else {
            captionsEnabledState.value = false
            participantCaptionsEnabledState.value = false
            clearCaptions()
        }

        // Copied on every update, whether or not captions are enabled.
        callLanguageState.value = gssSessionState.callLanguage

        // Repeats on later updates until a response has filled the list.
        if (supportedLanguageNames.isEmpty()) {
            fetchSupportedLanguages()
        }
    }

	/**
	 * Suspends until the server answers. Returns false when there is no token or the call errors;
	 * otherwise it returns the server's Boolean.
	 */
	suspend fun setCallLanguage(language: String): Boolean {
        val gssAuthToken = authTokenProvider.gssAuthToken ?: return false
        return suspendCoroutine { cont ->
            gssClientProvider.gssClient.captionsSetLanguage(gssAuthToken, language)
                .addBlocks(
                    Callback<Boolean> { cont.resume(it) },
                    Errback {
                        Timber.e("Error setting call language")
                        cont.resume(false)
                    }
                )
        }
    }

	/**
	 * The selection is set before the chat message is sent, so onTranslation filtering and
	 * captionsEnabledCombined switch at once. A null translation sends the disable message.
	 */
	suspend fun updateCaptionTranslations(language: String, translation: String?) {
        selectedLanguageState.value = translation
        if (translation == null) {
            getChatRepository().sendDisableCaptionTranslations(language)
        } else {
            getChatRepository().sendEnableCaptionTranslations(language, translation)
        }
    }

    override fun onCaption(
        participantId: String,
        streamId: String,
        captionText: String,
        isFinal: Boolean
    ) {
        Timber.d("onCaption: participantId = ${participantId}, streamId = ${streamId}, captionText = $captionText, isFinal = $isFinal")

        // Captions are dropped while the local participant's captions are off, including
        // translations forwarded by onTranslation.
        if (!participantCaptionsEnabledFlow.value) {
            Timber.e("Received a caption while not subscribed -> ignore it")
            return
        }

        // The participant id is tried first and the stream id second. Translations pass an empty
        // stream id, so they depend on the id lookup.
        val participant = networkFacade.getParticipantFromId(participantId)
            ?: networkFacade.getParticipantByStreamId(streamId)
        if (participant != null) {
            val previousCaption = captionList.lastOrNull()
            // A non-final last entry from the same participant is overwritten in place instead of
            // appended, so the interim results of one utterance collapse into a single row that
            // keeps its earlier id. Once an entry is final, or another participant speaks, the next
            // caption starts a new row.
            if (previousCaption != null && !previousCaption.isFinal &&
                previousCaption.participant.participantId == participant.participantId) {
                captionList[captionList.size - 1] = previousCaption.copy(
                    caption = captionText,
                    isFinal = isFinal
                )
            } else {
                captionList.add(
                    LiveCaption(
                        id = UUID.randomUUID().toString(),
                        participant = participant,
                        caption = captionText,
                        isFinal = isFinal,
                    )
                )
            }
            // A list [A, B, C] is posted as [C, B, A].
            captionListLiveData.postValue(captionList.reversed())
        } else {
            Timber.e("Unable to find caption owner by id: $participantId")
        }
    }

    override fun onTranslation(message: CaptionTranslationMessage) {
        // When no translation is selected, the null selection differs from any message's language
        // code, so every translation is dropped.
        if (selectedLanguageFlow.value != message.parameters.languageCode) {
            Timber.d("Received a caption translation for ${message.parameters.languageCode} while selected language is ${selectedLanguageFlow.value} -> ignore")
            return
        }
        // Forwarded as final, so a translation is never overwritten by the next caption. It can
        // still replace a non-final last row from the same participant, setting that row's text
        // and marking it final.
        onCaption(
            message.parameters.participantId,
            "",
            message.parameters.message,
            true
        )
    }

    /**
     * Only the translation selection is reset; captions, flags and fetched names stay as they are.
     */
    override fun clear() {
        selectedLanguageState.value = null
    }
}
