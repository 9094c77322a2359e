/*
 * Holds the inputs that decide whether the local camera runs (permission, disabled flag, role,
 * menu button, video stream service connection, photo capture, screen sharing, audio-plus mode,
 * and the task field type read from HLGssVideoManager) and turns them into four observable
 * outputs: shouldCameraBeOn, shouldBeSendingFramesThroughVideoService, shouldGssCameraBeOn and
 * cameraMenuAvailable. Most mutators store their input and then rerun the same four update methods
 * in the same order, so each output is recomputed from the current fields. The outputs are written
 * with postValue and may reach observers later, while cameraOnLive and shouldShowMergerDialog are
 * mostly set with value, which LiveData allows only on the main thread.
 */
package com.renvevex.lime.hlsdk.models.gss

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import timber.log.Timber

class CameraState : Refreshable {
    private var permissionGranted = true
    var cameraDisabled = false
        private set
    var role: RoleType = RoleType.FACE_TO_FACE
        private set
    /**
     * Menu-button state last chosen while the role was FACE_TO_FACE; setRole restores it whenever
     * the role becomes FACE_TO_FACE again, so leaving and returning keeps that choice.
     */
    private var faceToFaceCameraOnPreference = true
    var isCameraMenuButtonOn = true
        private set
    var gssCameraOn = true
    private var videoStreamServiceConnected = false
    private var isTakingGhopPhoto = false
    /**
     * Only updateFrozenPictureState sets this, and only while the task field is FROZEN: true for
     * RECEIVER, false for other roles; isCameraActiveForRole reads it for a receiver in a FROZEN
     * task.
     */
    private var cameraNeedsToTakeFrozenPicture = false
    private var isAudioPlusMode = false

    /**
     * Set with value in the enable, disable, stop and role paths, so a read right after, such as
     * isHelperCameraPending, sees the new state at once; refresh posts instead.
     */
    val cameraOnLive = MutableLiveData(false)

    // Mirrors cameraOnLive until replaced through setCameraOnPublic
    private var cameraOnPublic: LiveData<Boolean> = cameraOnLive

    var shouldCameraBeOn = MutableLiveData(false)
    var shouldBeSendingFramesThroughVideoService = MutableLiveData(false)
    var shouldGssCameraBeOn = MutableLiveData(false)
    var cameraMenuAvailable = MutableLiveData(true)

    /**
     * True while a helper has turned its camera on to merge, so the camera choice dialog shows.
     */
    val shouldShowMergerDialog = MutableLiveData(false)

    var isScreenSharing = false
        private set


    fun getCameraOnPublic(): LiveData<Boolean> {
        return cameraOnPublic
    }

    /**
     * All three must hold; audio-plus mode blocks the camera even with permission granted and the
     * camera not disabled.
     */
    val isCameraAllowed: Boolean
        get() = permissionGranted && !cameraDisabled && !isAudioPlusMode

    val isPermissionGranted: Boolean
        get() = permissionGranted

    val isHelper: Boolean
        get() = role == RoleType.HELPER

    /**
     * shouldCameraBeOn is posted, so its value can trail the latest inputs. Example: a helper with
     * shouldCameraBeOn true and cameraOnLive false or null gives true; once cameraOnLive turns
     * true it gives false.
     */
    val isHelperCameraPending: Boolean
        get() {
            if (role == RoleType.HELPER) {
                return shouldCameraBeOn.value == true && cameraOnLive.value != true
            }
            return false
        }

    val isReceiverRole: Boolean
        get() = role == RoleType.RECEIVER

    /**
     * The local camera may be offered as the shared live video.
     */
    fun canShareLiveVideo(): Boolean = isCameraAllowed

    /**
     * A photo may be taken with the local camera.
     */
    fun canTakePhoto(): Boolean = isCameraAllowed

    fun setCameraOnPublic(cameraOn: LiveData<Boolean>) {
        cameraOnPublic = cameraOn
    }

