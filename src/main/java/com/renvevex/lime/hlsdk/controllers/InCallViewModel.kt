/*
 * Backs the in-call screen. It turns the shared call state held by HLGssVideoManager, EventBus
 * events and several flows into LiveData UI states for the view, and passes user actions back to
 * that manager. LiveData sources are watched by observeForever observers that the second init
 * block registers and onCleared removes, while flows are collected in viewModelScope. Most
 * callbacks end by rebuilding one or more bar states through the state processors. Toasts, dialogs
 * and notifications are one-shot LiveData values that the view must reset through the matching
 * Consumed, Shown or Dismissed method, and most notifications go through a FIFO queue that
 * publishes them one at a time.
 */
package com.renvevex.lime.hlsdk.controllers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.libballyhooj.gss.models.Organizer
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.libballyhooj.gss.models.state.Feature
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.libballyhooj.gss.models.state.ScreenSharing
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.controllers.state.AudioPlusSourceSelectionStateProcessor
import com.renvevex.lime.hlsdk.controllers.state.OnScreenStateProcessor
import com.renvevex.lime.hlsdk.controllers.state.PrimaryBarStateProcessor
import com.renvevex.lime.hlsdk.controllers.state.SecondaryBarStateProcessor
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.core.android_util.ExtensionUtils
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.events.AnalyticsEvent
import com.renvevex.lime.hlsdk.events.KnowledgeShareEvent
import com.renvevex.lime.hlsdk.events.KnowledgeType
import com.renvevex.lime.hlsdk.events.QuickKnowledgeSelectedEvent
import com.renvevex.lime.hlsdk.events.TelestrationClearedEvent
import com.renvevex.lime.hlsdk.events.TelestrationCreatedEvent
import com.renvevex.lime.hlsdk.events.TelestrationDeletedEvent
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.hlsdk.misc.TickEmitter
import com.renvevex.lime.hlsdk.models.galdr.events.UserPermissionsUpdatedEvent
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.GssSession
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.ParticipantStreamItem
import com.renvevex.lime.hlsdk.models.gss.ResourceTransmissionState
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioDeviceHolder
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport
import com.renvevex.lime.hlsdk.models.gss.av.captions.LiveCaption
import com.renvevex.lime.hlsdk.models.gss.events.AudioEnabedInCallCenterModeEvent
import com.renvevex.lime.hlsdk.models.gss.events.CaptureModeScreenshotRequestedEvent
import com.renvevex.lime.hlsdk.models.gss.events.FeaturesUpdatedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent
import com.renvevex.lime.hlsdk.models.gss.events.QkoCreatedEvent
import com.renvevex.lime.hlsdk.models.renderer.events.CameraOnOffEvent
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawable
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.incallnotification.DismissType
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationKillEvent
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Injected with a Context used for string lookups and URI access, plus a PictureWorker and a
 * LocalFileCache that only the quick knowledge overlay import uses.
 */
