/*
 * Runs one GSS call at a time from a process-wide object. setSessionData resets the controllers,
 * connects, authenticates and joins, and the call counts as ready only once both the join's answer
 * and gssSessionReady have arrived. Whole states from the server replace sessionState. Single
 * state commands go through GssStateCommandQueue, keyed by revision, to handleStateChange, which
 * applies them and calls back this object's change listeners. Every state change is mirrored on
 * the main thread into LiveData and StateFlow values and the controllers, and is announced on the
 * EventBus. finishCall tears all of this down once and tells the call listener last.
 */
package com.renvevex.lime.hlsdk.models.gss

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.SizeF
import com.google.ar.core.Anchor
import com.google.ar.core.TrackingFailureReason
import com.google.ar.core.TrackingState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.renvevex.libballyhooj.client.models.BrandingV421
import com.renvevex.libballyhooj.client.models.GssSessionAuth
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.libballyhooj.gss.GssClientInterface
import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.libballyhooj.gss.models.GssSessionJoinResponse
import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.ReceptionUser
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.GssSessionStateBase
import com.renvevex.libballyhooj.gss.models.state.GssSessionStateChangedListener
import com.renvevex.libballyhooj.gss.models.state.GssStateChangedListeners
import com.renvevex.libballyhooj.gss.models.state.MetaDataStateCommand
import com.renvevex.libballyhooj.gss.models.state.Feature
import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.CameraType
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.PhotoArMetaData
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.libballyhooj.gss.models.state.ScreenSharing
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.client.HLCall
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.events.KnowledgeType
import com.renvevex.lime.hlsdk.message.ai.data.model.CaptionTranslationMessage
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport
import com.renvevex.lime.hlsdk.models.gss.captions.LiveCaptionsManager
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent
import com.renvevex.lime.hlsdk.models.gss.events.GssStateRefreshedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantDeletedEvent
import com.renvevex.lime.hlsdk.models.gss.locks.LockManager
import com.renvevex.lime.hlsdk.models.gss.locks.PhotoLockManager
import com.renvevex.lime.hlsdk.models.renderer.StateRenderData
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera
import com.renvevex.lime.hlsdk.models.renderer.camera.ARMetaData
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCameraDelegate
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.torvator.camera.CallProfile
import com.torvator.camera.yearclass.YearClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Holds the shared photo pan/zoom matrix. The object delegates SharingTransformController to this
 * instance, so photoTransformationMatrix and initialTransformMatrix below read and write it.
 */
private val photoMatrix = PhotoMatrixController()

/**
 * The GSS session of the running call, one per process. It connects to the session server named
 * by the call, authenticates and joins, keeps the shared session state and applies its state
 * commands, runs the OpenTok video through VideoReconnectController, and offers the in-call
 * screens everything they read or change: participants, roles, camera and microphone, photo,
 * document and screen sharing, telestration, reception, chats and captions.
 */
