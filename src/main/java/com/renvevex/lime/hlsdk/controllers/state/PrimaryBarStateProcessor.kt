package com.renvevex.lime.hlsdk.controllers.state

import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.controllers.InCallMenuDialogType
import com.renvevex.lime.hlsdk.models.gss.CallCenterStateHolder
import com.renvevex.lime.hlsdk.models.gss.CameraState
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

/**
 * Turns the session state into the UI state of the primary action bar,
 * deciding for each button whether it is shown, on and has its menu open.
 */
class PrimaryBarStateProcessor {

    /**
     * Represents the UI state for a single button in the primary action bar.
     *
     * @property isShown Whether the button should be visible.
     * @property isOn Whether the button should be in an "On" state.
     * @property isExpandedMenuOpen Whether the associated expanded menu is currently open.
     * @property active Whether the button is active. Defaults to true.
     */
    data class BarButtonUiState(
        val isShown: Boolean,
        val isOn: Boolean,
        val isExpandedMenuOpen: Boolean,
        val active: Boolean = true
    )

    /**
     * A holder for the UI states of all buttons in the primary action bar.
     * 
     * Each property corresponds to a specific button in the call controls UI.
     */
    data class PrimaryActionBarUiState(
        val mainButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val shareButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val mergeButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val participantButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val cameraButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val microphoneButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val liveCaptionsButtonUiState: BarButtonUiState = BarButtonUiState(false, false, false),
    )

