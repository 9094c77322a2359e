/*
 * Derives the share dialog's UI state as LiveData from the shared HLGssVideoManager session. Four
 * observers registered in init (call quality, task field type, local role, screen sharing) feed
 * updateCurrentStateText, which rebuilds ShareState with the current share option, its owner's
 * name and whether that owner is the local user. Call quality also toggles screenShareEnabled.
 * EventBus events refresh the face-to-face flag and raise participantsNeedsUpdate, which the UI
 * lowers with participantsUpdated. onCleared undoes every registration made in init, because
 * observeForever observers are not tied to any lifecycle.
 */
package com.renvevex.lime.hlsdk.controllers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.ScreenSharing
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.FeaturesUpdatedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class ShareDialogViewModel : ViewModel() {

    companion object {
        /**
         * Longer names are cut to 15 characters plus an ellipsis, so a shown name is never more
         * than 16 characters.
         */
        private const val MAX_NAME_LENGTH = 16
        private const val ANONYMOUS_NAME = "Anonymous"
    }

    /**
     * Starts true so the first observer loads the participant list. Only participantsUpdated sets
     * it back to false.
     */
    private val _participantsNeedsUpdate = MutableLiveData(true)
    val participantsNeedsUpdate: LiveData<Boolean> = _participantsNeedsUpdate

    private val _showFaceToFaceButton = MutableLiveData(shouldShowF2FButton())
    val showFaceToFaceButton: LiveData<Boolean> = _showFaceToFaceButton

    /**
     * Starts with no option and UNKNOWN quality until the observers fire. updateCurrentStateText
     * and callQualityObserver copy from this value, so it must never be null.
     */
    private val _shareState = MutableLiveData(ShareState(TaskFieldType.NONE, null, false, callQuality = HLCallQuality.Status.UNKNOWN))
    val shareState: LiveData<ShareState> = _shareState

    /**
     * A task change can change who may receive live video, so the participant list is also marked
     * stale.
     */
    private val taskFieldTypeObserver = Observer<TaskFieldType> {
        updateCurrentStateText(it)
        _participantsNeedsUpdate.value = true
    }

    private val roleTypeObserver = Observer<RoleType> {
        // Skipped until the task type LiveData holds a value, because the owner lookup needs a
        // task type.
        val taskFieldType = HLGssVideoManager.taskFieldTypeLiveData.value ?: return@Observer
        updateCurrentStateText(taskFieldType)
    }

    private val callQualityObserver = Observer<HLCallQuality> {
        _shareState.value = _shareState.value?.copy(callQuality = it.status)
        // AUDIO_PLUS disables the screen-share entry even when the session supports screen
        // sharing.
        _screenShareEnabled.value = callSupportsScreenSharing && it.status != HLCallQuality.Status.AUDIO_PLUS
    }

    private val screenShareObserver = Observer<ScreenSharing> {
        // Reads the task type from the session state rather than from taskFieldTypeLiveData.
        updateCurrentStateText(HLGssVideoManager.gssSessionState.taskFieldType)
    }

    val isShareKnowledgeEnabled = HLGssVideoManager.hlCallDelegate?.isShareKnowledgeEnabled ?: false

    enum class ShareOption {
        LiveVideo,
        CapturedPhoto,
        LibraryPhoto,
        Document,
        Whiteboard,
        QuickKnowledge,
        ScreenShare,
        FaceToFace,
    }

    /**
     * Re-read from the session on every access, so it reflects changes made after construction.
     */
    private val callSupportsScreenSharing: Boolean
        get() = HLGssVideoManager.gssSessionState.screenSharingEnabled

    private val _screenShareEnabled = MutableLiveData(callSupportsScreenSharing)
    val screenShareEnabled: LiveData<Boolean> = _screenShareEnabled

    /**
     * Example: GHOP with shareMode LibraryPhoto gives LibraryPhoto, while a GHOP mode outside the
     * four listed gives null. NONE gives FaceToFace unless source preview mode is active.
     */
    private fun getCurrentShareOption(taskFieldType: TaskFieldType): ShareOption? = when(taskFieldType) {
        TaskFieldType.LIVE, TaskFieldType.FROZEN -> ShareOption.LiveVideo
        TaskFieldType.GHOP -> when(HLGssVideoManager.gssSessionState.shareMode) {
            ShareMode.CapturePhoto -> ShareOption.CapturedPhoto
            ShareMode.LibraryPhoto -> ShareOption.LibraryPhoto
            ShareMode.QuickKnowledge -> ShareOption.QuickKnowledge
            ShareMode.Whiteboard -> ShareOption.Whiteboard
            else -> null
        }
        TaskFieldType.GHOD_NAVIGATION, TaskFieldType.GHOD_MARKUP -> ShareOption.Document
        TaskFieldType.SCREEN_SHARING -> ShareOption.ScreenShare
        TaskFieldType.NONE -> if (HLGssVideoManager.isInSourcePreviewMode) null else ShareOption.FaceToFace
    }

    /**
     * The owner id source depends on the task type. For NONE it returns null with no lookup, so
     * the state then shows the anonymous name.
     */
    private fun getOwnerParticipant(taskFieldType: TaskFieldType): StateParticipant? {
        val owner = when (taskFieldType) {
            TaskFieldType.LIVE, TaskFieldType.FROZEN -> HLGssVideoManager.receiverId
            TaskFieldType.GHOP -> HLGssVideoManager.gssSessionState.usePhotoInitiator
            TaskFieldType.GHOD_NAVIGATION, TaskFieldType.GHOD_MARKUP -> HLGssVideoManager.gssSessionState.docSharingPresenterParticipantId
            TaskFieldType.SCREEN_SHARING -> HLGssVideoManager.screenSharingState.value?.presenter
            else -> return null
        }
        return HLGssVideoManager.getParticipantFromId(owner)
    }

    private fun getUserName(participant: StateParticipant?): String {
        val name = participant?.name ?: ANONYMOUS_NAME
        // Example: a 20-character name becomes its first 15 characters followed by "…".
        return if (name.length > MAX_NAME_LENGTH) ("${name.take(MAX_NAME_LENGTH-1)}…") else name
    }

    private fun shouldShowF2FButton(): Boolean = !HLGssVideoManager.gssSessionState.callCenterModeEnabled

    /**
     * The owner is resolved before the copy. If _shareState held null, nothing would be updated.
     */
    private fun updateCurrentStateText(taskFieldType: TaskFieldType) {
        val participant = getOwnerParticipant(taskFieldType)
        _shareState.value = _shareState.value?.let {
            val option = getCurrentShareOption(taskFieldType)
            it.copy(
                taskFieldType = taskFieldType,
                currentShareOption = option,
                isLocalUser = HLGssVideoManager.localParticipant.id == participant?.id,
                remoteUserName = getUserName(participant),
            )
        }
    }

    /**
     * Gives receiverId only while the task is LIVE or FROZEN, and null otherwise.
     */
    val currentLiveVideoOwnerId: String?
        get() {
            with(HLGssVideoManager) {
                if (taskFieldTypeLiveData.value != TaskFieldType.LIVE &&
                    taskFieldTypeLiveData.value != TaskFieldType.FROZEN
                ) {
                    return null
                }
                return receiverId
            }
        }

    val hostId: String
        get() = HLGssVideoManager.hostId!!

    val localParticipant: StateParticipant
        get() = HLGssVideoManager.localParticipant

    // The local participant is sorted to the end of the list.
    fun getParticipantsForShareLiveVideo() =
        HLGssVideoManager.participants
            .filter {
                when {
                    // The local user is listed only if the camera state machine allows sharing.
                    // Other participants are listed only when the local user is a co-host.
                    it.participantId == HLGssVideoManager.localParticipant.participantId ->
                        HLGssVideoManager.cameraStateMachine.canShareLiveVideo()
                    else -> HLGssVideoManager.localParticipant.isCoHost
                }
            }
            .filter {
                // The AI bot is never offered as a live video target.
                it.participantId != HLGssVideoManager.aiBotParticipantId
            }
            .sortedWith(compareBy { it.participantId == localParticipant.participantId })

    val previousLiveVideoOwnerId
        get() = HLGssVideoManager.gssSessionState.lastSharedVideo.receiver

    val isTakePhotoAvailable: Boolean
        get() = HLGssVideoManager.cameraStateMachine.canTakePhoto()

    init {
        // The check prevents a second registration if init's registration has already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // observeForever delivers any existing value right away. This block therefore has to stay
        // below the _screenShareEnabled and _shareState initializers, which the observers write
        // to.
        with(HLGssVideoManager) {
            callQuality.observeForever(callQualityObserver)
            taskFieldTypeLiveData.observeForever(taskFieldTypeObserver)
            localRoleType.observeForever(roleTypeObserver)
            screenSharingState.observeForever(screenShareObserver)
        }
    }

    override fun onCleared() {
        super.onCleared()

        EventBus.getDefault().unregister(this)

        with(HLGssVideoManager) {
            taskFieldTypeLiveData.removeObserver(taskFieldTypeObserver)
            localRoleType.removeObserver(roleTypeObserver)
            callQuality.removeObserver(callQualityObserver)
            screenSharingState.removeObserver(screenShareObserver)
        }
    }

    @Subscribe
    fun onFeaturesUpdated(event: FeaturesUpdatedEvent?) {
        Timber.d("onFeaturesUpdated: $event")
        // Recomputed because a features update can change callCenterModeEnabled.
        _showFaceToFaceButton.value = shouldShowF2FButton()
    }

    /**
     * Forces a participant refresh each time the dialog is opened.
     */
    fun onNewDialog() {
        _participantsNeedsUpdate.value = true
    }

    @Subscribe
    fun onParticipantUpdated(event: ParticipantUpdatedEvent?) {
        Timber.d("onParticipantUpdated: $event")
        _participantsNeedsUpdate.value = true
    }

    /**
     * The UI calls this after rebuilding its list, so that the next event raises the flag again.
     */
    fun participantsUpdated() {
        _participantsNeedsUpdate.value = false
    }

    /**
     * remoteUserName holds the owner's shortened name even when isLocalUser is true.
     */
    data class ShareState(
        val taskFieldType: TaskFieldType,
        val currentShareOption: ShareOption?,
        val isLocalUser: Boolean,
        val remoteUserName: String = ANONYMOUS_NAME,
        val callQuality: HLCallQuality.Status,
    )

    fun shouldShowNoLiveFeedNotification(): Boolean {
        /**
         * Returns false before any state exists. It is true only while call quality is AUDIO_PLUS.
         */
        val shareState = shareState.value ?: return false
        return shareState.callQuality == HLCallQuality.Status.AUDIO_PLUS
    }
}