object HLGssVideoManager : BaseGssSession(), GssSessionFacade, GssAuthTokenProvider, GssClientProvider,
    GssStateHandler, GssSessionStateChangedListener, ARCameraDelegate, ViewModelStoreOwner, SharingTransformController by photoMatrix {

    // A participant whose deviceId equals this value is taken as the AI bot by aiBotParticipantId.
    private const val AI_BOT_PARTICIPANT_TYPE = "ai_bot"
    // The directory that session uploads use when no other one is given.
    private const val RESOURCE_DIRECTORY = "session"
    // How long getResourceForChat blocks its caller for a chat resource before giving up.
    private const val RESOURCE_TIMEOUT_SECONDS = 30L

    // Main-thread handler. LiveData setValue, the call listener's ready and failed calls, and
    // EventBus posts from other threads are routed through it.
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Keeps the in-call screen's view model for the whole call, across activity re-creation.
     */
    override val viewModelStore = ViewModelStore()

    // ---------------------------------------------------------------------------------------- //
    // The call and its context
    // ---------------------------------------------------------------------------------------- //

    var context: Context? = null
        // The JVM setter gets another name so that it does not clash with setContext below, which
        // is the one callers use.
        @JvmName("assignContext") set

    fun setContext(context: Context?) {
        // Stores the application context, which lives as long as the process, rather than a
        // screen's context; when that is null, the given context is kept as it is.
        this.context = context?.applicationContext ?: context
    }

    /**
     * The app's side of the call: told when it is ready, fails or ends.
     */
    var hlCallDelegate: GssCallListener? = null
        // The Kotlin getter gets another JVM name so that getHlCallDelegate below keeps the plain
        // one. The value is set only by setSessionData and is not cleared when the call ends.
        @JvmName("hlCallDelegateValue") get
        private set

    fun getHlCallDelegate(): GssCallListener? = hlCallDelegate

    // The call passed to setSessionData. joinCurrentCall reads its ids and tokens from it, and
    // tellCallReady reads its startInMiniView flag.
    private var currentCall: HLCall? = null

    // no call yet counts as finished: the welcome screen returns only to an unfinished call
    var isCallFinished = true
        // setSessionData sets this to false and finishCall sets it to true, returning early when
        // it already is, so each call is torn down once.
        @JvmName("callFinishedValue") get
        private set

    fun isCallFinished(): Boolean = isCallFinished

    val isInCall: Boolean
        // True only between gssSessionReady applying a state and finishCall. For example, a
        // session whose client is active but whose state has not yet come is not counted as in
        // call.
        @JvmName("inCallValue") get() = isActive() && sessionState != null && !isCallFinished

    fun isInCall(): Boolean = isInCall

    private var lastCallBranding: BrandingV421? = null

    fun getLastCallBranding(): BrandingV421? = lastCallBranding

    // ---------------------------------------------------------------------------------------- //
    // Controllers the session is made of
    // ---------------------------------------------------------------------------------------- //

    @get:JvmName("cameraStateMachineValue")
    val cameraStateMachine = CameraState()
    @get:JvmName("micStateMachineValue")
    val micStateMachine = CallCenterStateHolder()

    // The zoom, flashlight and screenshot controllers get this object as their collaborators. They
    // are in refreshables, so they are reset for each new call.
    val zoomingStateManager: ZoomController = ZoomController(this, this)
        @JvmName("zoomingStateManagerValue") get

    fun getZoomingStateManager(): ZoomController = zoomingStateManager

    val flashlightStateManager: FlashlightController = FlashlightController(this, this)
        @JvmName("flashlightStateManagerValue") get

    fun getFlashlightStateManager(): FlashlightController = flashlightStateManager

    val screenCaptureManager: ScreenshotController = ScreenshotController(this, this)
        @JvmName("screenCaptureManagerValue") get

    fun getScreenCaptureManager(): ScreenshotController = screenCaptureManager

    // Also one of the listeners passed with each state command in handleStateChange. Its
    // translations come from messages in the AI internal chat.
    val liveCaptionsStateManager = LiveCaptionsManager(this, this, this, this)

    private val lockManager = PhotoLockManager(this)

    fun getLockManager(): PhotoLockManager = lockManager

    val lockManagerQKO = LockManager()

    private val telestrationCommunicator = TelestrationRelay(this)

    fun getTelestrationCommunicator(): TelestrationRelay = telestrationCommunicator

    private val subscriptionManager = SubscriptionManager(this)
    private val receptionQueue = ReceptionQueue(this)
    private val sessionCountdown = SessionCountdownViewModel()

    // Uploads every session resource: chat images, give-help photos, freeze pictures and overlay
    // images.
    val gssResourceManager = ResourceUploader()

    // The microphone level as VideoReconnectController reports it through its callback; 0 until
    // the first report.
    private val mutableMicAudioLevel = MutableStateFlow(0f)
    val micAudioLevel: StateFlow<Float> = mutableMicAudioLevel.asStateFlow()

    // Owns the OpenTok connection and its reconnect timer. gssSessionReady connects it and
    // finishCall stops its timer.
    private val videoReconnectController = VideoReconnectController(this) { level -> mutableMicAudioLevel.value = level }

    // Rebuilt with the server's revision on each gssSessionReady and gssStateRefreshed, so
    // incoming commands are ordered against the state they apply to. It starts at revision 0,
    // before any state is known.
    private var commandQueue = GssStateCommandQueue(this, 0)

    /**
     * The OpenTok side of the call; null until the session is ready and after it ends.
     */
    var videoStreamService: GssSession? = null
        // finishCall ends and disconnects this service and then sets it to null, so later stream
        // calls become no-ops through the safe calls.
        @JvmName("videoStreamServiceValue") get
        @JvmName("assignVideoStreamService") set

    fun getVideoStreamService(): GssSession? = videoStreamService

    /** The camera's frames go out as the publisher's video while the camera state says they should. */
    private val publishVideoObserver = androidx.lifecycle.Observer<Boolean> { sending ->
        if (sending) videoStreamService?.startPublishing() else videoStreamService?.release()
    }

    // Reset to false by setSessionData for each new call.
    var firstFrameReceived = false

    // Goes true in onOpenTokVideoEstablished and back to false in finishCall.
    private val mutableVideoSessionReady = MutableStateFlow(false)
    val videoSessionReady: StateFlow<Boolean> = mutableVideoSessionReady.asStateFlow()

    // Built afresh on each read. setSessionData calls refresh on every entry so that no controller
    // keeps data from the last call.
    private val refreshables: List<Refreshable>
        get() = listOf(
            cameraStateMachine, micStateMachine, zoomingStateManager, flashlightStateManager,
            screenCaptureManager, liveCaptionsStateManager, lockManager, lockManagerQKO,
            telestrationCommunicator, subscriptionManager, receptionQueue, sessionCountdown,
            videoReconnectController
        )

    // ---------------------------------------------------------------------------------------- //
    // Observable session values
    // ---------------------------------------------------------------------------------------- //

    private val mutableLocalRoleType = MutableLiveData(RoleType.FACE_TO_FACE)
    // Starts as FACE_TO_FACE and follows the state's role for the local participant on every state
    // change.
    @get:JvmName("localRoleTypeValue")
    val localRoleType: LiveData<RoleType> = mutableLocalRoleType

    fun getLocalRoleType(): LiveData<RoleType> = localRoleType

    private val mutablePhotoMode = MutableLiveData(PhotoMode.PHOTO_MODE_OFF)
    val photoMode: LiveData<PhotoMode> = mutablePhotoMode

    private val mutableDocSharingMode = MutableLiveData(DocSharingMode.DOC_SHARING_OFF)
    @get:JvmName("docSharingModeValue")
    val docSharingMode: LiveData<DocSharingMode> = mutableDocSharingMode

    fun getDocSharingMode(): LiveData<DocSharingMode> = docSharingMode

    private val mutableDocSharingResource = MutableLiveData<Bitmap>()
    val docSharingResource: LiveData<Bitmap> = mutableDocSharingResource

    // Page 0 until a state gives the current page; onDocSharingChanged and
    // onDocSharingCurrentPageChanged post later pages.
    private val mutableDocSharingCurrentPageNumber = MutableLiveData(0)
    val docSharingCurrentPageNumber: LiveData<Int> = mutableDocSharingCurrentPageNumber

    // Read straight from the current state each time rather than mirrored into a LiveData.
    val docSharingTotalPages: Int
        get() = gssSessionState.docSharingTotalPages

    private val mutableCallQuality = MutableLiveData<HLCallQuality>()
    val callQuality: LiveData<HLCallQuality> = mutableCallQuality

    private val mutableTaskFieldType = MutableLiveData(TaskFieldType.NONE)
    val taskFieldTypeLiveData: LiveData<TaskFieldType> = mutableTaskFieldType

    private val mutableScreenSharingState = MutableLiveData<ScreenSharing>()
    val screenSharingState: LiveData<ScreenSharing> = mutableScreenSharingState

    // The number of participants in the state; it is set on each state change.
    private val mutableParticipantCount = MutableLiveData(0)
    val participantCount: LiveData<Int> = mutableParticipantCount

    // True while the state's task field is anything but NONE, as set in onSessionStateChanged.
    private val mutableContentBeingShared = MutableLiveData(false)

    fun isContentBeingShared(): LiveData<Boolean> = mutableContentBeingShared

    // Before the first value is set this reads as false.
    fun isContentBeingSharedValue(): Boolean = mutableContentBeingShared.value ?: false

    // Starts muted. setMicOn, mic commands for the local participant and each state change update
    // it.
    private val mutableMicMuted = MutableLiveData(true)

    fun isMicMuted(): LiveData<Boolean> = mutableMicMuted

    /**
     * Whether the local camera should run for the role (the call service opens or releases it):
     * a receiver's camera runs although the role clears cameraOnLive, a helper's only to merge.
     */
    fun getIsCameraOn(): LiveData<Boolean> = cameraStateMachine.shouldCameraBeOn

    private val mutableShouldShowCancelButton = MutableLiveData(false)

    fun shouldShowCancelButton(): LiveData<Boolean> = mutableShouldShowCancelButton

    /** The countdown's seconds, null (no countdown) passed on as null, which hides the warning. */
    @Suppress("UNCHECKED_CAST")
    val warningTimeRemaining: LiveData<Int>
        get() = sessionCountdown.secondsRemainingLiveData as LiveData<Int>

    // Filled through postValue because updateDebugStats may be called off the main thread.
    private val mutableDebugStats = MutableLiveData<List<CallStatsReport>>()
    val debugStatsLiveDataList: LiveData<List<CallStatsReport>> = mutableDebugStats

    // Starts idle. ResourceUploader posts it as active at 0 % when an upload begins, as idle at
    // 100 % on success, and back to the default on failure.
    private val mutableResourceTransmissionState = MutableLiveData(ResourceTransmissionState())
    val gssResourceTransmissionState: LiveData<ResourceTransmissionState> = mutableResourceTransmissionState

    /**
     * Optical zoom of the local camera as the receiver's camera reports it.
     */
    val progressState = MutableStateFlow(1f)

    // Set by onScreenCaptured and uploadResourceForGHoP, and cleared by finishCall.
    var giveHelpBitmap: Bitmap? = null
        @JvmName("giveHelpBitmapValue") get
        private set

    fun getGiveHelpBitmap(): Bitmap? = giveHelpBitmap

    // Set by the local AR camera through setArMetaData, or from another participant's photo AR
    // metadata in onPhotoArMetaDataChanged. Each set also stamps arMatrixUpdateTime.
    var arMetaData: ARMetaData? = null
        private set

    // Changes only after setRecordingSettings succeeds; isRecordingEnabled needs it together with
    // the state's flag.
    private var recordingOn: Boolean = false

    /**
     * Asks the session server for its recording settings; resolves to the session's Organizer.
     */
    val recordingSettings: Deferred?
        get() = if (isActive()) gssClient.getRecordingSettings(accessToken) else null

    /**
     * Network quality of the local stream in bars, 0 (none) to 4.
     */
    val networkBarsNumber: Int
        get() = when (gssSessionState.callQuality?.status) {
            // For example, a state reporting R480P gives 3 bars. With no quality status, a
            // connected OpenTok session gives 2 bars, and no session gives 0.
            HLCallQuality.Status.R720P -> 4
            HLCallQuality.Status.R480P -> 3
            HLCallQuality.Status.AUDIO_PLUS -> 1
            else -> if (videoStreamService?.isConnected() == true) 2 else 0
        }

    /**
     * Set once the call fell back to audio plus; the hint to go back to video uses it.
     */
    var audioPlusHasBeenUsed = false
        // Set by setCallQuality or by a quality change reporting AUDIO_PLUS. Only setSessionData
        // clears it, so it holds for the rest of the call.
        private set

    val isInSourcePreviewMode: Boolean
        get() = localRoleType.value == RoleType.SOURCE_PREVIEW

    // ---------------------------------------------------------------------------------------- //
    // Chats
    // ---------------------------------------------------------------------------------------- //

    private val chatState = MutableStateFlow(ChatState())

    // A null channel picks the public chat; any other channel picks the first chat whose purpose
    // equals it.
    private fun chatOf(channel: String?): com.renvevex.libballyhooj.gss.models.Chat? =
        chatState.value.chats.values.firstOrNull { if (channel == null) it.isPublic else it.purpose == channel }

    // Null until the server has created a public chat, and null again after finishCall clears the
    // chats.
    override fun getPublicChatId(): String? = chatOf(null)?.id

    override fun getAiChatId(): String? = chatOf(ChatChannels.AI_CHAT_CHANNEL)?.id

    override fun getAiInternalChatId(): String? = chatOf(ChatChannels.AI_INTERNAL_CHAT_CHANNEL)?.id

    // Re-evaluated on each chatState emission. A channel with no chat yet gives an empty list
    // rather than no value.
    private fun messagesOf(channel: String?): Flow<List<ChatMessage>> =
        chatState.map { chatOf(channel)?.messages ?: emptyList() }

    override fun getPublicChatMessages(): Flow<List<ChatMessage>> = messagesOf(null)

    override fun getAiChatMessages(): Flow<List<ChatMessage>> = messagesOf(ChatChannels.AI_CHAT_CHANNEL)

    override fun getAiInternalChatMessages(): Flow<List<ChatMessage>> = messagesOf(ChatChannels.AI_INTERNAL_CHAT_CHANNEL)

    // True while a chat with the AI channel purpose exists. aiChatEnabled, aiAgentEnabled and
    // getAiChatEnabled all expose this same flow.
    private val mutableAiChatEnabled = MutableStateFlow(false)

    override fun getAiChatEnabled(): Flow<Boolean> = mutableAiChatEnabled

    val aiChatEnabled: Flow<Boolean>
        @JvmName("aiChatEnabledValue") get() = mutableAiChatEnabled

    val aiAgentEnabled: Flow<Boolean>
        get() = mutableAiChatEnabled

    private fun unseenCount(channel: String?): Flow<Int> =
        chatState.map { state ->
            val chat = chatOf(channel) ?: return@map 0
            // A chat that was never marked seen counts from 0.0, so every remote message in it is
            // unseen.
            val lastSeen = state.seenMessageTimestamps[chat.id] ?: 0.0
            // Counts messages strictly newer than the last seen timestamp that the local
            // participant did not send. For example, lastSeen 100.0 with a remote message at 90.0,
            // a remote one at 120.0 and a local one at 130.0 gives 1.
            chat.messages.count { it.timestamp > lastSeen && it.sender != localParticipant.participantId }
        }

    // These are created once with the object and follow the chat state of whichever call is
    // running.
    val publicChatUnseenMessageCount: Flow<Int> = unseenCount(null)

    val aiChatUnseenMessageCount: Flow<Int> = unseenCount(ChatChannels.AI_CHAT_CHANNEL)

    override fun gssChatCreated(sessionId: String, groupId: String, chat: com.renvevex.libballyhooj.gss.models.Chat): Boolean {
        val state = chatState.value
        // The whole ChatState is copied so the StateFlow emits a new value. A chat whose id is
        // already present is replaced.
        chatState.value = state.copy(chats = state.chats + (chat.id to chat))
        if (chat.purpose == ChatChannels.AI_CHAT_CHANNEL) mutableAiChatEnabled.value = true
        return true
    }

    override fun gssChatRemoved(sessionId: String, groupId: String, chatId: String): Boolean {
        val state = chatState.value
        chatState.value = state.copy(chats = state.chats - chatId)
        // Recomputed from the map that has just been updated, so removing one of two AI chats
        // keeps the flag true.
        mutableAiChatEnabled.value = chatOf(ChatChannels.AI_CHAT_CHANNEL) != null
        return true
    }

    override fun gssChatMessageReceived(sessionId: String, groupId: String, chatId: String, message: ChatMessage): Boolean {
        val state = chatState.value
        // A message for a chat that is not yet known is dropped but still reported as handled.
        val chat = state.chats[chatId] ?: return true
        // Messages are appended in arrival order to a copy of the chat.
        chatState.value = state.copy(chats = state.chats + (chatId to chat.copy(messages = chat.messages + message)))
        // the AI's caption translations come in its internal chat
        if (chat.purpose == ChatChannels.AI_INTERNAL_CHAT_CHANNEL) {
            (DaggerHolder.sdkComponent.aiInternalMessageDeserializer().deserialize(message) as? CaptionTranslationMessage)
                ?.let { liveCaptionsStateManager.onTranslation(it) }
        }
        return true
    }

    override fun updateLastSeenMessageTimestamp(chatId: String, timestamp: Double) {
        val state = chatState.value
        // Marks the chat as seen up to this timestamp. unseenCount then also treats a message at
        // exactly this time as seen.
        chatState.value = state.copy(seenMessageTimestamps = state.seenMessageTimestamps + (chatId to timestamp))
    }

    // These chat calls go straight to the GSS client with the current access token. chatState
    // changes only through the gssChat callbacks above.
    override fun getChats(): Deferred = gssClient.getChats(accessToken)

    override fun createChat(participantIds: List<String>, roomId: String): Deferred =
        gssClient.createChat(accessToken, participantIds, roomId)

    override fun sendChat(chatId: String, message: String): Deferred = gssClient.sendChat(accessToken, chatId, message)

    /**
     * Makes a chat message that carries an uploaded attachment, in the chat's own format.
     */
    class AttachMessageCreator(val chatId: String, private val messageMapper: GssMessageMapper) {
        // Builds the server-format text from the caption, resource id and MIME type, with the
        // third argument left null.
        fun createMessage(caption: String, mimeType: String, resourceId: String): String =
            messageMapper.mapToServerFormat(caption, resourceId, null, mimeType)
    }

    /**
     * Uploads the image (the bitmap, or else the content at imageUri) as a session resource, then
     * sends one message for it into each chat. onSuccess runs once every chat has it.
     */
    override fun sendImageToChat(
        attachMessageCreators: List<AttachMessageCreator>, imageBitmap: Bitmap?, localId: String,
        imageUri: Uri?, durationMs: Int, fileName: String, onSuccess: Runnable?
    ) {
        // The whole image is read into memory first. A bitmap is compressed as JPEG at quality 90
        // and a Uri's content is read into bytes; when neither is given, this throws before
        // anything is uploaded.
        val data: InputStream = when {
            imageBitmap != null -> ByteArrayOutputStream().also {
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
            }.let { ByteArrayInputStream(it.toByteArray()) }
            // A missing context, a Uri that cannot be opened and a null stream all end in the same
            // IllegalArgumentException.
            imageUri != null -> context?.contentResolver?.openInputStream(imageUri)?.use { ByteArrayInputStream(it.readBytes()) }
                ?: throw IllegalArgumentException("Cannot open $imageUri")
            else -> throw IllegalArgumentException("No image to send")
        }
        // available() gives the full byte count here because data is a ByteArrayInputStream in
        // both branches.
        gssResourceManager.uploadFile(localId, data, data.available(), fileName, RESOURCE_DIRECTORY)
            .addBlocks({ resourceId: String ->
                var remaining = attachMessageCreators.size
                // remaining starts at the number of chats, and each send's callback counts it
                // down. onSuccess runs when it reaches 0; for example, with three chats it runs
                // after the third callback.
                attachMessageCreators.forEach { creator ->
                    sendChat(creator.chatId, creator.createMessage(localId, fileName, resourceId)).addCallback { _: Any? ->
                        remaining--
                        if (remaining == 0) onSuccess?.run()
                        true
                    }
                }
                // With no chats nothing is sent, so onSuccess runs right after the upload. A
                // failed upload is only logged, and onSuccess never runs.
                if (attachMessageCreators.isEmpty()) onSuccess?.run()
                resourceId
            }, { throwable: Throwable ->
                Timber.e(throwable, "sendImageToChat: upload failed")
                throwable
            })
    }

    override fun downloadAndGetLocalUriForChat(imageURL: String, localId: String): Deferred {
        val deferred = Deferred()
        // The returned deferred resolves with a file Uri once the resource is saved in the cache
        // directory under localId. It is rejected on a missing context, a result that is not a
        // stream, an IOException while copying, or a failed fetch.
        gssClient.getResource(accessToken, imageURL, null).addBlocks({ result: Any? ->
            val ctx = context
            val stream = result as? InputStream
            if (ctx == null || stream == null) {
                // When only the context is missing, the stream that did arrive is still closed.
                stream?.close()
                deferred.reject(IllegalStateException("No resource for $imageURL"))
            } else {
                val file = java.io.File(ctx.cacheDir, localId)
                try {
                    // Both streams are closed by use, even when copying throws.
                    stream.use { input -> file.outputStream().use { input.copyTo(it) } }
                    deferred.resolve(Uri.fromFile(file))
                } catch (e: IOException) {
                    deferred.reject(e)
                }
            }
            result
        }, { throwable: Throwable ->
            deferred.reject(throwable)
            throwable
        })
        return deferred
    }

    override fun getUriFromResourceId(resourceId: String): Uri? {
        val ctx = context ?: return null
        val file = java.io.File(ctx.cacheDir, resourceId)
        // Finds a cached file only under this exact name, as downloadAndGetLocalUriForChat saves
        // under localId. A missing file or an empty one gives null.
        return if (file.exists() && file.length() > 0) Uri.fromFile(file) else null
    }

    /**
     * Fetches a chat resource, waiting up to RESOURCE_TIMEOUT_SECONDS; throws when it does not come.
     */
    @Throws(IOException::class)
    fun getResourceForChat(resourceId: String, mimeType: String): InputStream {
        // Blocks the calling thread until the fetch's callback or errback counts the latch down,
        // or until RESOURCE_TIMEOUT_SECONDS pass.
        val latch = CountDownLatch(1)
        var stream: InputStream? = null
        gssClient.getResource(accessToken, resourceId, null).addBlocks({ result: Any? ->
            stream = result as? InputStream
            latch.countDown()
            result
        }, { throwable: Throwable ->
            Timber.e(throwable, "getResourceForChat %s (%s)", resourceId, mimeType)
            latch.countDown()
            throwable
        })
        // The result of await is not checked, so a timeout simply leaves stream null.
        latch.await(RESOURCE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        // Null here means the fetch failed, timed out or returned something other than an
        // InputStream.
        return stream ?: throw IOException("Resource $resourceId could not be fetched")
    }

    // ---------------------------------------------------------------------------------------- //
    // Participants and roles
    // ---------------------------------------------------------------------------------------- //

    private var localParticipantValue: StateParticipant? = null

    // Before the session names the local participant, this is an empty built participant, cached
    // so that repeated calls return the same one. gssSessionReady and state changes replace it,
    // and finishCall clears it.
    override fun getLocalParticipant(): StateParticipant =
        localParticipantValue ?: StateParticipant.Builder().build().also { localParticipantValue = it }

    fun updateLocalParticipant(participant: StateParticipant) {
        localParticipantValue = participant
    }

    val participants: List<StateParticipant>
        // Sorted by join time, so index 0 is the earliest to join; getIndexOfParticipant and
        // getStateRenderData use this order.
        @JvmName("participantsValue") get() = gssSessionState.stateParticipants.values.sortedBy { it.joinedAt }

    fun getParticipants(): List<StateParticipant> = participants

    val remoteParticipants: List<StateParticipant>
        // Every participant except the one whose id matches the local participant's.
        @JvmName("remoteParticipantsValue") get() = participants.filter { it.participantId != localParticipant.participantId }

    fun getRemoteParticipants(): List<StateParticipant> = remoteParticipants

    fun getIndexOfParticipant(participant: StateParticipant): Int = participants.indexOf(participant)

    // A null id gives null without a lookup.
    override fun getParticipantFromId(participantId: String?): StateParticipant? =
        participantId?.let { gssSessionState.stateParticipants[it] }

    // A linear search over the sorted participants; the first one whose OpenTok stream id matches
    // wins.
    override fun getParticipantByStreamId(streamId: String): StateParticipant? =
        participants.firstOrNull { it.openTokStreamId == streamId }

    override fun getLocalUserRoleType(): RoleType? = localRoleType.value

    override fun getCameraStateMachine(): CameraState = cameraStateMachine

    override fun getMicStateMachine(): CallCenterStateHolder = micStateMachine

    val receiverId: String
        // A receiver id missing from the state reads as an empty id; onVideoFrameSize then records
        // nothing.
        @JvmName("receiverIdValue") get() = gssSessionState.receiverId.orEmpty()

    fun getReceiverId(): String = receiverId

    val helperId: String
        @JvmName("helperIdValue") get() = gssSessionState.helperId.orEmpty()

    fun getHelperId(): String = helperId

    val observerId: String
        get() = gssSessionState.observerId

    /**
     * Where the receiver's AR metadata travels, as the session's role params name it.
     */
    val arChannel: ARChannel
        get() = (sessionState as? GssSessionStateBase)?.role?.sessionArChannel ?: ARChannel.NONE

    var hostId: String? = null
        @JvmName("hostIdValue") get
        private set

    fun getHostId(): String? = hostId

    val aiBotParticipantId: String?
        @JvmName("aiBotParticipantIdValue") get() = participants.firstOrNull { it.deviceId == AI_BOT_PARTICIPANT_TYPE }?.participantId

    fun getAiBotParticipantId(): String? = aiBotParticipantId

    val aiBotParticipantName: String?
        get() = aiBotParticipantId?.let { getParticipantFromId(it)?.name }

    fun getMaxParticipantsAllowed(): Int = gssSessionState.maxParticipantAllowed

    // Needs three-party calls to be enabled and a free place. For example, with a maximum of 3 and
    // 2 participants this is true; a third participant makes it false.
    fun canInviteContact(): Boolean = gssSessionState.threePartyCallEnabled &&
        participants.size < getMaxParticipantsAllowed()

    // Inviting by link follows exactly the same rule as inviting a contact.
    fun canInviteLink(): Boolean = canInviteContact()

    // A null id always counts as camera off.
    fun isParticipantCameraOn(participantId: String?): Boolean =
        participantId != null && gssSessionState.isParticipantCameraOn(participantId)

    fun isStateParticipantCameraOn(participant: StateParticipant): Boolean = isParticipantCameraOn(participant.participantId)

    /**
     * Gives the role to the participant; resourceId names what is shared with it, if anything.
     */
    @JvmOverloads
    fun changeToRole(roleType: RoleType, participantId: String, resourceId: String = ""): Deferred =
        updateState(gssSessionState.buildUpdateRoleCommand(roleType, participantId, resourceId))

    // These participant calls go straight to the GSS client with the current access token; their
    // results are not stored here.
    fun setParticipantCoHost(participantId: String, coHost: Boolean): Deferred =
        gssClient.participantSetCoHost(accessToken, participantId, coHost)

    fun muteParticipant(participantId: String): Deferred = gssClient.participantMute(accessToken, participantId)

    fun removeParticipant(participantId: String): Deferred = gssClient.participantRemove(accessToken, participantId)

    // ---------------------------------------------------------------------------------------- //
    // Streams
    // ---------------------------------------------------------------------------------------- //

    fun getHLStreams(): Collection<ViewSource> = videoStreamService?.subscribedStreams ?: emptyList()

    fun getParticipantStreams(widthPx: Int, heightPx: Int): List<ParticipantStreamItem> {
        Timber.d("getParticipantStreams for %dx%d", widthPx, heightPx)
        // SubscriptionManager builds the items from the participants in join order.
        return subscriptionManager.buildParticipantItems(participants)
    }

    fun subscribeToAudioStream(streamId: String?) {
        streamId ?: return
        // Looks up the stream's participant and asks the video service for its audio. A null id or
        // a missing video service does nothing.
        videoStreamService?.onParticipantUpdated(getParticipantByStreamId(streamId), "audio")
    }

    fun subscribeToVideoStream(participant: StateParticipant) {
        videoStreamService?.onParticipantUpdated(participant, "video")
    }

    fun unSubscribeFromVideoStream(streamId: String?) {
        streamId ?: return
        videoStreamService?.onStreamRemoved(streamId)
    }

    fun setPreferredResolutionForStream(streamId: String?, width: Int, height: Int) {
        streamId ?: return
        videoStreamService?.setPreferredResolution(streamId, width, height)
    }

    override fun onOpenTokStreamReceived(viewSource: ViewSource) {
        // Only an event is posted; the view source itself is not passed on.
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.ParticipantStreamReceivedEvent(), false)
    }

    override fun onOpenTokStreamCreated(streamId: String?) {
        streamId ?: return
        // Writes the local participant's new OpenTok stream id into the shared state, which lets
        // getParticipantByStreamId map this stream to its participant on every device.
        gssSessionState.buildUpdateOpenTokStreamIdCommand(localParticipant.participantId, streamId)?.let { updateState(it) }
    }

    override fun onOpenTokVideoEstablished(status: Int): Deferred {
        // videoSessionReady is set before anything is sent. When the state builds no command, the
        // returned deferred still comes from runBlock with true.
        mutableVideoSessionReady.value = true
        return gssSessionState.buildUpdateVideoEstablishedTimeCommand(localParticipant.participantId, status)
            ?.let { updateState(it) } ?: runBlock { true }
    }

    fun updateVideoBufferRing() {
        videoStreamService?.setBufferRing(com.renvevex.lime.hlsdk.models.renderer.BufferManager.localI420Ring)
    }

    fun updateARChannel() {
        // Re-sends the local participant's current arCapable value as a state command.
        updateIsArCapable(localParticipant.arCapable)
    }

    fun endCall(reason: String?) {
        // The reason is only logged; the call ends with CallEndReason.UNKNOWN.
        Timber.d("endCall: %s", reason)
        leaveVideoSessionFromApp(CallEndReason.UNKNOWN)
    }

    override fun getDeviceCallProfileLimit(): CallProfile? = YearClass.get()

    // OpenTok captions are published while live captions are enabled.
    override fun shouldPublishOpenTokCaptions(): Boolean = liveCaptionsStateManager.captionsEnabledFlow.value

    override fun updateDebugStats(reports: List<CallStatsReport>) {
        mutableDebugStats.postValue(reports)
    }

    // True only while the state says screen sharing is on and the presenter is the local
    // participant; no screen sharing object gives false.
    fun isSelfScreenSharing(): Boolean =
        gssSessionState.screenSharing?.let { it.isScreenSharing && it.presenter == localParticipant.participantId } ?: false

    fun isScreenShareMode(): Boolean = gssSessionState.taskFieldType == TaskFieldType.SCREEN_SHARING

    fun screenSharingStart(): Deferred = gssClient.screenSharingStart(accessToken)

    fun screenSharingStop(): Deferred = gssClient.screenSharingStop(accessToken)

    fun switchToCustomRenderer() {
        // The camera state's screen sharing is cleared only when a video service exists; the local
        // I420 buffer ring is then handed to the service either way.
        videoStreamService?.let { cameraStateMachine.setScreenSharing(false) }
        updateVideoBufferRing()
    }

    fun getStateRenderData(): StateRenderData {
        val state = gssSessionState
        // Maps every participant in join order to its role from the state and its render flags. A
        // missing stream id becomes empty and a missing video effect becomes 0.
        val renderParticipants = participants.map { p ->
            StateRenderData.RenderParticipant(state.getLocalRoleType(p.participantId), p.participantId,
                p.openTokStreamId.orEmpty(), p.cameraOn, p.mirrorX, p.mirrorY, p.videoEffect ?: 0)
        }
        // The local entry is picked from the same list by id and is null when the local
        // participant is not in the state.
        return StateRenderData(renderParticipants.firstOrNull { it.id == localParticipant.participantId },
            renderParticipants, isPhotoMode())
    }

    val stateRenderData: StateRenderData?
        @JvmName("stateRenderDataValue") get() = if (sessionState == null) null else getStateRenderData()

    // ---------------------------------------------------------------------------------------- //
    // Camera, microphone and quality
    // ---------------------------------------------------------------------------------------- //

    fun isLocalCameraOn(): Boolean = localParticipant.cameraOn

    fun isCameraDisabled(): Boolean = cameraStateMachine.cameraDisabled

    fun userWantsCameraOn(): Deferred = setCameraOn(true)

    // Sends the opposite of the local participant's current cameraOn value.
    fun userToggledCamera(): Deferred = setCameraOn(!isLocalCameraOn())

    // When the builder gives no command, the deferred still resolves through runBlock, so callers
    // can always chain on it.
    private fun setCameraOn(cameraOn: Boolean): Deferred =
        gssSessionState.buildUpdateCameraStatusCommand(localParticipant.participantId, cameraOn)
            ?.let { updateState(it) } ?: runBlock { true }

    fun userWantsMicOn() {
        setMicOn(true)
    }

    fun userToggledMic() {
        // A mic shown as muted, or one with no value yet, is turned on; a mic shown as live is
        // turned off.
        setMicOn(mutableMicMuted.value ?: true)
    }

    fun setMicOn(micOn: Boolean) {
        // The shown mute state changes at once, before the session confirms the command.
        mutableMicMuted.postValue(!micOn)
        // the publisher's audio follows the mic (resumePublishing mutes it, stopPublishing unmutes it)
        if (micOn) videoStreamService?.stopPublishing() else videoStreamService?.resumePublishing()
        // The state command is sent only when the builder gives one; no deferred is returned.
        gssSessionState.buildUpdateMicOnCommand(localParticipant.participantId, micOn)?.let { updateState(it) }
    }

    fun enableAudio(): Deferred = gssClient.enableAudio(accessToken)

    fun onMicOrCamPermissionsChanged(micPermissionGranted: Boolean, camPermissionGranted: Boolean) {
        micStateMachine.setReady(micPermissionGranted)
        cameraStateMachine.setPermissionGranted(camPermissionGranted)
        // The camera state is refreshed after both permissions are stored, so it decides with the
        // new values.
        cameraStateMachine.refreshAll()
    }

    fun setCameraType(cameraType: CameraType) {
        gssSessionState.buildUpdateCameraTypeCommand(localParticipant.participantId, cameraType.cameraType)?.let { updateState(it) }
    }

    /**
     * The AR camera's tracking, shared with the session: READY while it tracks, else PROCESSING.
     */
    override fun onCameraStatusChanged(camera: ARCamera, trackingState: TrackingState, reason: TrackingFailureReason) {
        // The failure reason is not shared; ARCore's PAUSED and STOPPED states both count as
        // PROCESSING.
        val status = if (trackingState == TrackingState.TRACKING) SessionArTrackingStatus.READY else SessionArTrackingStatus.PROCESSING
        gssSessionState.buildUpdateSessionArTrackingStatusCommand(status)?.let { updateState(it) }
    }

    override fun onAnchorsUpdated(camera: ARCamera, anchors: Collection<Anchor>) {
        TelestrationManager.getInstance().telestrationModelAR.onAnchorsUpdated(camera, anchors)
    }

    fun updateIsArCapable(arCapable: Boolean) {
        gssSessionState.buildUpdateArCapableCommand(localParticipant.participantId, arCapable)?.let { updateState(it) }
    }

    fun setCallQuality(status: HLCallQuality.Status) {
        // Falling back to AUDIO_PLUS is remembered for the rest of the call.
        if (status == HLCallQuality.Status.AUDIO_PLUS) audioPlusHasBeenUsed = true
        gssSessionState.buildUpdateCallQualityCommand(localParticipant.participantId, status.value)?.let { updateState(it) }
    }

    // Needs both the state's recordingEnabled and this device's last successful
    // setRecordingSettings.
    fun isRecordingEnabled(): Boolean = gssSessionState.recordingEnabled && recordingOn

    fun setRecordingSettings(recording: Boolean): Deferred {
        val deferred = gssClient.setRecordingSettings(accessToken, recording)
        // recordingOn changes only in the callback, so a failed request leaves it as it was.
        deferred.addCallback { result: Any? ->
            recordingOn = recording
            result
        }
        return deferred
    }

    // Sent as an extendSession command from the local participant, with no arguments.
    fun extendSession(): Deferred = sendCommand(localParticipant.participantId, "extendSession", arrayOf())

    fun shouldShowOtherUserNeedsUpgradeMessage(): Boolean =
        gssSessionState.shouldShowOtherUserNeedsUpgradeMessage(CLIENT_VERSION)

    fun shouldShowCurrentUserNeedsUpgradeMessage(): Boolean =
        gssSessionState.shouldShowCurrentUserNeedsUpgradeMessage(CLIENT_VERSION)

    private const val CLIENT_VERSION = "17"

    // ---------------------------------------------------------------------------------------- //
    // Photo, freeze and telestration
    // ---------------------------------------------------------------------------------------- //

    val isFrozen: Boolean
        @JvmName("frozenValue") get() = gssSessionState.frozen

    fun isFrozen(): Boolean = isFrozen

    fun isPhotoMode(): Boolean = gssSessionState.inPhotoMode

    fun isDocSharing(): Boolean = gssSessionState.docSharingMode != DocSharingMode.DOC_SHARING_OFF

    fun inNavigationMode(): Boolean = gssSessionState.docSharingMode == DocSharingMode.NAVIGATION_MODE

    fun isCurrentUserDocSharingPresenter(): Boolean =
        gssSessionState.docSharingPresenterParticipantId == localParticipant.participantId

    fun hasCurrentDocSharingPage(): Boolean =
        gssSessionState.docSharingPages?.get(gssSessionState.docSharingCurrentPage) != null

    val isArTelestrationEnabled: Boolean
        // AR telestration needs it to be available and the field to be live, meaning neither
        // frozen nor in photo mode.
        @JvmName("arTelestrationEnabledValue") get() = isArTelestrationAvailable() && !isFrozen && !isPhotoMode()

    fun isArTelestrationEnabled(): Boolean = isArTelestrationEnabled

    // Available only when the receiver is AR capable and telestration on the field is enabled;
    // with no receiver it is false.
    fun isArTelestrationAvailable(): Boolean =
        getParticipantFromId(receiverId)?.arCapable == true && gssSessionState.telestrationOnFieldEnabled

    fun isTelestrationOnFieldEnabled(): Boolean = gssSessionState.telestrationOnFieldEnabled

    /**
     * A schema with no freeze command freezes through the receiver's camera, whose picture becomes
     * the session's freeze photo (uploadResourceForFreeze): a helper puts the session in freeze
     * mode, which asks the receiver's device for it; unfreezing leaves photo mode.
     */
    fun freezeField(frozen: Boolean): Deferred {
        // When the schema builds a freeze command, that command is sent and nothing else happens.
        gssSessionState.buildUpdateFreezeCommand(frozen)?.let { return updateState(it) }
        // Without a freeze command, unfreezing means leaving photo mode.
        if (!frozen) return exitPhotoMode()
        // Freezing on the receiver posts an event for its own camera; on any other role the state
        // is put in PHOTO_MODE_FREEZE instead.
        if (isLocalReceiver()) fireEvent(com.renvevex.lime.hlsdk.models.gss.events.CallWantsToFreezeLocalFieldEvent(this, true), false)
        else gssSessionState.buildUpdatePhotoModeCommand(PhotoMode.PHOTO_MODE_FREEZE)?.let { return updateState(it) }
        // The receiver path, or a photo-mode builder that returns null, resolves at once.
        return runBlock { true }
    }

    private fun isLocalReceiver(): Boolean = gssSessionState.getLocalRoleType(localParticipant.participantId) == RoleType.RECEIVER

    fun exitPhotoMode(): Deferred =
        gssSessionState.buildUpdatePhotoModeCommand(PhotoMode.PHOTO_MODE_OFF)?.let { updateState(it) } ?: runBlock { true }

    fun resetPhotoTransformMatrix(isPanZooming: Boolean) {
        // The local matrix always returns to its initial value. The reset is shared only while
        // pan-zooming, and not at all when there is no matrix.
        photoMatrixReset()
        val matrix = photoTransformationMatrix ?: return
        if (isPanZooming) {
            gssSessionState.buildUpdatePhotoTransformMatrixCommand(matrix)?.let { updateState(it) }
        }
    }

    /**
     * Shares the photo's pan/zoom matrix with the session (the pan/zoom lock sends it on each tick).
     */
    fun updatePhotoTransformMatrix(matrix: FloatArray): Deferred =
        updateState(gssSessionState.buildUpdatePhotoTransformMatrixCommand(matrix))

    private fun photoMatrixReset() {
        photoMatrix.resetInitialTransformMatrix()
        // Copies the delegate's initial matrix into the live one after the delegate resets it.
        photoTransformationMatrix = initialTransformMatrix
    }

    /** The session's photo matrix, when it holds one (the role gives an empty one when it has none). */
    fun setPhotoTransformMatrixFromGSS() {
        gssSessionState.photoTransformationMatrix?.takeIf { it.isNotEmpty() }?.let { photoTransformationMatrix = it }
    }

    /**
     * When the AR metadata last changed, in ms; the AR model pulls the metadata again after it.
     */
    var arMatrixUpdateTime = 0L
        private set

    fun setArMetaData(metaData: ARMetaData) {
        // The time stamp lets the AR model see that the metadata has changed and pull it again.
        arMetaData = metaData
        arMatrixUpdateTime = System.currentTimeMillis()
    }

    /**
     * Frame size of the receiver's video as last rendered here; null until a frame has come.
     */
    var receiverVideoSize: SizeF? = null
        private set

    fun onVideoFrameSize(streamId: String, width: Int, height: Int) {
        // Only frames of the receiver's stream are recorded. With no receiver, or a stream that
        // belongs to no participant, the last size stays.
        if (receiverId.isNotEmpty() && getParticipantByStreamId(streamId)?.participantId == receiverId) {
            receiverVideoSize = SizeF(width.toFloat(), height.toFloat())
        }
    }

    // The feature must be listed in the state's features and must not be in its disabled features.
    fun isPanZoomOnPhotoEnabled(): Boolean = Feature.PAN_ZOOM_ON_PHOTO in gssSessionState.features &&
        Feature.PAN_ZOOM_ON_PHOTO !in gssSessionState.disabledFeatures

    fun inMarkupMode(): Boolean = gssSessionState.docSharingMode == DocSharingMode.MARKUP_MODE

    /**
     * Shares the AR metadata of the local camera's current frame with the session.
     */
    fun updatePhotoArMetaData() {
        // Nothing is sent before the local AR camera has set metadata. The projection and pose
        // matrices and the mirror flags are shared.
        arMetaData?.copy()?.let { metaData ->
            val photoArMetaData = PhotoArMetaData(metaData.projectionMatrix, metaData.poseMatrix, metaData.mirrorX, metaData.mirrorY)
            gssSessionState.buildUpdatePhotoArMetaDataCommand(photoArMetaData)?.let { updateState(it) }
        }
    }

    fun updateUsePhotoUri(resourceId: String) {
        gssSessionState.buildUpdatePhotoUriCommand(resourceId)?.let { updateState(it) }
    }

    fun updateViewWindow(width: Int, height: Int) {
        // The view window is the largest centred square, where side is the shorter edge and border
        // is half of what the longer edge has beyond it. For example, 1080x1920 gives a side of
        // 1080 and a border of 420.
        val side = minOf(width, height).toFloat()
        val border = (maxOf(width, height) - side) / 2f
        gssSessionState.buildUpdateViewWindowCommand(localParticipant.participantId, side, border)?.let { updateState(it) }
    }

    /** Draws the state's telestration into the models just cleared, the local user's own too. */
    fun drawTelestrationFromState() {
        TelestrationManager.getInstance().redraw(localParticipant.participantId, gssSessionState.telestration, true)
    }

    fun telestrationClearAll(): Deferred = gssClient.telestrationClearAll(accessToken)

    fun telestrationUndo(): Deferred = gssClient.telestrationUndo(accessToken)

    // Deletes the overlay-image telestration with this uid through a state update.
    fun deleteQKO(uid: String): Deferred =
        updateState(com.renvevex.libballyhooj.gss.TelestrationCommandGenerator.deleteTelestration(
            com.renvevex.libballyhooj.gss.TelestrationType.OVERLAY_IMAGES, uid))

    override fun onScreenCaptured(bitmap: Bitmap) {
        // The capture is kept as the give-help bitmap before the call listener is told.
        giveHelpBitmap = bitmap
        hlCallDelegate?.onScreenCaptured(bitmap)
    }

    fun backToLastLiveSource(): Deferred = gssClient.backToLastLiveSource(accessToken)

    fun onKnowledgeSelected(uri: Uri, knowledgeType: KnowledgeType) {
        fireEvent(com.renvevex.lime.hlsdk.events.KnowledgeShareEvent(uri, knowledgeType), false)
    }

    fun onQuickKnowledgeOverlaySelected(uri: Uri) {
        fireEvent(com.renvevex.lime.hlsdk.events.QuickKnowledgeSelectedEvent(uri), false)
    }

    // ---------------------------------------------------------------------------------------- //
    // Resources
    // ---------------------------------------------------------------------------------------- //

    /**
     * Uploads files into the session, reporting progress through gssResourceTransmissionState.
     */
    class ResourceUploader internal constructor() {
        /**
         * Two server steps run in order. generateResourceId reserves an id for the directory and
         * name, and the data is then uploaded under that id. The returned deferred resolves with
         * the id only after the upload.
         */
        fun uploadFile(name: String, data: InputStream, size: Int, mimeType: String, directory: String?): Deferred {
            val deferred = Deferred()
            val manager = HLGssVideoManager
            // The transfer is shown as active at 0 % as soon as it starts.
            manager.mutableResourceTransmissionState.postValue(ResourceTransmissionState(isActive = true, progress = 0))
            // A null directory falls back to the session directory.
            manager.gssClient.generateResourceId(manager.accessToken, directory ?: RESOURCE_DIRECTORY, name, size)
                .addBlocks({ resourceId: String ->
                    manager.gssClient.uploadResourceWithId(manager.accessToken, resourceId, data, size, null)
                        .addBlocks({ result: Any? ->
                            manager.mutableResourceTransmissionState.postValue(ResourceTransmissionState(isActive = false, progress = 100))
                            // Success shows the transfer as finished at 100 % before resolving.
                            deferred.resolve(resourceId)
                            result
                        }, { throwable: Throwable ->
                            manager.mutableResourceTransmissionState.postValue(ResourceTransmissionState())
                            // A failed upload resets the shown state to its default and rejects
                            // the deferred.
                            deferred.reject(throwable)
                            throwable
                        })
                    resourceId
                }, { throwable: Throwable ->
                    manager.mutableResourceTransmissionState.postValue(ResourceTransmissionState())
                    // A failed id request also resets the shown state and rejects; the upload is
                    // then never tried.
                    deferred.reject(throwable)
                    throwable
                })
            // This is logged when the request starts, not when it finishes; mimeType is used only
            // here.
            Timber.d("uploadFile %s (%s)", name, mimeType)
            return deferred
        }
    }

    private fun uploadBitmap(description: String, bitmap: Bitmap): Deferred {
        // The bitmap is compressed in memory as JPEG at quality 90 and uploaded with its exact
        // byte count.
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        return gssResourceManager.uploadFile(description, ByteArrayInputStream(bytes), bytes.size, "image/jpeg", RESOURCE_DIRECTORY)
    }

    /**
     * Shares a photo for give-help-on-photo: the photo is uploaded and set as the session's photo.
     */
    fun uploadResourceForGHoP(description: String, bitmap: Bitmap): Deferred {
        // The bitmap is kept locally at once, whatever the upload's outcome.
        giveHelpBitmap = bitmap
        val deferred = uploadBitmap(description, bitmap)
        // After the upload, the photo's resource id is set in the state first, and only then is
        // photo mode switched to GHOP.
        deferred.addCallback { resourceId: String ->
            updateUsePhotoUri(resourceId)
            gssSessionState.buildUpdatePhotoModeCommand(PhotoMode.PHOTO_MODE_GHOP)?.let { updateState(it) }
            resourceId
        }
        return deferred
    }

    fun setPhotoUriForGHoP(resourceId: String) {
        // The same two steps as after an upload, for a photo that is already a session resource.
        updateUsePhotoUri(resourceId)
        gssSessionState.buildUpdatePhotoModeCommand(PhotoMode.PHOTO_MODE_GHOP)?.let { updateState(it) }
    }

    fun uploadResourceForFreeze(description: String, bitmap: Bitmap): Deferred {
        val deferred = uploadBitmap(description, bitmap)
        // After the upload, the photo's id is set first and then the state is put in freeze mode.
        deferred.addCallback { resourceId: String ->
            updateUsePhotoUri(resourceId)
            gssSessionState.buildUpdatePhotoModeCommand(PhotoMode.PHOTO_MODE_FREEZE)?.let { updateState(it) }
            resourceId
        }
        return deferred
    }

    fun uploadResourceForQKO(poseId: String, pose: FloatArray, bitmap: Bitmap, fileType: String): Deferred {
        // PNG is lossless, so the quality argument of 100 has no effect.
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val deferred = gssResourceManager.uploadFile(poseId, ByteArrayInputStream(bytes), bytes.size, fileType, RESOURCE_DIRECTORY)
        // Once the upload is done, a qkoCreate command carries the pose id, the resource id and
        // the pose values to the session.
        deferred.addCallback { resourceId: String ->
            sendCommand(localParticipant.participantId, "qkoCreate", arrayOf(poseId, resourceId, pose.toTypedArray()))
            resourceId
        }
        return deferred
    }

    fun cancelResourceUploadRequest() {
        // Only the shown transfer state is reset to idle.
        mutableResourceTransmissionState.postValue(ResourceTransmissionState())
    }

    // ---------------------------------------------------------------------------------------- //
    // Documents
    // ---------------------------------------------------------------------------------------- //

    fun documentEnter(frameNumber: Int): Deferred = gssClient.documentEnter(accessToken, frameNumber)

    // The document calls name the shared document by the state's current docSharingUuid.
    fun documentExit(): Deferred = gssClient.documentExit(accessToken, gssSessionState.docSharingUuid)

    fun documentSetNavigationMode(): Deferred =
        gssClient.documentSetNavigationMode(accessToken, gssSessionState.docSharingUuid)

    fun documentSetMarkupMode(frameNumber: Int, image: Bitmap): Deferred {
        // The page image is shown locally at once, before the server answers.
        mutableDocSharingResource.postValue(image)
        return gssClient.documentSetMarkupMode(accessToken, gssSessionState.docSharingUuid, frameNumber)
    }

    fun documentUploadPage(pageNumber: Int, image: Bitmap): Deferred {
        // The page is compressed as JPEG at quality 90 before it is sent.
        val bytes = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        return gssClient.documentUploadPage(accessToken, gssSessionState.docSharingUuid, pageNumber, ByteArrayInputStream(bytes))
    }


    // ---------------------------------------------------------------------------------------- //
    // Reception
    // ---------------------------------------------------------------------------------------- //

    fun allowReceptionUser(userId: String): Deferred {
        // The user leaves the local queue at once, before the server answers.
        receptionQueue.removeUserFromQueue(userId)
        return gssClient.receptionAccept(accessToken, userId)
    }

    fun denyReceptionUser(userId: String): Deferred {
        receptionQueue.removeUserFromQueue(userId)
        return gssClient.receptionReject(accessToken, userId)
    }

    fun checkReceptionList() {
        // The local queue is replaced as a whole with the server's list.
        gssClient.receptionList(accessToken).addCallback { users: Array<ReceptionUser> ->
            receptionQueue.replaceQueue(users)
            users
        }
    }

    override fun gssReceptionRequested(sessionId: String, groupId: String, user: ReceptionUser): Boolean {
        receptionQueue.addReceptionUser(user)
        return true
    }

    override fun gssReceptionCancelled(sessionId: String, groupId: String, userId: String): Boolean {
        receptionQueue.cancelReceptionRequest(userId)
        return true
    }

    // ---------------------------------------------------------------------------------------- //
    // Session lifecycle
    // ---------------------------------------------------------------------------------------- //

    override fun getGssAuthToken(): String? = accessToken

    override fun getGssClient(): GssClientInterface = gssClient

    // Runs the block through the GSS client and returns its deferred. It serves as the result
    // wherever no state command was built.
    fun runBlock(block: () -> Any?): Deferred = gssClient.runBlock { block() }

    /**
     * Starts the GSS side of a call: the session server, token and call named by sessionData.
     */
    fun setSessionData(sessionData: HLCall, callListener: GssCallListener?) {
        Timber.d("setSessionData: %s", sessionData.sessionId)
        currentCall = sessionData
        hlCallDelegate = callListener
        // Per-call flags and ids are reset before connecting, so the callbacks of the new call
        // never see the last call's values.
        isCallFinished = false
        firstFrameReceived = false
        audioPlusHasBeenUsed = false
        fallbackCallId = sessionData.sessionId
        savedCallId = null
        readyAwaitingJoin = false
        refreshables.forEach { it.refresh() }
        // A missing session token or GSS URL becomes an empty string in the auth.
        setSessionAuth(GssSessionAuth(sessionData.sessionToken.orEmpty(), sessionData.gssUrl.orEmpty()))
        connectToGss()
        // Joining runs through the client's runBlock after connecting; an error in that block
        // fails the call.
        gssClient.runBlock { joinCurrentCall() }.addErrback { failCall(it) }
    }

    private fun joinCurrentCall(): Any? {
        // With no current call there is nothing to join.
        val call = currentCall ?: return null
        val userId = HLClient.currentUserId.toString()
        // Authentication must succeed before the join is tried. A failure at either step fails the
        // call, and a failed join also posts GssSessionJoinedEvent with false.
        authenticate(userId, call.userToken, call.sessionToken).addBlocks({ result: Any? ->
            joinSession(call.sessionId, call.sessionToken, AR_CHANNEL_VIDEO).addBlocks({ response: GssSessionJoinResponse ->
                joinResponse = response
                // The join's call id is kept here and outlives finishCall, so getCallId still
                // answers after the call ends.
                savedCallId = response.callId
                fireEvent(GssSessionJoinedEvent(true, null), false)
                // Posted to the main thread, where gssSessionReady decides too; whichever side
                // finds the other's result already there calls tellCallReady.
                mainHandler.post { if (readyAwaitingJoin) tellCallReady() }
                response
            }, { throwable: Throwable -> fireEvent(GssSessionJoinedEvent(false, throwable), false); failCall(throwable) })
            result
        }, { throwable: Throwable -> failCall(throwable) })
        return null
    }

    private fun failCall(throwable: Throwable): Throwable {
        Timber.e(throwable, "joining the GSS session failed")
        // The listener hears of the failure on the main thread, and the GSS client is then shut
        // down; a null message is reported as GSS error.
        mainHandler.post {
            hlCallDelegate?.onCallFailed(throwable.message ?: "GSS error")
            shutdownGssClient()
        }
        // The throwable is returned so that it can serve as an errback's result.
        return throwable
    }

    override fun gssSessionReady(
        sessionId: String, groupId: String, clientId: String, readyInfo: GssSessionReadyInfo,
        hand: String, revision: Int
    ): Boolean {
        this.readyInfo = readyInfo
        // A missing schema is taken as 0.
        sessionSchema = readyInfo.schema ?: 0
        // the state's revision; readyInfo's own is the chat messages'
        commandQueue = GssStateCommandQueue(this, revision)
        applySessionState(readyInfo.state)
        // clientId names this device's participant, whose entry in the new state becomes the local
        // participant.
        getParticipantFromId(clientId)?.let { updateLocalParticipant(it) }
        mainHandler.post {
            // A call that ended while this block was queued is not started.
            if (isCallFinished) return@post
            // From here on the camera state starts and stops publishing through
            // publishVideoObserver.
            cameraStateMachine.shouldBeSendingFramesThroughVideoService.observeForever(publishVideoObserver)
            videoReconnectController.connectToOpenTok()
            // If the join has already answered, the call is ready now; otherwise the join's answer
            // will make it ready.
            if (joinResponse != null) tellCallReady() else readyAwaitingJoin = true
        }
        return true
    }

    /** The session may be ready before the join's answer (and this call's id) is in: the call is ready once both are. */
    private var readyAwaitingJoin = false

    private fun tellCallReady() {
        // The flag is cleared first so that the join's posted block cannot tell the call a second
        // time.
        readyAwaitingJoin = false
        // a call stopped before it was ready (declined as it rang, hung up at once) is left, not opened
        if (HLClient.deferredObject?.isRejected == true) {
            leaveVideoSessionFromApp(CallEndReason.UNKNOWN)
            return
        }
        if (isCallFinished) return
        // The join's call id is preferred; until it comes, the session id from setSessionData
        // stands in.
        hlCallDelegate?.onCallReady(savedCallId ?: fallbackCallId, currentCall?.startInMiniView ?: false)
    }

    /** The call's id as its join gave it, also once the call has ended (the post-call screen's). */
    override fun getCallId(): String? = savedCallId ?: super.getCallId()

    override fun gssStateRefreshed(sessionId: String, groupId: String, sessionState: GssSessionState, revision: Int): Boolean {
        // A refreshed state restarts the command ordering at its revision before the state is
        // applied.
        commandQueue = GssStateCommandQueue(this, revision)
        applySessionState(sessionState)
        return true
    }

    override fun gssClientStateChanged(sessionId: String, clientId: String, streamId: String, command: GssStateCommand, revision: Int): Boolean {
        // The command is queued with its revision rather than applied at once; the queue was built
        // with this object as its handler.
        commandQueue.enqueueCommand(sessionId, clientId, streamId, command, revision)
        return true
    }

    override fun gssClientStateBatchChanged(
        sessionId: String, clientId: String, streamId: String, commands: ArrayList<GssStateCommand>, hand: String, revision: Int
    ): Boolean {
        commandQueue.enqueueBatch(sessionId, clientId, streamId, commands, hand, revision)
        return true
    }

    override fun gssHostChanged(sessionId: String, groupId: String, hostId: String): Boolean {
        // Kept until finishCall clears it.
        this.hostId = hostId
        return true
    }

    override fun gssSessionVideoEnded(sessionId: String, groupId: String, reason: String): Boolean {
        // Posted to the main thread, where finishCall then runs with REMOTE_HUNGUP.
        mainHandler.post { leaveVideoSessionFromApp(CallEndReason.REMOTE_HUNGUP) }
        return true
    }

    override fun gssScreenshotRequested(eventId: String, name: String, originId: String, organizerUserId: String, inAppAlert: Boolean): Boolean =
        screenCaptureManager.onScreenshotRequested(localParticipant.participantId, eventId, name, originId, inAppAlert)

    override fun gssScreenshotCaptured(eventId: String, name: String, originId: String, requestIdentifier: String,
                                       bytestreamId: String, bytestreamName: String): Boolean =
        screenCaptureManager.onScreenshotResponse(localParticipant.participantId, eventId, requestIdentifier, originId, bytestreamId, bytestreamName)

    override fun gssScreenshotCanceled(eventId: String, name: String, originId: String, requestIdentifier: String): Boolean =
        screenCaptureManager.onScreenshotCanceledEvent(localParticipant.participantId, eventId, requestIdentifier, originId)

    override fun gssAudioEnabled(eventId: String, name: String, participantId: String, originId: String): Boolean {
        // Only an enable for the local participant posts the event.
        if (participantId == localParticipant.participantId) {
            fireEvent(com.renvevex.lime.hlsdk.models.gss.events.AudioEnabedInCallCenterModeEvent(), false)
        }
        return true
    }

    override fun gssParticipantMuted(eventId: String, name: String, participantId: String, originId: String): Boolean {
        if (participantId == localParticipant.participantId) {
            // Only a mute of the local participant counts; setMicOn runs on the main thread, and
            // the event is posted right away.
            mainHandler.post { setMicOn(false) }
            fireEvent(com.renvevex.lime.hlsdk.models.gss.events.OnParticipantMutedEvent(), false)
        }
        return true
    }

    override fun gssParticipantRejected(eventId: String, name: String, originId: String,
                                        rejectedReason: com.renvevex.libballyhooj.gss.models.RejectedReason,
                                        receptionId: String?, receptionName: String?): Boolean {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent(originId, eventId, receptionId,
            rejectedReason, receptionId.orEmpty(), receptionName.orEmpty()), false)
        return true
    }

    override fun gssSessionAlertMessage(eventId: String, name: String, originId: String, message: Int): Boolean {
        // message is a string resource id. An unknown id, or no context, gives a null text.
        val text = context?.let { ctx ->
            runCatching { ctx.getString(message) }.getOrNull()
        }
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.GssSessionAlertEvent(text), false)
        return true
    }

    override fun gssStreamRequested(eventId: String, name: String, participantId: String, streamId: String): Boolean =
        telestrationCommunicator.onStreamEvent(eventId, name, participantId, streamId)

    override fun gssStreamClosed(eventId: String, name: String, participantId: String, streamId: String): Boolean =
        telestrationCommunicator.handleParticipantLeft(eventId, name, participantId, streamId)

    override fun gssStreamMessage(eventId: String, name: String, streamId: Int, arguments: Array<Any>, data: InputStream): Boolean =
        telestrationCommunicator.handleRelayData(streamId.toString(), name, 0, arguments, data)

    override fun handleStateChange(sessionId: String, clientId: String, streamId: String, command: GssStateCommand, revision: Int) {
        // Commands that arrive before any state exists are dropped.
        val state = sessionState ?: return
        // The command's listeners are this object plus the zoom, flashlight and captions
        // controllers.
        val listeners = GssStateChangedListeners(this, zoomingStateManager, flashlightStateManager, liveCaptionsStateManager)
        state.applyGssStateCommand(listeners,
            MetaDataStateCommand(localParticipant.participantId, sessionId, clientId, command, revision))
        // The ids passed as before are those after the command, so this step announces no joins or
        // leaves itself; onParticipantAdded and onParticipantDeleted do that.
        onSessionStateChanged(state, state.stateParticipants.keys.toSet())
    }

    override fun canProcessCommands(): Boolean = sessionState != null

    override fun handleInvalidState() {
        Timber.w("GSS state out of step; fetching it again")
        // The whole state is fetched again and applied, which diffs the participants and posts
        // GssStateRefreshedEvent.
        gssClient.getState(accessToken).addCallback { state: GssSessionState ->
            applySessionState(state)
            state
        }
    }

    // A null command sends nothing and resolves through runBlock.
    override fun updateState(command: GssStateCommand?): Deferred =
        if (command == null) runBlock { true } else gssClient.updateState(accessToken, command)

    fun updateBatchState(commands: List<GssStateCommand>): Deferred = gssClient.updateBatchState(accessToken, commands)

    private fun applySessionState(state: GssSessionState?) {
        // Participant ids are taken before the state is swapped, so the diff can find who joined
        // and who left.
        val before = sessionState?.stateParticipants?.keys?.toSet() ?: emptySet()
        sessionState = state
        // A null state clears sessionState but announces nothing.
        state?.let { onSessionStateChanged(it, before, true) }
    }

    /**
     * Pushes the new state into every observable value and controller, and announces joins and
     * leaves; a whole new state (not one command) is announced as refreshed.
     */
    private fun onSessionStateChanged(state: GssSessionState, participantsBefore: Set<String>, refreshed: Boolean = false) {
        // Everything runs on the main thread because LiveData's setValue needs it. The state is
        // captured, so a later swap does not change what this run applies.
        mainHandler.post {
            // The local participant is refreshed first because the role and mic values below read
            // it.
            getParticipantFromId(localParticipant.participantId)?.let { updateLocalParticipant(it) }
            mutableLocalRoleType.value = state.getLocalRoleType(localParticipant.participantId)
            // Photo mode is compared before it is set, so the freeze request below fires only on
            // entering freeze mode.
            if (mutablePhotoMode.value != state.photoMode) {
                mutablePhotoMode.value = state.photoMode
                // freeze mode asks the receiver's device to freeze its camera's picture (a no-op once frozen)
                if (state.photoMode == PhotoMode.PHOTO_MODE_FREEZE && isLocalReceiver())
                    fireEvent(com.renvevex.lime.hlsdk.models.gss.events.ShouldTakeFrozenImageEvent(), false)
            }
            mutableDocSharingMode.value = state.docSharingMode
            mutableDocSharingCurrentPageNumber.value = state.docSharingCurrentPage
            // A state without a call quality keeps the last value.
            state.callQuality?.let { mutableCallQuality.value = it }
            mutableTaskFieldType.value = state.taskFieldType
            mutableScreenSharingState.value = state.screenSharing
            mutableParticipantCount.value = state.stateParticipants.size
            mutableContentBeingShared.value = state.taskFieldType != TaskFieldType.NONE
            mutableMicMuted.value = !localParticipant.micOn
            // The mic controller gets the local participant's mic flag and then the whole state.
            micStateMachine.setMicStateOverride(localParticipant.micOn)
            micStateMachine.updateFromSessionState(state)
            zoomingStateManager.onGssSessionStateUpdated(state)
            flashlightStateManager.onGssSessionStateUpdated(state)
            liveCaptionsStateManager.onGssSessionStateUpdated(state)
            sessionCountdown.handleSessionStateUpdate(state)
            // The camera state recomputes last, after the mic and controllers have taken the new
            // state.
            cameraStateMachine.refreshAll()
            val now = state.stateParticipants
            // For example, with {a, b} before and {b, c} now, c is announced as added and a as
            // deleted, the latter as a participant built only from its id.
            now.keys.minus(participantsBefore).forEach { id -> now[id]?.let { fireEvent(ParticipantAddedEvent(it), true) } }
            participantsBefore.minus(now.keys).forEach { id ->
                fireEvent(ParticipantDeletedEvent(StateParticipant.Builder().build().also { it.participantId = id }), true)
            }
            // Only a whole new state, not a single command, posts the refreshed event with its
            // document sharing mode.
            if (refreshed) fireEvent(GssStateRefreshedEvent(state.docSharingMode), true)
        }
    }

    // ---------------------------------------------------------------------------------------- //
    // Changes the state commands made
    // ---------------------------------------------------------------------------------------- //

    override fun onTelestrationChanged(participantFrom: String, replaced: Boolean) {
        fireEvent(com.renvevex.lime.hlsdk.events.TelestrationCreatedEvent(), false)
    }

    override fun onTelestrationDeleted(participantFrom: String, id: String) {
        fireEvent(com.renvevex.lime.hlsdk.events.TelestrationDeletedEvent(), false)
    }

    override fun onTelestrationCleared(participantFrom: String) {
        fireEvent(com.renvevex.lime.hlsdk.events.TelestrationClearedEvent(), false)
    }

    // 2D and 3D clears are announced in the same way as a full clear.
    override fun onTelestration2dCleared(participantFrom: String) = onTelestrationCleared(participantFrom)

    override fun onTelestration3dCleared(participantFrom: String) = onTelestrationCleared(participantFrom)

    override fun onQkoCreated(participantFrom: String, id: String) {
        // The event tells listeners whether the overlay came from the local participant.
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.QkoCreatedEvent(participantFrom == localParticipant.participantId), false)
    }

    override fun onUsePhotoStateChanged(previousMode: PhotoMode) {
        val state = gssSessionState
        // The event carries the photo mode, the photo state and whether the local participant
        // started it.
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.PhotoResourceEvent(state.photoMode, state.usePhotoState,
            state.usePhotoInitiator == localParticipant.participantId), false)
    }

    override fun onRoleModeChanged(sameMode: Boolean) {
        // The camera state takes the local participant's role after each role change.
        cameraStateMachine.setRole(gssSessionState.getLocalRoleType(localParticipant.participantId))
    }

    override fun onFreezeChanged() {
        // Every device hears of the freeze; only the receiver is also asked to freeze its local
        // field.
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.CallDidFreezeTaskFieldEvent(this, isFrozen), false)
        if (isLocalReceiver()) fireEvent(com.renvevex.lime.hlsdk.models.gss.events.CallWantsToFreezeLocalFieldEvent(this, isFrozen), false)
    }

    override fun onPhotoLockAcquired(participantId: String, photoLockType: PhotoLockType) {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.PhotoLockAcquiredEvent(getParticipantFromId(participantId), photoLockType), false)
    }

    override fun onPhotoTransformMatrixChanged(participantId: String, matrix: FloatArray) {
        // The local participant's own changes are skipped, since its matrix already holds them;
        // other changes are applied on the main thread.
        if (participantId != localParticipant.participantId) mainHandler.post { photoTransformationMatrix = matrix }
    }

    override fun onPhotoArMetaDataChanged(participantId: String, photoArMetaData: PhotoArMetaData) {
        // This replaces whatever the local AR camera set, and stamps the time so that the AR model
        // pulls it again.
        arMetaData = ARMetaData.from(photoArMetaData)
        arMatrixUpdateTime = System.currentTimeMillis()
    }

    override fun onSessionArTrackingStatusChanged(participantId: String, status: SessionArTrackingStatus) {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.SessionArTrackingStatusChangedEvent(status), false)
    }

    override fun onSessionTelestrationModeChanged(participantId: String, mode: SessionTelestrationMode) {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.SessionTelestrationModeChangedEvent(mode), false)
    }

    override fun onTaskFieldChanged(taskFieldType: TaskFieldType) {
        // postValue is used because command callbacks may run off the main thread.
        mutableTaskFieldType.postValue(taskFieldType)
    }

    /**
     * Document sharing started, stopped or changed mode; previousMode is the mode before.
     */
    override fun onDocSharingChanged(participantId: String, previousMode: DocSharingMode) {
        Timber.d("onDocSharingChanged by %s from %s", participantId, previousMode)
        // Both values are read from the current state rather than from the callback's arguments.
        mutableDocSharingMode.postValue(gssSessionState.docSharingMode)
        mutableDocSharingCurrentPageNumber.postValue(gssSessionState.docSharingCurrentPage)
    }

    override fun onDocSharingModeChanged(participantId: String, previousMode: DocSharingMode) =
        onDocSharingChanged(participantId, previousMode)

    override fun onDocSharingPageChanged(participantId: String, page: Int) {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.DocSharingResourceReadyEvent(), false)
    }

    override fun onDocSharingParticipantPageShowingUpdated(participantId: String, showingParticipantId: String) {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent(), false)
    }

    override fun onDocSharingCurrentPageChanged(participantId: String, previousCurrentPage: Int) {
        mutableDocSharingCurrentPageNumber.postValue(gssSessionState.docSharingCurrentPage)
    }

    override fun onScreenSharingChanged(participantId: String, screenSharing: ScreenSharing) {
        mutableScreenSharingState.postValue(screenSharing)
        cameraStateMachine.setScreenSharing(screenSharing.isScreenSharing)
        // The camera and mic controllers both follow whether anyone is sharing a screen.
        micStateMachine.setScreenSharing(screenSharing.isScreenSharing)
    }

    override fun onFeaturesChanged(changedFeatures: List<Feature>) {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.FeaturesUpdatedEvent(gssSessionState.features, changedFeatures), false)
    }

    override fun onDisabledFeaturesChanged() {
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.DisabledFeaturesUpdatedEvent(gssSessionState.disabledFeatures), false)
    }

    override fun onCallQualityChanged(participantId: String, callQuality: HLCallQuality) {
        // A remote participant falling back to AUDIO_PLUS also marks audio plus as used.
        if (callQuality.status == HLCallQuality.Status.AUDIO_PLUS) audioPlusHasBeenUsed = true
        mutableCallQuality.postValue(callQuality)
    }

    override fun onParticipantAdded(participant: StateParticipant) {
        fireEvent(ParticipantAddedEvent(participant), false)
    }

    override fun onParticipantDeleted(participant: StateParticipant) {
        fireEvent(ParticipantDeletedEvent(participant), false)
    }

    private fun onParticipantChanged(participantId: String) {
        // When the change is to the local participant, its cached copy is refreshed from the state
        // before the event.
        if (participantId == localParticipant.participantId) {
            getParticipantFromId(participantId)?.let { updateLocalParticipant(it) }
        }
        fireEvent(com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent(), false)
    }

    override fun onParticipantStatusChanged(participantId: String, status: String) = onParticipantChanged(participantId)

    override fun onParticipantCameraOnOffChanged(participantId: String, cameraOn: Boolean) {
        onParticipantChanged(participantId)
        // Only a change to the local participant moves the camera menu button; the event tells
        // whether the change was local.
        if (participantId == localParticipant.participantId) cameraStateMachine.setCameraMenuButtonOn(cameraOn)
        fireEvent(com.renvevex.lime.hlsdk.models.renderer.events.CameraOnOffEvent(participantId == localParticipant.participantId, cameraOn), false)
    }

    override fun onParticipantMirrorXChanged(participantId: String, mirrorX: Boolean) {
        fireEvent(com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorXEvent(participantId, mirrorX), false)
    }

    override fun onParticipantMirrorYChanged(participantId: String, mirrorY: Boolean) {
        fireEvent(com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorYEvent(participantId, mirrorY), false)
    }

    override fun onParticipantStreamIdChanged(participantId: String, streamId: String) = onParticipantChanged(participantId)

    override fun onParticipantVideoProfileChanged(participantId: String, videoProfile: Int) = onParticipantChanged(participantId)

    override fun onParticipantViewWindowChanged(participantId: String, viewWindow: FloatArray) = onParticipantChanged(participantId)

    override fun onParticipantCameraTypeChanged(participantId: String, cameraType: CameraType) = onParticipantChanged(participantId)

    override fun onParticipantArCapableChanged(participantId: String, arCapable: Boolean) = onParticipantChanged(participantId)

    override fun onParticipantVideoEffectChanged(participantId: String, videoEffect: Int) {
        onParticipantChanged(participantId)
        fireEvent(com.renvevex.lime.hlsdk.models.renderer.events.ParticipantVideoEffectEvent(participantId, videoEffect), false)
    }

    override fun onParticipantVideoEstablishedTimeChanged(participantId: String, videoEstablishedTime: Int) = onParticipantChanged(participantId)

    override fun onParticipantMicOnChanged(participantId: String, micOn: Boolean) {
        if (participantId == localParticipant.participantId) {
            // Only the local participant's mic drives the shown mute state; turning it off also
            // posts the muted event.
            mutableMicMuted.postValue(!micOn)
            if (!micOn) fireEvent(com.renvevex.lime.hlsdk.models.gss.events.OnParticipantMutedEvent(), false)
        }
        onParticipantChanged(participantId)
    }

    override fun onParticipantIsCoHostChanged(participantId: String, coHost: Boolean) = onParticipantChanged(participantId)

    override fun onParticipantJoinedAtChanged(participantId: String, joinedAt: Double) = onParticipantChanged(participantId)

    override fun onParticipantAvatarUrlChanged(participantId: String, avatarUrl: String) = onParticipantChanged(participantId)

    override fun onParticipantTitleChanged(participantId: String, title: String) = onParticipantChanged(participantId)

    /**
     * Posts the event; with onCorrectThread false it is posted from the main thread.
     */
    fun fireEvent(event: Any, onCorrectThread: Boolean) {
        // With onCorrectThread true, or when already on the main looper, the event is posted at
        // once from the current thread; any other thread hands it to the main handler.
        if (onCorrectThread || Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(event)
        } else {
            mainHandler.post { EventBus.getDefault().post(event) }
        }
    }

    /**
     * The user hung up in the call screen.
     */
    fun leaveVideoSessionFromInCallActivity(reason: CallEndReason, manualDisconnect: Boolean) {
        Timber.d("leaveVideoSessionFromInCallActivity %s manual=%s", reason, manualDisconnect)
        // Only a manual hang-up with an active client tells the server that the participant ended
        // the call; in every case the call is then finished locally.
        if (manualDisconnect && isActive()) gssClient.participantEndCall(accessToken)
        finishCall(reason)
    }

    /**
     * The app ended the call (another call, a decline, the remote side).
     */
    fun leaveVideoSessionFromApp(reason: CallEndReason) {
        finishCall(reason)
    }

    private fun finishCall(reason: CallEndReason) {
        // A second call, including one nested inside the teardown, returns at once.
        if (isCallFinished) return
        isCallFinished = true
        // Video goes first: the ready flag drops, reconnects stop, and the OpenTok session is
        // ended, disconnected and dropped.
        mutableVideoSessionReady.value = false
        videoReconnectController.stopReconnectTimer()
        videoStreamService?.endSession()
        videoStreamService?.disconnect()
        videoStreamService = null
        if (isActive()) {
            // The GSS session is left while the client is still active, before it is shut down
            // below.
            leaveSession()
        }
        sessionCountdown.cancelTimers()
        // The countdown timers stop and the in-call screen's view models are cleared.
        viewModelStore.clear()
        // The listener is read before teardown and told last, after the state, chats, local
        // participant, host and bitmap are cleared.
        val listener = hlCallDelegate
        shutdownGssClient()
        sessionState = null
        chatState.value = ChatState()
        localParticipantValue = null
        hostId = null
        giveHelpBitmap = null
        listener?.onCallEnded(CallFinishedEvent(reason))
    }
}