class InCallViewModel @Inject constructor(
	@SuppressLint("StaticFieldLeak") private val context: Context,
	@SdkScope private val pictureWorker: PictureWorker,
	@SdkScope private val localFileCache: LocalFileCache
) : ViewModel() {

	/**
	 * Set by setGestureRouter. While it is null, the telestration tool and color fall back to PEN
	 * and RED.
	 */
	private var gestureRouter: PhotoTouchController? = null
	/**
	 * Set by onMergeConfirmed when it requests a role change to HELPER. The role observer consumes
	 * it once HELPER is assigned, turns the camera on and clears it.
	 */
	private var postponedMergingForHelper: Boolean = false
	/**
	 * Previous call quality status, read by the R720P/R480P branch to detect leaving AUDIO_PLUS.
	 * It starts at UNKNOWN, so the first video status only emits the CALL_QUALITY_KNOWN kill
	 * event.
	 */
	private var oldCallQuality = HLCallQuality.Status.UNKNOWN
	/**
	 * Last role seen by the role observer. It starts at FACE_TO_FACE, so the first emission resets
	 * camera zoom only when it carries a different role.
	 */
	private var oldRoleType = RoleType.FACE_TO_FACE
	/**
	 * Pending notifications in arrival order. addNotificationEvent appends to it, and
	 * processNotificationQueue moves the head into _notificationEventLiveData whenever that slot
	 * is null.
	 */
	private val notificationQueue = ArrayDeque<NotificationEvent>()
	/**
	 * Active secondary bar menu, read by updateSecondaryActionBar and updateTelestrationMenu.
	 * After assigning it, call one of those so the bar reflects the change.
	 */
	var optionSelectedMenu: MenuSelectedOption = MenuSelectedOption.TELESTRATION_TOOL
	/**
	 * Last page number uploaded for each document, keyed by pdfUri, so that documentUploadPage can
	 * skip sending the page that was just sent.
	 */
	private val lastSentPageForDocument = hashMapOf<Uri, Int>()
	/**
	 * This internal mutable backing field, like the two after it, is fed by a flow collected in
	 * the first init block. The view only sees the read-only LiveData beside it.
	 */
	internal val _unseenChatCount = MutableLiveData(0)
	val unseenChatCount: LiveData<Int> = _unseenChatCount

	internal val _unseenAiChatCount = MutableLiveData(0)
	val unseenAiChatCount: LiveData<Int> = _unseenAiChatCount

	internal val _aiChatEnabled = MutableLiveData(false)
	val aiChatEnabled: LiveData<Boolean> = _aiChatEnabled

	/**
	 * Set by moveRecordingButtonPosition and cleared by resetRecordingButtonPosition. The public
	 * property exposes the same mutable instance.
	 */
	private val _shouldMoveRecordButton = MutableLiveData(false)
	val shouldMoveRecordButton: MutableLiveData<Boolean> = _shouldMoveRecordButton
	var lastPhotoMode = PhotoMode.PHOTO_MODE_OFF

	/**
	 * Raised only when the server switches the call to AUDIO_PLUS and the local participant is a
	 * co-host. disabledUnstableNetworkDialog lowers it.
	 */
	private val _shouldShowAudioPlusDialog = MutableLiveData(false)
	val shouldShowAudioPlusDialog: LiveData<Boolean> = _shouldShowAudioPlusDialog

	/**
	 * Id of the participant last announced as sharing live video. onCameraOnOffEvent compares
	 * against it so that the same sharer is not announced twice in a row.
	 */
	private var oldFeedSharingParticipantId: String = ""

	/**
	 * Key for lastSentPageForDocument. Pages uploaded before the view sets it are tracked under
	 * Uri.EMPTY.
	 */
	var pdfUri: Uri = Uri.EMPTY
	var pdfPassword: String = ""

	/**
	 * Set by onKnowledgeSelected for PDF knowledge and cleared by onSharingDocumentConsumed. The
	 * photo field below works the same way for IMAGE knowledge.
	 */
	private val _shareKnowledgeDocument = MutableLiveData<Uri?>()
	val shareKnowledgeDocument: LiveData<Uri?> = _shareKnowledgeDocument

	private val _shareKnowledgePhoto = MutableLiveData<Uri?>()
	val shareKnowledgePhoto: LiveData<Uri?> = _shareKnowledgePhoto

	/**
	 * Starts at 5 and is overwritten from HLGssVideoManager.networkBarsNumber on every tick of
	 * tickHandler.
	 */
	internal val _networkBarsNumber = MutableLiveData(5)
	val networkBarsNumber: LiveData<Int> = _networkBarsNumber

	/**
	 * Set by the AudioDeviceHolder EventBus handler. The view calls onBluetoothSwitchErrorConsumed
	 * after showing the error so that re-observing does not show it again.
	 */
	private val _showBluetoothSwitchError = MutableLiveData(false)
	val showBluetoothSwitchError: LiveData<Boolean> = _showBluetoothSwitchError
	fun onBluetoothSwitchErrorConsumed() {
		_showBluetoothSwitchError.value = false
	}
	/**
	 * Posted by enableAudio when the mic state machine is not ready after audio was enabled. The
	 * view resets it with onAskMicPermissionConsumed.
	 */
	private val _askMicPermission = MutableLiveData(false)
	val askMicPermission: LiveData<Boolean> = _askMicPermission
	fun onAskMicPermissionConsumed() {
		_askMicPermission.value = false
	}

	/**
	 * Holds a string resource id for a toast. The view resets it to null with onToastMessageShown.
	 */
	private val _showToastMessage = MutableLiveData<Int?>(null)
	val showToastMessage: LiveData<Int?> = _showToastMessage

	/**
	 * Set to count == 1 by participantCountObserver. onWaitingAloneDialogDismissed clears it until
	 * the count changes again.
	 */
	private val _showWaitingAloneDialog = MutableLiveData<Boolean>()

	/**
	 * Source of the periodic network-bars refresh. Its ticks are collected in viewModelScope, so
	 * the collection stops when the ViewModel is cleared.
	 */
	private val tickHandler = TickEmitter(viewModelScope)

	/**
	 * Only micOrCamPermissionsChanged updates this flag and the mic flag below. Both start as true
	 * until the view reports otherwise.
	 */
	var camPermissionsGranted: Boolean = true
		private set
	var micPermissionsGranted: Boolean = true
		private set

	/**
	 * Recomputes the share-my-camera button, completes a postponed merge, resets zoom on a real
	 * role change and rebuilds all four UI states. Every one of them depends on the role.
	 */
	private val localRoleTypeObserver = Observer<RoleType> { newlyAssignedRoleType ->

		_onScreenUiState.value?.let { onScreenState ->
			_onScreenUiState.value = onScreenState.copy(
				isShareMyCameraShown = shouldShowShareMyCameraButton(),
			)

			// A merge confirmed while not HELPER completes here once HELPER arrives. Clearing the
			// flag stops later HELPER emissions from turning the camera on again.
			if (newlyAssignedRoleType == RoleType.HELPER && postponedMergingForHelper) {
				HLGssVideoManager.userWantsCameraOn()
				HLGssVideoManager.cameraStateMachine.resetHelperState()
				postponedMergingForHelper = false
			}
		}

		// Zoom is reset only when the role actually changes, not when the same role is emitted
		// again.
		if (oldRoleType != newlyAssignedRoleType) {
			oldRoleType = newlyAssignedRoleType
			resetCameraZoom()
		}

		updatePrimaryActionBar()
		updateSecondaryActionBar()
		updateScreenButtons()
		updateAudioPlusSourceSelectionUiState()
	}

	/**
	 * The emitted flag is ignored. The call quality button and the audio plus selector are
	 * recomputed from the manager's current state.
	 */
	private val isContentBeingSharedObserver = Observer<Boolean> { _ ->
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isOnScreenCallQualityButtonShown = shouldShowOnScreenCallQualityButton(),
			)
		}
		updateAudioPlusSourceSelectionUiState()
	}

	/**
	 * For viewers, page changes from the session rewrite the page text using docSharingTotalPages
	 * as read at that moment. A presenter's text is set instead through updateDocSharingPageNumber
	 * or the mode observer. A missing mode falls back to DOC_SHARING_OFF, which gives null text.
	 */
	private val docSharingPageCountObserver = Observer<Int> { pageNumber ->
		val docSharingMode = docSharingMode.value ?: DocSharingMode.DOC_SHARING_OFF

		val isCurrentUserDocSharingPresenter = isCurrentUserDocSharingPresenter()
		if (!isCurrentUserDocSharingPresenter) {
			updateDocSharingControls(
				docSharingMode,
				isCurrentUserDocSharingPresenter, pageNumber, docSharingTotalPages
			)
		}
	}

	/**
	 * Maps each call quality change to notifications and kill events, then refreshes the buttons
	 * and bars that depend on quality.
	 */
	private val callQualityObserver = Observer<HLCallQuality> { hlCallQuality ->
		when (hlCallQuality.status) {
			// UNKNOWN queues a permanent checking notification. It stays until a later status
			// emits the CALL_QUALITY_KNOWN kill event.
			HLCallQuality.Status.UNKNOWN -> {
				addNotificationEvent(
					NotificationEvent(
						resourceId = R.string.CHECKING_NETWORK_QUALITY,
						notificationColorType = NotificationType.INFO,
						notificationDismissType = DismissType.PERMANENT,
						notificationKillEvent = NotificationKillEvent.CALL_QUALITY_KNOWN,
					)
				)
			}
			// Entering AUDIO_PLUS first dismisses the checking notification. An empty updatedBy
			// marks a switch made by the server: it is reported to analytics and gets the
			// unstable-network text. A switch chosen by a user gets the plain audio-only text.
			HLCallQuality.Status.AUDIO_PLUS -> {
				_notificationKillEventLiveData.value = NotificationKillEvent.CALL_QUALITY_KNOWN
				if (hlCallQuality.updatedBy.isEmpty()) { //By the server
					EventBus.getDefault()
						.post(AnalyticsEvent("call_quality_by_server_audio_plus", "server"))
					addNotificationEvent(
						NotificationEvent(
							resourceId = R.string.unstable_network_audio_only,
							notificationColorType = NotificationType.INFO,
							notificationDismissType = DismissType.PERMANENT,
							notificationKillEvent = NotificationKillEvent.EXITED_AUDIO_PLUS_MODE
						)
					)
					// Only co-hosts get the unstable network dialog.
					if (localParticipant.isCoHost) {
						_shouldShowAudioPlusDialog.value = true
					}
				} else {
					addNotificationEvent(
						NotificationEvent(
							resourceId = R.string.AUDIO_ONLY,
							notificationColorType = NotificationType.INFO,
							notificationDismissType = DismissType.PERMANENT,
							notificationKillEvent = NotificationKillEvent.EXITED_AUDIO_PLUS_MODE
						)
					)
				}
			}
			// Video statuses dismiss the checking notification. When the previous status was
			// AUDIO_PLUS they also emit EXITED_AUDIO_PLUS_MODE, the kill event attached to both
			// audio-only notifications. Example: AUDIO_PLUS followed by R480P sets
			// CALL_QUALITY_KNOWN and then EXITED_AUDIO_PLUS_MODE.
			HLCallQuality.Status.R720P, HLCallQuality.Status.R480P -> {
				if (hlCallQuality.updatedBy.isEmpty()) { //By the server
					EventBus.getDefault()
						.post(AnalyticsEvent("call_quality_by_server_video", "server"))
				}
				_notificationKillEventLiveData.value = NotificationKillEvent.CALL_QUALITY_KNOWN
				if (oldCallQuality == HLCallQuality.Status.AUDIO_PLUS) _notificationKillEventLiveData.value =
					NotificationKillEvent.EXITED_AUDIO_PLUS_MODE
			}
			else -> Unit
		}

		// Stored after the when block so that the video branch still compares against the previous
		// status.
		oldCallQuality = hlCallQuality.status

		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isOnScreenCallQualityButtonShown = shouldShowOnScreenCallQualityButton(),
				isClearSharedContentButtonShown = shouldShowReturnButtonOnGHoP(),
				isShareMyCameraShown = shouldShowShareMyCameraButton(),
			)
		}
		updateAudioPlusSourceSelectionUiState()
		updateSecondaryActionBar()
	}

	/**
	 * A task field change can alter the screen buttons, the secondary bar and whether the
	 * back-to-live-video button shows.
	 */
	private val taskFieldTypeObserver = Observer<TaskFieldType> { taskFieldType ->
		updateScreenButtons()
		updateSecondaryActionBar()
		updateBackToLiveVideoButtonState(taskFieldType)
	}

	private val screenShareStateObserver = Observer<ScreenSharing> { screenSharingState ->
		//Self
		if (HLGssVideoManager.localParticipant.participantId == screenSharingState.presenter) {
			_isSelfScreenSharing.value = screenSharingState.isScreenSharing
		}

		// Every state change, whether start or stop, queues a notification naming the presenter,
		// provided that participant can be found.
		showScreenSharingNotification(screenSharingState)
		// Leave merge mode while a screen is being shared
		if (screenSharingState.isScreenSharing) {
			// The merge state is read from the last published primary bar state, not from the
			// camera state machine.
			val state = primaryActionBarUiState.value
			if (state?.mergeButtonUiState?.isOn == true) {
				HLGssVideoManager.cameraStateMachine.stopCameraOnLive()
			}
		}
	}

	private val _isSelfScreenSharing = MutableLiveData(false)
	val isSelfScreenSharing: LiveData<Boolean> = _isSelfScreenSharing

	/**
	 * The view shows the current event and then calls onNotificationShown, which clears this slot
	 * and publishes the next queued event.
	 */
	private val _notificationEventLiveData = MutableLiveData<NotificationEvent?>(null)
	val notificationEventLiveData: MutableLiveData<NotificationEvent?> = _notificationEventLiveData

	/**
	 * Carries a kill event that tells the view to dismiss the notifications registered with it.
	 * The view resets it with onNotificationKillEventHandled.
	 */
	private val _notificationKillEventLiveData = MutableLiveData<NotificationKillEvent?>(null)
	val notificationKillEventLiveData: MutableLiveData<NotificationKillEvent?> = _notificationKillEventLiveData

	/**
	 * The initial state hides every on-screen control. The observers registered in the second init
	 * block fill it in as their sources emit.
	 */
	private val _onScreenUiState = MutableLiveData(
		InCallOnScreenUiState(
			isOnScreenCallQualityButtonShown = false,
			isClearSharedContentButtonShown = false,
			isTelestrationMenuShown = false,
			isShareMyCameraShown = false,
			isBackToLiveVideoShown = false,
			docSharingControls = DocSharingControls(
				isShown = false,
				isNavigationModeButtonShown = false,
				isMarkupModeButtonShown = false,
				docSharingPageNumberText = null,
				isPdfViewShown = false,
			),
			recButtonState = RecordingButtonUiState(
				isShown = false,
				isEnabled = false,
				isOn = false
			)
		),
	)
	val onScreenUiState: LiveData<InCallOnScreenUiState> = _onScreenUiState

	private val _audioPlusSourceSelectionUiState =
		MutableLiveData(AudioPlusSourceSelectionStateProcessor.blankState())

	private val _primaryActionBarUiState = MutableLiveData(PrimaryBarStateProcessor.blankState())
	val primaryActionBarUiState: LiveData<PrimaryBarStateProcessor.PrimaryActionBarUiState> =
		_primaryActionBarUiState

	private val _secondaryActionBarUiState = MutableLiveData(SecondaryBarStateProcessor.blankState())
	val secondaryActionBarUiState: LiveData<SecondaryBarStateProcessor.SecondaryActionBarUiState> =
		_secondaryActionBarUiState

	/**
	 * The previous value of this state is passed back into OnScreenStateProcessor on every update,
	 * so each new state can depend on the current one.
	 */
	private val _screenButtonsUiState = MutableLiveData(OnScreenStateProcessor.OnScreenUiState())
	val screenButtonsUiState: LiveData<OnScreenStateProcessor.OnScreenUiState> = _screenButtonsUiState

	val audioPlusSourceSelectionUiState: LiveData<AudioPlusSourceSelectionStateProcessor.AudioPlusSourceSelectionUiState> =
		_audioPlusSourceSelectionUiState

	val shouldShowMergerDialogLiveData: LiveData<Boolean> =
		HLGssVideoManager.cameraStateMachine.shouldShowMergerDialog

	/**
	 * Uid of a quick knowledge overlay that has become available. notifyOnQkoInitialized posts it
	 * and onQkoAddedConsumed clears it.
	 */
	internal val _qkoAddedUid = MutableLiveData<String?>()
	val qkoAddedUid: LiveData<String?> = _qkoAddedUid

	/**
	 * Raised by the photo transformation matrix EventBus event. The view resets it with
	 * onPhotoTransformationMatrixUpdateConsumed.
	 */
	private val _photoMatrixUpdated = MutableLiveData(false)
	val photoMatrixUpdated: LiveData<Boolean> = _photoMatrixUpdated

	private val _renderablesUpdated = MutableLiveData(false)
	val renderablesUpdated: LiveData<Boolean> = _renderablesUpdated

	val callCaptions: LiveData<List<LiveCaption>> = HLGssVideoManager.liveCaptionsStateManager.captions

	internal val _micAudioLevel = MutableLiveData(0.0f)
	val micAudioLevel: LiveData<Float> = _micAudioLevel

	/**
	 * Raised by the call-center audio enabled event and reset by onShowAudioEnabledDialogConsumed.
	 */
	private val _showAudioEnabledDialog = MutableLiveData(false)
	val showAudioEnabledDialog: LiveData<Boolean> = _showAudioEnabledDialog

	fun onShowAudioEnabledDialogConsumed() {
		_showAudioEnabledDialog.value = false
	}

	/**
	 * Runs in declaration order, after the fields above. It registers with EventBus and mirrors
	 * manager flows into LiveData for as long as viewModelScope lives.
	 */
	init {
		registerEventBus()

		viewModelScope.launch {
			// The network bar count is polled on each tick rather than observed.
			tickHandler.ticks.collect {
				_networkBarsNumber.value = HLGssVideoManager.networkBarsNumber
			}
		}

		viewModelScope.launch {
			HLGssVideoManager.publicChatUnseenMessageCount.collect { _unseenChatCount.value = it }
		}

		viewModelScope.launch {
			HLGssVideoManager.aiChatUnseenMessageCount.collect { _unseenAiChatCount.value = it }
		}

		viewModelScope.launch {
			HLGssVideoManager.aiChatEnabled.collect { _aiChatEnabled.value = it }
		}

		viewModelScope.launch {
			HLGssVideoManager.micAudioLevel.collect { _micAudioLevel.value = it }
		}

		viewModelScope.launch {
			// Any change of the mic input flag rebuilds the primary bar.
			HLGssVideoManager.micStateMachine.inputEnabledFlow.collect { updatePrimaryActionBar() }
		}
	}

	/**
	 * Recomputes every document-sharing control from the new mode, reusing the page numbers
	 * already stored in the controls. Entering NAVIGATION_MODE also schedules a prompt.
	 */
	private val docSharingModeObserver = Observer<DocSharingMode> { docSharingMode ->
		val isCurrentUserDocSharingPresenter = isCurrentUserDocSharingPresenter()
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isClearSharedContentButtonShown = shouldShowReturnButtonOnGHoP(),
				docSharingControls = it.docSharingControls.copy(
					isShown = isDocSharing(),
					isNavigationModeButtonShown = shouldShowNavigationReturnButton(
						docSharingMode,
						isCurrentUserDocSharingPresenter
					),
					isMarkupModeButtonShown = shouldShowMarkupButton(
						docSharingMode,
						isCurrentUserDocSharingPresenter
					),
					isPdfViewShown = shouldShowPdfView(
						docSharingMode,
						isCurrentUserDocSharingPresenter
					),
					docSharingPageNumberText = getDocSharingText(
						docSharingMode,
						isCurrentUserDocSharingPresenter,
						it.docSharingControls.currentPage,
						it.docSharingControls.totalPage,
					),
				)
			)
		}
		// The check delayed by 5000 ms reads the mode and the presenter again. The share prompt is
		// therefore queued only if this user is still the presenter in NAVIGATION_MODE five
		// seconds later.
		if (docSharingMode == DocSharingMode.NAVIGATION_MODE) {
			Handler(Looper.getMainLooper()).postDelayed({
				if (this@InCallViewModel.docSharingMode.value == DocSharingMode.NAVIGATION_MODE &&
					isCurrentUserDocSharingPresenter()
				) {
					addNotificationEvent(
						NotificationEvent(
							resourceId = R.string.SHARE_BUTTON_TO_SHARE_DOCUMENT,
							notificationColorType = NotificationType.PROMPT
						)
					)
				}
			}, 5000)
		}
	}

	/**
	 * FREEZE queues an info notification and GHOP queues a drawing prompt. Every mode refreshes
	 * the return button, the screen buttons and the audio plus selector.
	 */
	private val photoModeObserver = Observer<PhotoMode> { photoMode ->
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isClearSharedContentButtonShown = shouldShowReturnButtonOnGHoP(),
			)
		}

		when (photoMode) {
			PhotoMode.PHOTO_MODE_FREEZE -> {
				addNotificationEvent(
					NotificationEvent(
						resourceId = R.string.imageFrozenHeader,
						notificationColorType = NotificationType.INFO
					)
				)
			}
			PhotoMode.PHOTO_MODE_GHOP -> {
				addNotificationEvent(
					NotificationEvent(
						resourceId = R.string.YOU_CAN_DRAW_PHOTO_MODE,
						notificationColorType = NotificationType.PROMPT
					)
				)
				// In GHOP, a rotate hint is added when the shared image's orientation differs from
				// the current one. A view window wider than it is tall asks for portrait;
				// otherwise it asks for landscape. Example: a 1600x900 image has a ratio of 1.78,
				// so the hint appears when the current ratio is at most 1.
				val bitmap = giveHelpBitmap
				if (bitmap != null && shouldRotateDevice(bitmap.width.toFloat() / bitmap.height)) {
					val id = if (localParticipant.viewWindow[0] > localParticipant.viewWindow[1])
						R.string.rotate_device_to_portrait_message
					else
						R.string.rotate_device_to_landscape_message
					addNotificationEvent(
						NotificationEvent(
							resourceId = id,
							notificationColorType = NotificationType.INFO
						)
					)
				}
			}
			else -> Unit
		}

		updateScreenButtons()
		updateAudioPlusSourceSelectionUiState()
	}

	/**
	 * Changes of the mic's secondary-enabled flag only affect the primary bar.
	 */
	private val shouldShowMicControl = Observer<Boolean> {
		updatePrimaryActionBar()
	}

	/**
	 * Mute changes reach all three bar states because each one shows mic controls.
	 */
	private val isMicMutedObserver = Observer<Boolean> {
		updatePrimaryActionBar()
		updateSecondaryActionBar()
		updateScreenButtons()
	}

	private val isCameraOnObserver = Observer<Boolean> {
		updatePrimaryActionBar()
		updateScreenButtons()
	}

	/**
	 * A count of exactly 1 opens the waiting-alone dialog, and any other count closes it.
	 */
	private val participantCountObserver = Observer<Int> {
		_showWaitingAloneDialog.value = it == 1
	}

	/**
	 * This block must stay below the observer properties. Property initializers and init blocks
	 * run from top to bottom, so an earlier block would register observers that are still null.
	 * observeForever delivers any current value at once, so each observer also runs here when its
	 * source already holds data.
	 */
	init {
		docSharingMode.observeForever(docSharingModeObserver)
		photoMode.observeForever(photoModeObserver)
		callQuality.observeForever(callQualityObserver)
		localRoleType.observeForever(localRoleTypeObserver)
		HLGssVideoManager.isContentBeingShared().observeForever(isContentBeingSharedObserver)
		HLGssVideoManager.micStateMachine.secondaryEnabledLiveData.observeForever(shouldShowMicControl)
		HLGssVideoManager.isMicMuted().observeForever(isMicMutedObserver)
		HLGssVideoManager.getIsCameraOn().observeForever(isCameraOnObserver)
		HLGssVideoManager.docSharingCurrentPageNumber.observeForever(docSharingPageCountObserver)
		HLGssVideoManager.taskFieldTypeLiveData.observeForever(taskFieldTypeObserver)
		HLGssVideoManager.screenSharingState.observeForever(screenShareStateObserver)
		HLGssVideoManager.participantCount.observeForever(participantCountObserver)

		viewModelScope.launch {
			// Changes in zoom state, caption toggling and video session readiness each rebuild the
			// screen buttons. Readiness also rebuilds the primary bar.
			HLGssVideoManager.zoomingStateManager.zoomState.collect { updateScreenButtons() }
		}

		viewModelScope.launch {
			HLGssVideoManager.liveCaptionsStateManager.captionsEnabled.collect { updateScreenButtons() }
		}

		viewModelScope.launch {
			HLGssVideoManager.videoSessionReady.collect {
				updatePrimaryActionBar()
				updateScreenButtons()
			}
		}
	}

	/**
	 * The check prevents a second registration, which EventBus rejects by throwing.
	 */
	private fun registerEventBus() {
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this)
	}

	// Refresh the audio plus source selection UI; 'show' opens or closes it when given
	private fun updateAudioPlusSourceSelectionUiState(show: Boolean? = null) {
		_audioPlusSourceSelectionUiState.value = AudioPlusSourceSelectionStateProcessor.processState(
			HLGssVideoManager.gssSessionState, localParticipant, HLGssVideoManager.cameraStateMachine,
			HLGssVideoManager.isContentBeingSharedValue(), show,)
	}

	// Change primary action bar state depending on the screen state
	internal fun updatePrimaryActionBar() {
		// The fifth argument is always null here. The connection flag is false whenever there is
		// no video stream service.
		_primaryActionBarUiState.value = PrimaryBarStateProcessor.processState(
			HLGssVideoManager.gssSessionState, localParticipant, HLGssVideoManager.cameraStateMachine,
			HLGssVideoManager.micStateMachine,
			null,
			HLGssVideoManager.videoStreamService?.isConnected() ?: false,
		)
	}

	// Change screen buttons state depending on the screen state
	internal fun updateScreenButtons() {
		_screenButtonsUiState.value =
			OnScreenStateProcessor.processState(HLGssVideoManager.gssSessionState, localParticipant,
				HLGssVideoManager.cameraStateMachine,
				_screenButtonsUiState.value, HLGssVideoManager.zoomingStateManager.zoomState.value)
	}

	/**
	 * Rebuilds the secondary bar from the telestration tool and color, whether QKO is available,
	 * whether this participant owns one, and optionSelectedMenu. The last flag is true only while
	 * the gesture router is pan-zooming a shared document outside NAVIGATION_MODE.
	 */
	private fun updateSecondaryActionBar() {
		_secondaryActionBarUiState.value = SecondaryBarStateProcessor.processState(
			HLGssVideoManager.gssSessionState,
			localParticipant,
			getTelestrationTool(),
			getTelestrationColor(),
			null,
			isQKOEnabled(),
			hasLocalQKO(),
			optionSelectedMenu,
			gestureRouter?.isPanZooming() == true && docSharingMode.value != null &&
					docSharingMode.value != DocSharingMode.NAVIGATION_MODE
		)
	}

	/**
	 * recordingScheduled sets the button's visibility, enabled sets whether it can be pressed, and
	 * toggleOn sets its on state. If no on-screen state exists, nothing changes.
	 */
	private fun setRecordingButtonState(
		recordingScheduled: Boolean, enabled: Boolean, toggleOn: Boolean,
	) {
		_onScreenUiState.value?.let {
			_onScreenUiState.value =
				it.copy(
					recButtonState = RecordingButtonUiState(
						isShown = recordingScheduled,
						isEnabled = enabled,
						isOn = toggleOn,
					)
				)
		}
	}

	/**
	 * Stores the page numbers next to the text so that the mode observer can rebuild the text
	 * later from the same numbers.
	 */
	private fun updateDocSharingControls(
		docSharingMode: DocSharingMode, isCurrentUserDocSharingPresenter: Boolean,
		pageNumber: Int, totalPages: Int,
	) {

		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				docSharingControls = it.docSharingControls.copy(
					docSharingPageNumberText = getDocSharingText(
						docSharingMode,
						isCurrentUserDocSharingPresenter, pageNumber, totalPages
					),
					currentPage = pageNumber,
					totalPage = totalPages
				)
			)
		}
	}

	// Update on screen state in order to show or hide back button
	private fun updateBackToLiveVideoButtonState(taskFieldType: TaskFieldType) {
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isBackToLiveVideoShown = shouldShowBackToLiveVideoButton(taskFieldType)
			)
		}
	}

	/**
	 * Returns a participant only when exactly one participant has the camera on. Zero or several
	 * give null.
	 */
	private fun getParticipantSharingLiveFeed(): StateParticipant? {
		val cameraOnParticipants = HLGssVideoManager.participants.filter { it.isCameraOn }
		if (cameraOnParticipants.count() == 1) {
			return cameraOnParticipants.first()
		}
		return null
	}

	/**
	 * Switches to Dispatchers.IO and uses postValue, which delivers the uid on the main thread.
	 */
	internal suspend fun notifyOnQkoInitialized(drawable: TelestrationDrawable) {
		withContext(Dispatchers.IO) {
			_qkoAddedUid.postValue(drawable.uid)
		}
	}

	/**
	 * This getter and those below read through to HLGssVideoManager on every access. They hold no
	 * state in this class.
	 */
	val remoteParticipants: List<StateParticipant>
		get() = HLGssVideoManager.remoteParticipants

	val participants: List<StateParticipant>
		get() = HLGssVideoManager.participants
	val localParticipant: StateParticipant
		get() = HLGssVideoManager.localParticipant
	fun getParticipantFromId(id: String?): StateParticipant? = HLGssVideoManager.getParticipantFromId(id)
	val gssSessionState: GssSessionState
		get() = HLGssVideoManager.gssSessionState
	val gssResourceTransmissionState: LiveData<ResourceTransmissionState>
		get() = HLGssVideoManager.gssResourceTransmissionState
	fun isParticipantCameraOn(currentStreamId: String?): Boolean =
		HLGssVideoManager.isParticipantCameraOn(currentStreamId)
	val localRoleType: LiveData<RoleType>
		get() = HLGssVideoManager.localRoleType
	val docSharingResource: LiveData<Bitmap>
		get() = HLGssVideoManager.docSharingResource
	val photoMode: LiveData<PhotoMode>
		get() = HLGssVideoManager.photoMode
	val docSharingMode: LiveData<DocSharingMode>
		get() = HLGssVideoManager.docSharingMode
	val callQuality: LiveData<HLCallQuality>
		get() = HLGssVideoManager.callQuality
	val giveHelpBitmap: Bitmap?
		get() = HLGssVideoManager.giveHelpBitmap
	val callRecordingEnabled: Boolean
		get() = HLGssVideoManager.isRecordingEnabled()
	val docSharingTotalPages: Int
		get() = HLGssVideoManager.docSharingTotalPages
	val showTimeoutWarningDialog: LiveData<Int>
		get() = HLGssVideoManager.warningTimeRemaining
	val debugStatsLiveData: LiveData<List<CallStatsReport>>
		get() = HLGssVideoManager.debugStatsLiveDataList
	val helperId: String
		get() = HLGssVideoManager.helperId
	val receiverId: String
		get() = HLGssVideoManager.receiverId
	/**
	 * Null when no participant matches the receiver id.
	 */
	val receiverName: String?
		get() = HLGssVideoManager.participants
			.firstOrNull { it.id == HLGssVideoManager.receiverId }?.name
	val shouldShowCancelButton: LiveData<Boolean>
		get() = HLGssVideoManager.shouldShowCancelButton()
	val showWaitingAloneDialog: LiveData<Boolean>
		get() = _showWaitingAloneDialog
	val videoStreamService: GssSession?
		get() = HLGssVideoManager.videoStreamService

	fun getIsCameraOnLiveData(): LiveData<Boolean> {
		return HLGssVideoManager.getIsCameraOn()
	}

	fun getParticipantStreams(widthPx: Int, heightPx: Int): List<ParticipantStreamItem> {
		return HLGssVideoManager.getParticipantStreams(widthPx, heightPx)
	}

	fun allowReceptionUser(userId: String) {
		HLGssVideoManager.allowReceptionUser(userId)
	}

	fun backToLastLiveVideo() {
		Timber.d("backToLastLiveVideo")
		HLGssVideoManager.backToLastLiveSource()
	}

	fun cancelResourceUploadRequest() {
		HLGssVideoManager.cancelResourceUploadRequest()
	}

	fun checkReceptionList() {
		HLGssVideoManager.checkReceptionList()
	}

	fun closeAudioPlusResourceSelectionUi() {
		updateAudioPlusSourceSelectionUiState(show = false)
	}

	fun configureSelectQKO() {
		optionSelectedMenu = MenuSelectedOption.EDIT_QKO
		gestureRouter?.stopPanZoom()
	}

	fun denyReceptionUser(userId: String) {
		HLGssVideoManager.denyReceptionUser(userId)
	}

	fun disabledUnstableNetworkDialog() {
		_shouldShowAudioPlusDialog.value = false
	}

	/**
	 * Switches the local participant to RECEIVER with the document share mode, and enters the
	 * document only inside the callback of that role change.
	 */
	fun documentEnter(frameNumber: Int) {
		HLGssVideoManager.changeToRole(
			RoleType.RECEIVER,
			localParticipant.participantId,
			ShareMode.Document.title
		).addCallback<Any?> {
			HLGssVideoManager.documentEnter(frameNumber)
		}
	}

	fun documentExit() = HLGssVideoManager.documentExit()

	/**
	 * Uploads the page first, which documentUploadPage skips when the page is a repeat, then
	 * returns the manager's Deferred for the mode switch.
	 */
	fun documentSetMarkupMode(frameNumber: Int, image: Bitmap): Deferred {
		documentUploadPage(frameNumber, image)
		return HLGssVideoManager.documentSetMarkupMode(frameNumber, image)
	}

	fun documentSetNavigationMode() {
		HLGssVideoManager.documentSetNavigationMode()
	}

	/**
	 * A missing entry counts as -1, so the first page of a document is always sent. Example: pages
	 * 2, 2, 3, 2 for one pdfUri upload 2, 3 and 2, because only an immediate repeat is skipped.
	 */
	fun documentUploadPage(pageNumber: Int, image: Bitmap) {
		val lastSentPage = lastSentPageForDocument[pdfUri] ?: -1
		if (pageNumber != lastSentPage) {
			HLGssVideoManager.documentUploadPage(pageNumber, image)
			lastSentPageForDocument[pdfUri] = pageNumber
		}
	}

	/**
	 * Drawing can change which telestration options apply, so the secondary bar is rebuilt
	 * afterwards.
	 */
	fun drawTelestrationFromState() {
		HLGssVideoManager.drawTelestrationFromState()
		updateSecondaryActionBar()
	}

	/**
	 * Does nothing without a video stream service. After the manager's enableAudio Deferred calls
	 * back, the mic is turned on if its state machine is ready; otherwise a permission request is
	 * posted with postValue, which works from any thread.
	 */
	fun enableAudio() {
		if (videoStreamService != null) {
			HLClient.hlGaldrClient.sendUserLogEvent(LogLevel.INFO, "user touched activate mic")
			HLGssVideoManager.enableAudio().addCallback<Any?> {
				if (HLGssVideoManager.micStateMachine.ready) {
					HLGssVideoManager.userWantsMicOn()
				} else {
					_askMicPermission.postValue(true)
				}
			}
		}
	}

	/**
	 * Both exits may run: a non-zero usePhotoState first leaves photo mode, then an active
	 * document share is exited.
	 */
	fun exitFromCurrentShareMode() {
		if (gssSessionState.usePhotoState != 0) {
			exitPhotoMode()
		}
		if (isDocSharing()) {
			documentExit()
		}
	}

	fun exitPhotoMode() {
		HLGssVideoManager.exitPhotoMode()
	}

	fun extendSession() {
		HLGssVideoManager.extendSession()
	}

	fun freezeField(isFrozen: Boolean) {
		HLGssVideoManager.freezeField(isFrozen)
	}

	@Subscribe
	fun handleBluetoothSwitchError(event: AudioDeviceHolder) {
		_showBluetoothSwitchError.value = true
	}

	@Subscribe
	fun handleFeaturesUpdatedEvent(event: FeaturesUpdatedEvent) {
		// Only a change to RECORDING refreshes the recording button, and that refresh also
		// announces the new recording state.
		if (event.changedFeatures.contains(Feature.RECORDING)) {
			setRecordingButtonStatus(true)
		}
	}

	fun hasCurrentDocSharingPage(): Boolean {
		return HLGssVideoManager.hasCurrentDocSharingPage()
	}

	fun hideTelestrationMenu() {
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isTelestrationMenuShown = false,
			)
		}
	}

	fun inNavigationMode(): Boolean {
		return HLGssVideoManager.inNavigationMode()
	}

	fun isActive(): Boolean {
		return HLGssVideoManager.isActive()
	}

	fun isArTelestrationEnabled(): Boolean {
		return HLGssVideoManager.isArTelestrationEnabled()
	}

	fun isCameraDisabled(): Boolean {
		return HLGssVideoManager.isCameraDisabled()
	}

	fun isCurrentUserDocSharingPresenter(): Boolean {
		return HLGssVideoManager.isCurrentUserDocSharingPresenter()
	}

	fun isDocSharing(): Boolean {
		return HLGssVideoManager.isDocSharing()
	}

	fun isFirstFrameReceived(): Boolean {
		return HLGssVideoManager.firstFrameReceived
	}

	fun isFrozen(): Boolean {
		return HLGssVideoManager.isFrozen()
	}

	fun isInCall(): Boolean {
		return HLGssVideoManager.isInCall()
	}

	fun isLocalCameraOn(): Boolean {
		return HLGssVideoManager.isLocalCameraOn()
	}

	fun isMicMenuActive(): Boolean {
		return HLGssVideoManager.micStateMachine.inputEnabledFlow.value
	}

	fun isMicMuted(): Boolean {
		// Returns true, meaning muted, while the mute LiveData holds no value.
		return HLGssVideoManager.isMicMuted().value ?: true
	}

	fun isPhotoMode(): Boolean {
		return HLGssVideoManager.isPhotoMode()
	}

	fun leaveVideoSessionFromInCallActivity(reason: CallEndReason, manualDisconnect: Boolean) {
		HLGssVideoManager.leaveVideoSessionFromInCallActivity(reason, manualDisconnect)
	}

	/**
	 * Forwards both flags to the manager first, then stores them in the properties whose setters
	 * are private.
	 */
	fun micOrCamPermissionsChanged(micPermissionsGranted: Boolean, camPermissionsGranted: Boolean) {
		camPermissionsGranted.let {
			micPermissionsGranted.let {
				HLGssVideoManager.onMicOrCamPermissionsChanged(
					micPermissionsGranted,
					camPermissionsGranted
				)
			}
		}
		camPermissionsGranted.let { this.camPermissionsGranted = it }
		micPermissionsGranted.let { this.micPermissionsGranted = it }
	}

	fun moveRecordingButtonPosition() {
		_shouldMoveRecordButton.value = true
	}

	/**
	 * Looks the overlay up by uid. If it is found, its uid is published through qkoAddedUid;
	 * otherwise the failure is only logged.
	 */
	fun obtainQkoPosition(uid: String) {
		val drawable: TelestrationDrawable? =
			TelestrationManager.getInstance().telestrationModelQKO.getTelestrationById(uid)
		if (drawable == null) {
			Timber.e("obtainQkoPosition: Failed to get QKO $uid")
		} else {
			viewModelScope.launch { notifyOnQkoInitialized(drawable) }
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onAllTelestrationCleared(event: TelestrationClearedEvent) {
		// Clearing everything may leave EDIT_QKO with no overlay to edit, so the menu and photo
		// state are reset before the bar is rebuilt.
		resetOptionSelectedTool()
		updateSecondaryActionBar()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onAudioEnabledEvent(event: AudioEnabedInCallCenterModeEvent) {
		Timber.d("onAudioEnabledEvent: $event")
		_showAudioEnabledDialog.value = true
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onCameraOnOffEvent(event: CameraOnOffEvent) {
		// Only a local camera change rebuilds the primary bar, but any camera event rechecks the
		// live-video notice.
		if (event.isLocal) {
			updatePrimaryActionBar()
		}

		val participant = getParticipantSharingLiveFeed()
		// The notice needs a role other than FACE_TO_FACE, a LIVE task field and a single sharer
		// who differs from the last one announced. With no single sharer the check can still pass,
		// but showSharingVideoNotification ignores null and keeps the last announced id.
		if (HLGssVideoManager.localRoleType.value != RoleType.FACE_TO_FACE
			&& HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.LIVE
			&& oldFeedSharingParticipantId != participant?.participantId
		) {
			showSharingVideoNotification(participant)
		}
	}

	@Subscribe
	fun onCaptureModeScreenshotRequested(event: CaptureModeScreenshotRequestedEvent) {
		// The requester is looked up in the session's participant map, and unknown requesters
		// produce no notification. The text travels in messageString with resourceId set to 0.
		val participant = HLGssVideoManager.gssSessionState.stateParticipants[event.requestorId]
		if (participant != null) {
			val notification = context.resources
				.getString(R.string.screenshot_requested, participant.name)
			addNotificationEvent(
				NotificationEvent(
					resourceId = 0,
					notificationColorType = NotificationType.INFO,
					messageString = notification
				)
			)
		}
	}

	/**
	 * Detaches the same twelve forever-observers that the second init block registered, then
	 * unregisters from EventBus. A removal only takes effect if the getter returns the LiveData
	 * instance it returned at registration. Flow collectors end with viewModelScope.
	 */
	public override fun onCleared() {
		super.onCleared()
		docSharingMode.removeObserver(docSharingModeObserver)
		photoMode.removeObserver(photoModeObserver)
		callQuality.removeObserver(callQualityObserver)
		localRoleType.removeObserver(localRoleTypeObserver)
		HLGssVideoManager.isContentBeingShared().removeObserver(isContentBeingSharedObserver)
		HLGssVideoManager.micStateMachine.secondaryEnabledLiveData.removeObserver(shouldShowMicControl)
		HLGssVideoManager.isMicMuted().removeObserver(isMicMutedObserver)
		HLGssVideoManager.getIsCameraOn().removeObserver(isCameraOnObserver)
		HLGssVideoManager.docSharingCurrentPageNumber.removeObserver(docSharingPageCountObserver)
		HLGssVideoManager.taskFieldTypeLiveData.removeObserver(taskFieldTypeObserver)
		HLGssVideoManager.screenSharingState.removeObserver(screenShareStateObserver)
		HLGssVideoManager.participantCount.removeObserver(participantCountObserver)
		EventBus.getDefault().unregister(this)
	}

	fun onDocSharingChanged(participantFrom: String, docSharingMode: DocSharingMode) {
		HLGssVideoManager.onDocSharingChanged(participantFrom, docSharingMode)
	}

	fun onEndTakingGhopPhoto() {
		// Pairs with onStartTakingGhopPhoto to tell the camera state machine when a GHOP capture
		// is in progress.
		HLGssVideoManager.cameraStateMachine.setTakingGhopPhoto(false)
	}

	@Subscribe
	fun onKnowledgeSelected(event: KnowledgeShareEvent) {
		// PDF and IMAGE knowledge are routed to separate one-shot LiveData fields, and any other
		// type is ignored.
		when (event.knowledgeType) {
			KnowledgeType.PDF -> {
				_shareKnowledgeDocument.value = event.localUri
			}
			KnowledgeType.IMAGE -> {
				_shareKnowledgePhoto.value = event.localUri
			}
			else -> Unit
		}
	}

	fun onMergeCanceled() {
		HLGssVideoManager.cameraStateMachine.disableCameraOnLive()
	}

	/**
	 * When not yet HELPER, the method requests the HELPER role, keeping the current share mode
	 * title or using an empty one, and defers the camera step to the role observer through
	 * postponedMergingForHelper. When already HELPER, it only resets the helper state.
	 */
	fun onMergeConfirmed() {
		if (localRoleType.value != RoleType.HELPER) {
			postponedMergingForHelper = true
			HLGssVideoManager.changeToRole(
				RoleType.HELPER,
				localParticipant.participantId,
				HLGssVideoManager.gssSessionState.shareMode?.title ?: ""
			)
		} else {
			HLGssVideoManager.cameraStateMachine.resetHelperState()
		}
	}

	fun onMinimizeCall() {
		HLClient.miniViewHolder?.refreshMiniView()
	}

	fun onMinimizeCallExit() {
		HLClient.miniViewHolder?.onCallMinimizeExit()
	}

	fun onNotificationKillEventHandled() {
		_notificationKillEventLiveData.value = null
	}

	fun onNotificationShown() {
		// Clearing the slot first lets processNotificationQueue publish the next queued event.
		_notificationEventLiveData.value = null
		processNotificationQueue()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onParticipantUpdated(event: ParticipantUpdatedEvent?) {
		// A participant change can affect the co-host-only buttons and the return button, so those
		// fields and both bars are recomputed.
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isOnScreenCallQualityButtonShown = shouldShowOnScreenCallQualityButton(),
				isClearSharedContentButtonShown = shouldShowReturnButtonOnGHoP(),
				isShareMyCameraShown = shouldShowShareMyCameraButton(),
			)
		}
		updateSecondaryActionBar()
		updatePrimaryActionBar()
	}

	@Subscribe
	fun onPhotoTransformationMatrixChanged(event: PhotoTransformationMatrixChangedEvent) {
		// Uses postValue because a @Subscribe without a thread mode runs on whichever thread
		// posted the event.
		_photoMatrixUpdated.postValue(true)
	}

	fun onPhotoTransformationMatrixUpdateConsumed() {
		_photoMatrixUpdated.value = false
	}

	fun onQkoAddedConsumed() {
		_qkoAddedUid.value = null
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onQkoCreatedEvent(event: QkoCreatedEvent) {
		// Only overlays owned by this participant switch the menu into EDIT_QKO.
		if (event.isOwnedByUs) {
			optionSelectedMenu = MenuSelectedOption.EDIT_QKO
			updateSecondaryActionBar()
		}
	}

	@Subscribe
	fun onQuickKnowledgeOverlaySelected(event: QuickKnowledgeSelectedEvent) {
		// Imports the selected image as a quick knowledge overlay: it reads the image, caches it,
		// decodes it, registers a sticker and uploads it, then waits for the sticker to appear in
		// the model.
		Timber.d("onQuickKnowledgeOverlaySelected: %s", event.localUri)
		viewModelScope.launch {
			val originalMimeType = ExtensionUtils.getImageMimeType(
				context,
				event.localUri
			)
			// SVG input is rasterized, so the uploaded type becomes image/png. Other images keep
			// their detected type and may be resized.
			val isSvg = ExtensionConstants.isImageSVGMimeType(originalMimeType)
			val mimeType = if (isSvg) "image/png" else originalMimeType
			val inputStream = if (isSvg) {
				pictureWorker.convertSVGToBitmapAndGetInputStream(event.localUri)
			} else {
				pictureWorker.getInputStreamFromUriTryResize(
					event.localUri,
					originalMimeType!!
				)
			}

			// Each failed step below shows the same image_not_found toast and stops. The
			// completion handler still runs.
			if (inputStream == null) {
				_showToastMessage.value = R.string.image_not_found
				return@launch
			}

			var imageName =
				ResourceManager.getNameFromUri(context, event.localUri)
			// When the URI yields no name, a random UUID is used so the cached file still gets
			// one.
			if (imageName.isEmpty()) imageName = UUID.randomUUID().toString()

			val fileUri = localFileCache.save(inputStream, imageName)
			if (fileUri == null) {
				_showToastMessage.value = R.string.image_not_found
				return@launch
			}

			val bitmap = PictureManager.getInstance().getBitmapFromUri(context, fileUri)
			if (bitmap == null) {
				_showToastMessage.value = R.string.image_not_found
				return@launch
			}
			// The sticker is registered locally first so that its uid and pose can travel with the
			// upload.
			val poseModelQKO = TelestrationManager.getInstance()
				.telestrationModelQKO
				.setupQuickKnowledgeSticker(fileUri, mimeType!!)

			uploadResourceForQKO(
				poseModelQKO.uid,
				poseModelQKO.pose,
				bitmap,
				mimeType
			)
			// Launched on viewModelScope rather than as a child, so the outer job and its
			// completion handler finish without waiting for this poll. It checks up to 10 times,
			// 300 ms apart (about 3 seconds in all), and stops silently if the sticker never
			// appears.
			viewModelScope.launch {
				// Wait until the model knows the new sticker before reporting it
				repeat(QKO_ADDED_MAX_ATTEMPTS) {
					if (TelestrationManager.getInstance().telestrationModelQKO
							.getTelestrationById(poseModelQKO.uid) != null
					) {
						notifyOnQkoInitialized(poseModelQKO)
						return@launch
					}
					delay(QKO_ADDED_CHECK_PERIOD)
				}
			}
		}.invokeOnCompletion {
			// Runs whenever the outer job ends, including early returns and cancellation. It
			// selects EDIT_QKO, stops pan-zoom and rebuilds the bar.
			configureSelectQKO()
			updateSecondaryActionBar()
		}
	}

	fun onRenderablesUpdateConsumed() {
		_renderablesUpdated.value = false
	}

	fun onScreenSharingStarted() {
		HLGssVideoManager.screenSharingStart()
	}

	fun onScreenSharingStopped() {
		HLGssVideoManager.screenSharingStop()
	}

	fun onShareParticipantLiveView(participantId: String) {
		// Photo mode and document sharing are left before the role change, so the shared live view
		// replaces them.
		if (HLGssVideoManager.isPhotoMode()) {
			exitPhotoMode()
		}
		if (HLGssVideoManager.isDocSharing()) {
			documentExit()
		}
		HLGssVideoManager.changeToRole(RoleType.RECEIVER, participantId)
	}

	fun onSharingDocumentConsumed() {
		_shareKnowledgeDocument.value = null
	}

	fun onSharingPhotoConsumed() {
		_shareKnowledgePhoto.value = null
	}

	fun onStartTakingGhopPhoto() {
		HLGssVideoManager.cameraStateMachine.setTakingGhopPhoto(true)
	}

	fun onTelestrationClearAllPressed() {
		HLGssVideoManager.telestrationClearAll()
		// The menu always returns to TELESTRATION_TOOL here, unlike resetOptionSelectedTool. The
		// photo state is reset only when a router exists and is not pan-zooming.
		optionSelectedMenu = MenuSelectedOption.TELESTRATION_TOOL
		if (gestureRouter?.isPanZooming() == false) {
			gestureRouter?.resetPhotoState()
		}
		updateSecondaryActionBar()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onTelestrationCreatedEvent(event: TelestrationCreatedEvent) {
		updateSecondaryActionBar()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onTelestrationDeletedEvent(event: TelestrationDeletedEvent) {
		// Deleting may remove this participant's last overlay, so validateMenuToolState may move
		// the menu away from EDIT_QKO.
		validateMenuToolState()
		updateSecondaryActionBar()
	}

	fun onToastMessageShown() {
		_showToastMessage.value = null
	}

	fun onUndoTelestrationPressed() {
		HLGssVideoManager.telestrationUndo()
		updateSecondaryActionBar()
	}

	@Subscribe
	fun onUserPermissionsUpdatedEvent(event: UserPermissionsUpdatedEvent?) {
		updateScreenButtons()
	}

	fun onWaitingAloneDialogDismissed() {
		_showWaitingAloneDialog.value = false
	}

	fun onZoomControlButtonClicked() {
		// If no current state exists, the elvis return leaves everything unchanged.
		_screenButtonsUiState.value = OnScreenStateProcessor.processAction(
			OnScreenStateProcessor.Action.ZoomButtonClicked,
			_screenButtonsUiState.value ?: return,
		)
	}

	fun onZoomInButtonClicked() {
		HLGssVideoManager.zoomingStateManager.zoomIn()
	}

	fun onZoomOutButtonClicked() {
		HLGssVideoManager.zoomingStateManager.zoomOut()
	}

	fun resetCameraZoom() {
		// The manager's zoom is reset first. The zoom layout is then closed only if a screen
		// button state exists.
		HLGssVideoManager.zoomingStateManager.resetLocalCameraZoom()
		_screenButtonsUiState.value = OnScreenStateProcessor.processAction(
			OnScreenStateProcessor.Action.CloseZoomLayout,
			_screenButtonsUiState.value ?: return)
	}

	fun resetPhotoTransformMatrix(isPanZooming: Boolean) {
		HLGssVideoManager.resetPhotoTransformMatrix(isPanZooming)
	}

	fun resetRecordingButtonPosition() {
		_shouldMoveRecordButton.value = false
	}

	fun returnToVideoMode() {
		// Forces R720P quality, then asks for the camera to be turned on.
		setCallQuality(HLCallQuality.Status.R720P)
		HLGssVideoManager.userWantsCameraOn()
	}

	fun selectKnowledgeForShare() {
		HLGssVideoManager.hlCallDelegate?.onShareKnowledge()
	}

	fun selectQuickKnowledgeOverlay() {
		HLGssVideoManager.hlCallDelegate?.onSelectQuickKnowledgeOverlay()
	}

	fun sendUserLogEvent(logLevel: LogLevel, log: String) {
		HLClient.hlGaldrClient.sendUserLogEvent(logLevel, log)
	}

	fun setAnnotationOptionSelectedMenu(tool: MenuSelectedOption) {
		// The photo state is reset only outside NAVIGATION_MODE and only when the mode is known.
		optionSelectedMenu = tool
		if (currentModeSupportsTelestration()) {
			gestureRouter?.resetPhotoState()
		}
		updateSecondaryActionBar()
	}

	fun setCallQuality(callQualityStatus: HLCallQuality.Status) {
		HLGssVideoManager.setCallQuality(callQualityStatus)
	}

	fun setContext(context: Context) {
		HLGssVideoManager.setContext(context)
	}

	fun setFlashlightOn(flashLightOn: Boolean) {
		HLGssVideoManager.flashlightStateManager.updateGlobalFlashlightOn(flashLightOn, true)
	}

	fun setGestureRouter(gestureRouter: PhotoTouchController) {
		// The telestration tool and color are read from the router, so the bar is rebuilt as soon
		// as it is attached.
		this.gestureRouter = gestureRouter
		updateSecondaryActionBar()
	}

	fun setPhotoTransformMatrixFromGSS() {
		// Exceptions from the manager are logged and then dropped.
		try {
			HLGssVideoManager.setPhotoTransformMatrixFromGSS()
		} catch (e: java.lang.Exception) {
			Timber.e(e, "error setting photo transform matrix from GSS")
		}
	}

	fun setRecordingButtonStatus(showNotification: Boolean = false) {
		// Runs only when recordingSettings is non-null, and only inside its callback. The button
		// shows when recording is enabled or this user is the organizer under an OPT_IN or OPT_OUT
		// policy; only that organizer can press it; its on state follows isEnabled. Example: an
		// organizer under OPT_IN with recording off gets a shown, enabled, off button, while a
		// non-organizer with recording on gets a shown, disabled, on button.
		recordingSettings?.addCallback { scheduler: Organizer? ->
			if (scheduler != null) {
				val isCurrentUserOrganizer =
					localParticipant.userId.toString() == scheduler.userId.toString()
				val canControlSchedulerByOrderNumber =
					(scheduler.recordingPolicy == Organizer.RecordingPolicy.OPT_IN
							|| scheduler.recordingPolicy == Organizer.RecordingPolicy.OPT_OUT)
							&& isCurrentUserOrganizer
				val callRecordingEnabled = scheduler.isEnabled || canControlSchedulerByOrderNumber
				val recordingScheduled =
					scheduler.isEnabled
				setRecordingButtonState(
					callRecordingEnabled,
					canControlSchedulerByOrderNumber, recordingScheduled
				)
				// These notifications are written straight into the slot, bypassing
				// notificationQueue.
				if (showNotification) {
					if (scheduler.isEnabled) {
						_notificationEventLiveData.value = NotificationEvent(
							resourceId = 0,
							notificationColorType = NotificationType.INFO,
							messageString = context.resources
								.getString(R.string.recording_enabled, scheduler.displayName)
						)
					} else {
						_notificationEventLiveData.value = NotificationEvent(
							resourceId = 0,
							notificationColorType = NotificationType.INFO,
							messageString = context.resources
								.getString(R.string.recording_turned_off, scheduler.displayName)
						)
					}
				}
			}
			// The callback returns true whether or not a scheduler was delivered.
			true
		}
	}

	fun setTelestrationColor(color: TelestrationColor) {
		// The color is stored on the gesture router, which is where getTelestrationColor reads it
		// back. Without a router, only the bar is rebuilt.
		gestureRouter?.attachPhotoModel(color)
		updateSecondaryActionBar()
	}

	fun setTelestrationTool(tool: Tool) {
		// The tool is stored on the router, and the photo state is reset only where telestration
		// applies.
		gestureRouter?.attachPhotoView(tool)
		if (currentModeSupportsTelestration()) {
			gestureRouter?.resetPhotoState()
		}
		updateSecondaryActionBar()
	}

	fun shouldShowActiveCallNotification(): Boolean {
		return HLGssVideoManager.micStateMachine.screenSharing
	}

	fun shouldShowCurrentUserNeedsUpgradeMessage(): Boolean {
		return HLGssVideoManager.shouldShowCurrentUserNeedsUpgradeMessage()
	}

	fun shouldShowOtherUserNeedsUpgradeMessage(): Boolean {
		return HLGssVideoManager.shouldShowOtherUserNeedsUpgradeMessage()
	}

	fun showReturnBtn() {
		// Can only show the button; it never hides it.
		if (shouldShowReturnButtonOnGHoP()) {
			_onScreenUiState.value?.let {
				_onScreenUiState.value = it.copy(
					isClearSharedContentButtonShown = true,
				)
			}
		}
	}

	fun showTelestrationMenu() {
		_onScreenUiState.value?.let {
			_onScreenUiState.value = it.copy(
				isTelestrationMenuShown = true,
			)
		}
	}

	fun startFaceToFaceMode() {
		// Any screen share is stopped before the switch to FACE_TO_FACE.
		if (isScreenShareMode()) HLGssVideoManager.screenSharingStop()
		HLGssVideoManager.changeToRole(RoleType.FACE_TO_FACE, localParticipant.participantId)
	}

	fun switchToCustomRenderer() {
		HLGssVideoManager.switchToCustomRenderer()
	}

	fun toggleCallRecording() {
		// Sends the inverse of the manager's current recording setting.
		HLGssVideoManager.setRecordingSettings(!callRecordingEnabled)
	}

	fun toggleMic() {
		// Logs the current publishing state and toggles the mic only when a video stream service
		// exists.
		videoStreamService?.let {
			HLClient.hlGaldrClient
				.sendUserLogEvent(LogLevel.INFO, "user touched mute & current state: ${it.isPublishing()}")
			HLGssVideoManager.userToggledMic()
		}
	}

	fun updateDocSharingPageNumber(pageNumber: Int, total: Int) {
		// Used for the presenter's page text. A missing mode falls back to DOC_SHARING_OFF, which
		// gives null text.
		val docSharingMode = docSharingMode.value ?: DocSharingMode.DOC_SHARING_OFF
		updateDocSharingControls(
			docSharingMode,
			isCurrentUserDocSharingPresenter(),
			pageNumber,
			total
		)
	}

	fun updateTelestrationMenu() {
		// Patches only the QKO, edit-QKO and annotation buttons and the tool in the current
		// secondary state, without running SecondaryBarStateProcessor.
		_secondaryActionBarUiState.value?.let {
			val qkoButtonUiState = it.qKOButtonUiState.copy(isQKOEnabled())
			val editQKOButtonUiState = it.editQKOButtonUiState.copy(
				isOn = optionSelectedMenu == MenuSelectedOption.EDIT_QKO,
			)
			val annotationButtonUiState = it.annotationButtonUiState.copy(
				isOn = optionSelectedMenu == MenuSelectedOption.TELESTRATION_TOOL
			)
			_secondaryActionBarUiState.value = it.copy(
				annotationButtonUiState = annotationButtonUiState,
				qKOButtonUiState = qkoButtonUiState,
				editQKOButtonUiState = editQKOButtonUiState,
				annotationTool = getTelestrationTool()
			)
		}
	}

	fun uploadResourceForGHoP(description: String, image: Bitmap, mode: ShareMode) {
		// Switches the local participant to RECEIVER with the given mode's title, and uploads the
		// image only inside the callback of that role change.
		HLGssVideoManager.changeToRole(
			RoleType.RECEIVER,
			localParticipant.participantId,
			mode.title
		).addCallback<Any?> {
			HLGssVideoManager.uploadResourceForGHoP(
				description,
				image
			)
		}
	}

	fun userToggledCamera() {
		// The logged state is the one before the toggle.
		HLClient.hlGaldrClient.sendUserLogEvent(
			LogLevel.INFO,
			"user camera on toggle & current state 'on': " +
					HLGssVideoManager.isLocalCameraOn().toString()
		)
		HLGssVideoManager.userToggledCamera()
	}

	fun userToggledMerge() {
		// Zoom is reset first. The merge toggle then follows the on state of the merge button as
		// last published in the primary bar.
		resetCameraZoom()
		val state = primaryActionBarUiState.value
		if (state?.mergeButtonUiState?.isOn == true) {
			HLGssVideoManager.cameraStateMachine.stopCameraOnLive()
		} else {
			HLGssVideoManager.cameraStateMachine.enableCameraOnLive()
		}
	}

	private fun addNotificationEvent(event: NotificationEvent) {
		// Appends the event and publishes it at once only when nothing is being shown. Otherwise
		// it waits for onNotificationShown. Example: with nothing shown, adding A then B publishes
		// A, and B appears after the view reports A as shown.
		notificationQueue.add(event)
		if (_notificationEventLiveData.value == null) {
			processNotificationQueue()
		}
	}

	private fun currentModeSupportsTelestration(): Boolean {
		// A null mode also counts as unsupported. DOC_SHARING_OFF and MARKUP_MODE return true.
		if (docSharingMode.value == null || docSharingMode.value == DocSharingMode.NAVIGATION_MODE) {
			return false
		}
		return true
	}

	private fun getDocSharingText(
		docSharingMode: DocSharingMode, isCurrentUserDocSharingPresenter: Boolean,
		pageNumber: Int, totalPages: Int,
	): String? {
		// Example: MARKUP_MODE with page 3 of 10 formats R.string.pageNumber with 3 and 10. A
		// presenter in NAVIGATION_MODE also gets the page text; only viewers get viewerNavMode.
		return when {
			docSharingMode == DocSharingMode.DOC_SHARING_OFF -> {
				null
			}
			docSharingMode == DocSharingMode.NAVIGATION_MODE && !isCurrentUserDocSharingPresenter -> {
				context.getString(R.string.viewerNavMode)
			}
			else -> {
				context.getString(R.string.pageNumber, pageNumber, totalPages)
			}
		}
	}

	private fun getTelestrationColor(): TelestrationColor {
		// These two getters read the color and tool back from the gesture router, falling back to
		// RED and PEN when there is none.
		return gestureRouter?.photoModel ?: TelestrationColor.RED
	}

	private fun getTelestrationTool(): Tool {
		return gestureRouter?.photoView ?: Tool.PEN
	}

	private fun hasLocalQKO(): Boolean {
		// Scans every overlay image for one owned by the local participant. TextUtils.equals
		// treats two nulls as equal.
		val telestrationModelQKO = TelestrationManager.getInstance().telestrationModelQKO
		val items = telestrationModelQKO.overlayImages
		for (itm in items) {
			if (TextUtils.equals(itm.owner, localParticipant.participantId)) {
				return true
			}
		}
		return false
	}

	private fun isQKOEnabled(): Boolean {
		// All four conditions must hold: a schema of at least 11, AR telestration off, the
		// delegate reporting quick knowledge as enabled (false when there is no delegate), and not
		// being in navigation mode.
		return (HLGssVideoManager.schema >= MIN_SCHEMA_VERSION_FOR_QUICK_KNOWLEDGE_ENABLED
				&& !HLGssVideoManager.isArTelestrationEnabled()
				&& (HLGssVideoManager.hlCallDelegate?.isShareQuickKnowledgeEnabled() ?: false)
				&& !inNavigationMode())
	}

	private fun isScreenShareMode(): Boolean {
		return HLGssVideoManager.isScreenShareMode()
	}

	private fun processNotificationQueue() {
		// Pops the oldest event only when the slot is empty. An empty queue leaves the slot null.
		if (_notificationEventLiveData.value == null) {
			_notificationEventLiveData.value = notificationQueue.removeFirstOrNull()
		}
	}

	private fun resetOptionSelectedTool() {
		// EDIT_QKO is kept only while a local overlay exists. The photo state is then reset if a
		// router exists, is not pan-zooming and the mode supports telestration.
		if (optionSelectedMenu != MenuSelectedOption.EDIT_QKO || !hasLocalQKO()) {
			optionSelectedMenu = MenuSelectedOption.TELESTRATION_TOOL
		}
		val gestureRouter = gestureRouter
		if (gestureRouter != null && !gestureRouter.isPanZooming()) {
			if (currentModeSupportsTelestration()) {
				gestureRouter.resetPhotoState()
			}
		}

	}

	/**
	 * True when neither ratio equals 1 and the two ratios lie on opposite sides of 1, one at or
	 * below it and the other above it.
	 */
	private fun shouldRotateDevice(imageRatio: Float): Boolean {
		val currentAspectRatio: Float =
			(localParticipant.viewWindow[0] / localParticipant.viewWindow[1]).toFloat()
		val appWindowAspectRatio = 1f
		return currentAspectRatio != appWindowAspectRatio &&
				imageRatio != appWindowAspectRatio &&
				currentAspectRatio <= appWindowAspectRatio !=
				imageRatio <= appWindowAspectRatio
	}

	/**
	 * Requires a schema of at least 13, then shows the button only for the GHOP, FROZEN and
	 * document task fields.
	 */
	private fun shouldShowBackToLiveVideoButton(taskFieldType: TaskFieldType): Boolean {
		if (HLGssVideoManager.schema < MIN_SCHEMA_VERSION_FOR_BACK_TO_LIVE_VIDEO_ENABLED) {
			return false
		}
		return when (taskFieldType) {
			TaskFieldType.GHOP,
			TaskFieldType.FROZEN,
			TaskFieldType.GHOD_NAVIGATION,
			TaskFieldType.GHOD_MARKUP -> true
			else -> false
		}
	}

	/**
	 * The markup button is offered to the presenter while navigating. The navigation-return button
	 * below is offered to the presenter while marking up.
	 */
	private fun shouldShowMarkupButton(
		docSharingMode: DocSharingMode,
		isCurrentUserDocSharingPresenter: Boolean,
	): Boolean {
		return docSharingMode == DocSharingMode.NAVIGATION_MODE && isCurrentUserDocSharingPresenter
	}

	private fun shouldShowNavigationReturnButton(
		docSharingMode: DocSharingMode,
		isCurrentUserDocSharingPresenter: Boolean,
	): Boolean {
		return docSharingMode == DocSharingMode.MARKUP_MODE && isCurrentUserDocSharingPresenter
	}

	/**
	 * Requires HLGssVideoManager.audioPlusHasBeenUsed, no photo mode, doc sharing or freeze, and a
	 * local participant who is a co-host.
	 */
	private fun shouldShowOnScreenCallQualityButton(): Boolean {
		return HLGssVideoManager.audioPlusHasBeenUsed && !isPhotoMode() && !isDocSharing() && !isFrozen() &&
				HLGssVideoManager.localParticipant.isCoHost
	}

	/**
	 * Uses the same condition as the markup button: the PDF view belongs to the presenter while
	 * navigating.
	 */
	private fun shouldShowPdfView(
		docSharingMode: DocSharingMode,
		isCurrentUserDocSharingPresenter: Boolean,
	): Boolean {
		return isCurrentUserDocSharingPresenter && docSharingMode == DocSharingMode.NAVIGATION_MODE
	}

	private fun shouldShowReturnButtonOnGHoP(): Boolean {
		// A call quality with no value yet counts as AUDIO_PLUS, so the button shows in photo mode
		// or doc sharing until a video status arrives.
		val status = callQuality.value?.status ?: HLCallQuality.Status.AUDIO_PLUS
		return status == HLCallQuality.Status.AUDIO_PLUS && (isPhotoMode() || isDocSharing())
	}

	private fun shouldShowShareMyCameraButton(): Boolean {
		// Offered only to a co-host who is allowed to use the camera while in FACE_TO_FACE.
		return HLGssVideoManager.cameraStateMachine.isCameraAllowed &&
				HLGssVideoManager.localParticipant.isCoHost &&
				localRoleType.value == RoleType.FACE_TO_FACE
	}

	private fun showScreenSharingNotification(sharing: ScreenSharing) {
		// An unknown presenter id yields no notification.
		val participant = HLGssVideoManager.getParticipantFromId(sharing.presenter)
		participant?.let {
			val notificationEvent = NotificationEvent(
				resourceId = 0,
				notificationColorType = NotificationType.INFO,
				messageString = context.getString(
					if (sharing.isScreenSharing) R.string.screen_sharing_started_notification
					else R.string.screen_sharing_stopped_notification,
					participant.name
				)
			)
			addNotificationEvent(notificationEvent)
		}
	}

	private fun showSharingVideoNotification(participant: StateParticipant?) {
		// The announced id is recorded only when a notification is queued. A null participant
		// changes nothing.
		participant?.let {
			newParticipant -> val notification =
			context.resources.getString(R.string.now_sharing_live_video, newParticipant.name)
			oldFeedSharingParticipantId = newParticipant.participantId
			addNotificationEvent(
				NotificationEvent(
					resourceId = 0,
					notificationColorType = NotificationType.INFO,
					messageString = notification
				)
			)
		}
	}

	/**
	 * Read fresh on each access. setRecordingButtonStatus does nothing while it is null.
	 */
	private val recordingSettings
		get() =
			HLGssVideoManager.recordingSettings

	private fun uploadResourceForQKO(
		poseId: String, pose: FloatArray,
		bitmap: Bitmap, filetype: String,
	) {
		HLGssVideoManager.uploadResourceForQKO(poseId, pose, bitmap, filetype)
	}

	private fun validateMenuToolState() {
		if (optionSelectedMenu == MenuSelectedOption.EDIT_QKO) {
			if (!hasLocalQKO()) resetOptionSelectedTool()
		}
	}

	/**
	 * The schema thresholds gate back-to-live-video (13) and quick knowledge (11). The QKO
	 * constants limit the poll after an upload to 10 checks, 300 ms apart.
	 */
	companion object {
		private const val MIN_SCHEMA_VERSION_FOR_BACK_TO_LIVE_VIDEO_ENABLED = 13
		const val MIN_SCHEMA_VERSION_FOR_QUICK_KNOWLEDGE_ENABLED = 11
		private const val QKO_ADDED_CHECK_PERIOD = 300L
		private const val QKO_ADDED_MAX_ATTEMPTS = 10
	}
}