    /**
     * blankState differs from the default constructor: here live captions is shown, on and open,
     * while the defaults hide it.
     */
    companion object Factory {
        /**
         * Generates a "blank" state where every button is shown, "on" and has its menu open.
         */
        fun blankState(): PrimaryActionBarUiState = PrimaryActionBarUiState(
            BarButtonUiState(true, true, true),
            BarButtonUiState(true, true, true),
            BarButtonUiState(true, true, true),
            BarButtonUiState(true, true, true),
            BarButtonUiState(true, true, true),
            BarButtonUiState(true, true, true),
            BarButtonUiState(true, true, true),
        )

        /**
         * Processes the session state and participant info to determine the [PrimaryActionBarUiState].
         *
         * @param gssSessionState Current state of the GSS session.
         * @param localParticipant State of the local user in the session.
         * @param cameraStateMachine Current state of the camera.
         * @param micStateMachine Current state of the microphone.
         * @param currentlyOpenMenu The menu type currently displayed, if any.
         * @param captionsFeatureEnabled Whether the live captions button may be shown.
         */
        fun processState(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant,
            cameraStateMachine: CameraState,
            micStateMachine: CallCenterStateHolder,
            currentlyOpenMenu: InCallMenuDialogType?,
            captionsFeatureEnabled: Boolean,
        ): PrimaryActionBarUiState {
            // The arguments are positional and must follow the PrimaryActionBarUiState order:
            // main, share, merge, participant, camera, microphone, live captions.
            return PrimaryActionBarUiState(
                getMainButtonUiState(gssSessionState, currentlyOpenMenu, localParticipant),
                getShareButtonUiState(gssSessionState, currentlyOpenMenu, localParticipant),
                getMergeButtonUiState(gssSessionState, currentlyOpenMenu, localParticipant, cameraStateMachine),
                getParticipantButtonUiState(gssSessionState, currentlyOpenMenu, localParticipant),
                getCameraButtonUiState(gssSessionState, currentlyOpenMenu, localParticipant, cameraStateMachine),
                getMicrophoneButtonUiState(gssSessionState, currentlyOpenMenu, micStateMachine),
                getLiveCaptionsButtonUiState(gssSessionState, localParticipant, captionsFeatureEnabled)
            )
        }

        /**
         * Logic for the Main button.
         */
        private fun getMainButtonUiState(
            gssSessionState: GssSessionState,
            currentlyOpenMenu: InCallMenuDialogType?,
            localParticipant: StateParticipant
        ): BarButtonUiState{
            // The name holds the menu state. It is passed as isExpandedMenuOpen, not as isOn.
            val isOn = currentlyOpenMenu == InCallMenuDialogType.MAIN
            // Always shown, never on; only its menu state varies
            return BarButtonUiState(true, false, isOn)
        }

        /**
         * Logic for the Share button.
         */
        private fun getShareButtonUiState(
            gssSessionState: GssSessionState,
            currentlyOpenMenu: InCallMenuDialogType?,
            localParticipant: StateParticipant
        ): BarButtonUiState{
            // This goes into the expanded-menu slot. isActive decides whether the button is on.
            val isOn = currentlyOpenMenu == InCallMenuDialogType.SHARE
            // The share button is shown in every state.
            val shouldShow = true
            val isActive = isShareActive(gssSessionState, localParticipant)

            return BarButtonUiState(shouldShow, isActive, isOn)
        }

        /**
         * Logic for the Merge button.
         */
        private fun getMergeButtonUiState(
            gssSessionState: GssSessionState,
            currentlyOpenMenu: InCallMenuDialogType?,
            localParticipant: StateParticipant,
            cameraStateMachine: CameraState
        ): BarButtonUiState{
            val isOn = currentlyOpenMenu == InCallMenuDialogType.MERGE
            val shouldShow = shouldShowMergeButton(gssSessionState, localParticipant)
            // Merge shows as on while a helper camera is pending.
            val isActive = cameraStateMachine.isHelperCameraPending

            return BarButtonUiState(shouldShow, isActive, isOn)
        }

        /**
         * Logic for the Participant List button.
         */
        private fun getParticipantButtonUiState(
            gssSessionState: GssSessionState,
            currentlyOpenMenu: InCallMenuDialogType?,
            localParticipant: StateParticipant
        ): BarButtonUiState{
            // This goes into the expanded-menu slot. The participant button itself is never on.
            val isOn = currentlyOpenMenu == InCallMenuDialogType.PARTICIPANT
            val shouldShow = shouldShowParticipantButton(gssSessionState, localParticipant)

            return BarButtonUiState(shouldShow, false, isOn)
        }

        /**
         * Logic for the Camera button.
         */
        private fun getCameraButtonUiState(
            gssSessionState: GssSessionState,
            currentlyOpenMenu: InCallMenuDialogType?,
            localParticipant: StateParticipant,
            cameraStateMachine: CameraState
        ): BarButtonUiState{
            // A null LiveData value counts as off.
            val isActive = cameraStateMachine.shouldCameraBeOn.value == true
            val shouldShow = shouldShowCameraButton(gssSessionState, localParticipant, cameraStateMachine)
            // This holds the menu state and is passed as isExpandedMenuOpen. isActive fills the
            // isOn slot.
            val isOn = currentlyOpenMenu == InCallMenuDialogType.CAMERA

            return BarButtonUiState(shouldShow, isActive, isOn)
        }

        /**
         * Logic for the Microphone button.
         */
        private fun getMicrophoneButtonUiState(
            gssSessionState: GssSessionState,
            currentlyOpenMenu: InCallMenuDialogType?,
            micStateMachine: CallCenterStateHolder
        ): BarButtonUiState{
            val isOn = currentlyOpenMenu == InCallMenuDialogType.MIC
            // A null LiveData value counts as false, so the button stays hidden until a value
            // arrives.
            val shouldShow = micStateMachine.secondaryEnabledLiveData.value == true
            // This fills the isOn slot. The local isOn fills the expanded-menu slot.
            val isActive = micStateMachine.optionsEnabledLiveData.value == true
            // This is the only button that sets the fourth field, active. All others keep its
            // default of true.
            val isEnabled = micStateMachine.inputEnabledFlow.value

            return BarButtonUiState(shouldShow, isActive, isOn, isEnabled)
        }

        /**
         * Logic for the Live Captions button.
         */
        private fun getLiveCaptionsButtonUiState(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant,
            enableCaptions: Boolean
        ): BarButtonUiState{
            // Both the session flag and the feature flag must be true. If either is false, the
            // button is hidden.
            val shouldShow = gssSessionState.liveCaptionsEnabled && enableCaptions
            val isActive = localParticipant.isCaptionsEnabled
            // Live captions has no menu, so it never reports one as open.
            val isOn = false

            return BarButtonUiState(shouldShow, isActive, isOn)
        }

        /**
         * Determines if the camera button should be visible based on the camera and session state.
         */
        private fun shouldShowCameraButton(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant,
            cameraStateMachine: CameraState,
        ): Boolean {
            // The camera button is hidden whenever the merge button is shown, so the two never
            // appear together. Otherwise it needs an allowed camera and a LIVE or NONE field,
            // unless the local role is FACE_TO_FACE.
            return !shouldShowMergeButton(
                gssSessionState,
                localParticipant
            )
                    && cameraStateMachine.isCameraAllowed
                    && (gssSessionState.taskFieldType == TaskFieldType.LIVE ||
                    gssSessionState.taskFieldType == TaskFieldType.NONE ||
                    HLGssVideoManager.localRoleType.value == RoleType.FACE_TO_FACE)
        }

        /**
         * Determines if the merge button should be visible.
         * Requires more than one participant, an allowed camera and a fitting field type.
         */
        private fun shouldShowMergeButton(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant
        ): Boolean {
            // The camera check reads HLGssVideoManager.cameraStateMachine, not a passed-in
            // CameraState. A session with a single participant never shows merge.
            if (gssSessionState.stateParticipants.size > 1 && HLGssVideoManager.cameraStateMachine.isCameraAllowed) {
                // The when is used as a value, so it must cover every TaskFieldType. A new field
                // type fails to compile here until it is given a merge rule.
                return when (gssSessionState.taskFieldType) {
                    // In a LIVE or FROZEN field, only a RECEIVER loses the merge button. Every
                    // other role keeps it.
                    TaskFieldType.LIVE, TaskFieldType.FROZEN -> getRoleType(gssSessionState, localParticipant) != RoleType.RECEIVER
                    TaskFieldType.GHOP -> true
                    TaskFieldType.GHOD_NAVIGATION -> false
                    TaskFieldType.GHOD_MARKUP -> true
                    TaskFieldType.SCREEN_SHARING, TaskFieldType.NONE -> false
                }
            }
            return false
        }

        /**
         * Determines if the participant list button should be visible.
         * Requires the local user to be a CoHost and a session version of at least 9.
         */
        private fun shouldShowParticipantButton(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant
        ): Boolean {
            // Both conditions are required. For example, a CoHost in a version 8 session, or a
            // non-CoHost in a version 9 session, gets no button.
            return localParticipant.isCoHost && gssSessionState.version >= 9
        }

        /**
         * Helper to get the role type of the local participant from the session state.
         */
        private fun getRoleType(gssSessionState: GssSessionState, localParticipant: StateParticipant): RoleType {
            return gssSessionState.getLocalRoleType(localParticipant.participantId)
        }

        /**
         * Determines if the share button should be on: the local role is not face to face.
         */
        private fun isShareActive(gssSessionState: GssSessionState, localParticipant: StateParticipant): Boolean {
            // Every role except FACE_TO_FACE shows share as on.
            return getRoleType(gssSessionState, localParticipant) != RoleType.FACE_TO_FACE
        }
    }
}