    fun setScreenSharing(screenSharing: Boolean) {
        isScreenSharing = screenSharing
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun resetHelperState() {
        cameraOnLive.value = false
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    /**
     * Only a helper raises the merger dialog flag. Turning the menu button on also reruns the four
     * updates.
     */
    fun enableCameraOnLive() {
        cameraOnLive.value = true
        shouldShowMergerDialog.value = isHelper
        setCameraMenuButtonOn(true)
    }

    fun disableCameraOnLive() {
        cameraOnLive.value = false
        shouldShowMergerDialog.value = false
        setCameraMenuButtonOn(false)
    }

    /**
     * Same as disableCameraOnLive, then reruns the four updates again after the button change.
     */
    fun stopCameraOnLive() {
        cameraOnLive.value = false
        shouldShowMergerDialog.value = false
        setCameraMenuButtonOn(false)
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun isTakingGhopPhoto(): Boolean {
        return isTakingGhopPhoto
    }

    /**
     * Outside a FROZEN task the flag keeps its last value, but the outputs are still recomputed
     * because the task type itself feeds isCameraActiveForRole.
     */
    fun updateFrozenPictureState() {
        if (HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.FROZEN) {
            cameraNeedsToTakeFrozenPicture = role == RoleType.RECEIVER
        }
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    /**
     * Decision order: GHOD_NAVIGATION turns the camera off for every role; a RECEIVER follows
     * isCameraAllowed in LIVE, the frozen-picture flag in FROZEN, and cameraOnLive for any other
     * or null task type; all other roles follow isCameraAllowed.
     */
    fun isCameraActiveForRole(): Boolean {
        if (HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.GHOD_NAVIGATION) {
            return false
        }
        if (role == RoleType.RECEIVER) {
            if (HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.LIVE) {
                return isCameraAllowed
            } else if (HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.FROZEN) {
                return cameraNeedsToTakeFrozenPicture
            } else {
                // A null cameraOnLive value counts as off.
                val isCameraOnLive = cameraOnLive.value
                return if (isCameraOnLive == true) true else false
            }
        } else {
            return isCameraAllowed
        }
    }

    fun refreshLiveData() {
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun updateCameraMenuAvailable() {
        // Screen sharing keeps the menu available even when the camera itself is not allowed or
        // not active for the role.
        cameraMenuAvailable.postValue(isScreenSharing || (isCameraAllowed && isCameraActiveForRole()))
    }

    fun updateFramesSendingState() {
        // Requires the public camera-on value to be exactly false: null blocks sending just like
        // true, so until cameraOnPublic holds a value, no frames are sent.
        val isCameraOnLivePublic = videoStreamServiceConnected && cameraOnPublic.value == false
        // && binds tighter than ||, so there are two paths: the camera path needs every camera
        // condition, the screen-sharing path needs only screen sharing plus the connected service
        // and a false public value. Example: screen sharing with permission denied still gives
        // true when the service is connected and cameraOnPublic is false.
        val sendingFramesThroughVideoService =
            isCameraAllowed && !isTakingGhopPhoto && isCameraActiveForRole() && isCameraMenuButtonOn && isCameraOnLivePublic ||
                    isScreenSharing && isCameraOnLivePublic
        shouldBeSendingFramesThroughVideoService.postValue(sendingFramesThroughVideoService)
    }

    fun updateShouldCameraBeOn() {
        // Screen sharing forces this false whatever the other inputs; the video stream service
        // must also be connected.
        shouldCameraBeOn.postValue(isCameraAllowed && !isTakingGhopPhoto && isCameraActiveForRole()
                && videoStreamServiceConnected && isCameraMenuButtonOn && !isScreenSharing)
    }

    fun updateShouldGssCameraBeOn() {
        // Unlike shouldCameraBeOn, this ignores role, task type, photo capture and the service
        // connection, and a null cameraOnPublic value gives false.
        val shouldBeOn =
            !isScreenSharing && isCameraAllowed && isCameraMenuButtonOn && cameraOnPublic.value == false
        shouldGssCameraBeOn.postValue(shouldBeOn)
    }

    fun refreshAll() {
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    /**
     * Fields are reset directly, so no update runs per field; the explicit false posts come first,
     * and setScreenSharing(false) at the end posts outputs recomputed from the defaults, which are
     * the last values posted.
     */
    override fun refresh() {
        permissionGranted = true
        cameraDisabled = false
        // Assigned directly rather than through setRole, so faceToFaceCameraOnPreference is not
        // applied to the menu button here.
        role = RoleType.FACE_TO_FACE
        isCameraMenuButtonOn = true
        gssCameraOn = true
        videoStreamServiceConnected = false
        isTakingGhopPhoto = false
        cameraNeedsToTakeFrozenPicture = false
        cameraOnLive.postValue(false)
        shouldShowMergerDialog.postValue(false)
        shouldCameraBeOn.postValue(false)
        shouldBeSendingFramesThroughVideoService.postValue(false)
        shouldGssCameraBeOn.postValue(false)
        cameraMenuAvailable.postValue(true)
        isAudioPlusMode = false
        setScreenSharing(false)
    }

    /**
     * Like isCameraAllowed but ignores audio-plus mode.
     */
    fun isPermissionAndNotDisabled(): Boolean {
        return permissionGranted && !cameraDisabled
    }

    /**
     * Applies the role through setRole first, passing the old role explicitly, then adjusts the
     * menu button: RECEIVER or SOURCE_PREVIEW turns it on; otherwise it goes off when this is not
     * a reset, or when switching into HELPER from another role during a LIVE task; FACE_TO_FACE
     * keeps what setRole restored. Example: a reset with HELPER as both old and new role leaves
     * the button unchanged, while the same call with isResetCamera false turns it off.
     */
    fun onRoleChanged(
        isResetCamera: Boolean,
        newLocalRoleType: RoleType,
        oldLocalRoleType: RoleType
    ) {
        setRole(newLocalRoleType, oldLocalRoleType)
        val newLocalRoleTypeToCheck = newLocalRoleType

        if (newLocalRoleTypeToCheck != RoleType.FACE_TO_FACE) {
            // role already equals the new role after setRole, so both checks test the new role.
            if (newLocalRoleTypeToCheck == RoleType.RECEIVER || role == RoleType.SOURCE_PREVIEW) {
                setCameraMenuButtonOn(true)
            } else if (!isResetCamera ||
                newLocalRoleTypeToCheck == RoleType.HELPER && newLocalRoleTypeToCheck != oldLocalRoleType
                && HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.LIVE
            ) {
                setCameraMenuButtonOn(false)
            }
        }
    }

    fun setPermissionGranted(permissionGranted: Boolean) {
        this.permissionGranted = permissionGranted
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun setTakingGhopPhoto(takingGhopPhoto: Boolean) {
        // Repeated calls with the same value return without recomputing.
        if (isTakingGhopPhoto != takingGhopPhoto) {
            isTakingGhopPhoto = takingGhopPhoto
            updateShouldCameraBeOn()
            updateFramesSendingState()
            updateShouldGssCameraBeOn()
            updateCameraMenuAvailable()
        }
    }

    /**
     * Logs and prints the current stack trace on every call. The preference is saved only while
     * the role is FACE_TO_FACE, so changes made in other roles do not alter what is restored
     * later.
     */
    fun setCameraMenuButtonOn(cameraButtonOn: Boolean) {
        Timber.d("ANDRSDK-1177 setCameraMenuButtonOn: %s", cameraButtonOn)
        Thread.dumpStack()
        isCameraMenuButtonOn = cameraButtonOn
        if (role == RoleType.FACE_TO_FACE) {
            faceToFaceCameraOnPreference = cameraButtonOn
        }
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    /**
     * oldRole defaults to the role before this call. role is assigned before the branches, so the
     * setCameraMenuButtonOn calls they make see the new role: entering HELPER turns the button off
     * without touching the face-to-face preference, and entering FACE_TO_FACE writes the
     * preference back unchanged.
     */
    fun setRole(newRole: RoleType, oldRole: RoleType = role) {
        role = newRole
        if (newRole == RoleType.HELPER && oldRole != RoleType.HELPER) disableCameraOnLive()
        // A receiver's cameraOnLive is cleared without changing the menu button or the merger
        // dialog flag.
        if (newRole == RoleType.RECEIVER) cameraOnLive.value = false
        if (newRole == RoleType.FACE_TO_FACE) setCameraMenuButtonOn(faceToFaceCameraOnPreference)
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun setAudioPlusMode(audioPlusMode: Boolean) {
        isAudioPlusMode = audioPlusMode
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun setVideoStreamServiceConnected(videoStreamConnected: Boolean) {
        videoStreamServiceConnected = videoStreamConnected
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    fun setCameraDisabled(cameraDisabled: Boolean) {
        this.cameraDisabled = cameraDisabled
        updateShouldCameraBeOn()
        updateFramesSendingState()
        updateShouldGssCameraBeOn()
        updateCameraMenuAvailable()
    }

    val isCameraDisabled: Boolean
        get() = cameraDisabled

    fun isScreenSharingOn(): Boolean {
        return isScreenSharing
    }

    /**
     * Multi-line dump for logging; the LiveData outputs show their current value, which can trail
     * pending posts.
     */
    override fun toString(): String {
        return """
            permissionGranted: $permissionGranted
            cameraDisabled: $cameraDisabled
            role: $role
            faceToFaceCameraOnPreference: $faceToFaceCameraOnPreference
            cameraMenuButtonOn: $isCameraMenuButtonOn
            gssCameraOn: $gssCameraOn
            videoStreamServiceConnected: $videoStreamServiceConnected
            isTakingGhopPhoto: $isTakingGhopPhoto
            cameraNeedsToTakeFrozenPicture: $cameraNeedsToTakeFrozenPicture
            isAudioPlusMode: $isAudioPlusMode
            isScreenSharing: $isScreenSharing
            shouldCameraBeOn: ${shouldCameraBeOn.value}
            shouldBeSendingFramesThroughVideoService: ${shouldBeSendingFramesThroughVideoService.value}
            shouldGssCameraBeOn: ${shouldGssCameraBeOn.value}
            cameraMenuAvailable: ${cameraMenuAvailable.value}
        """.trimIndent()
    }
}
