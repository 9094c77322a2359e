/*
 * Builds an immutable UI state for a source-selection panel from the session state, the local
 * participant's role, the camera state, an audio-only flag and an optional visibility override.
 * processState is a stateless function: it looks up the local role through getRoleType and
 * combines it with the call-quality status and photo mode. blankState supplies a default with
 * every flag false.
 */
package com.renvevex.lime.hlsdk.controllers.state

import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.lime.hlsdk.models.gss.CameraState

class AudioPlusSourceSelectionStateProcessor {
    /**
     * Produced only by blankState and processState, which fill its fields positionally in
     * declaration order.
     */
    data class AudioPlusSourceSelectionUiState(
        val isShown: Boolean,
        val isShowStartVideoButtonShown: Boolean,
        val isCameraDisabled: Boolean,
        val sourceSelectionTextMode: SourceSelectionTextMode,
        val isBackgroundTransparent: Boolean,
        val isShowNoSharedContentFrame: Boolean,
        val isTakePhotoPrimaryButton: Boolean
    )

    /**
     * ON or OFF follows whether the call-quality status is AUDIO_PLUS; only HELPER gets the HELPER
     * variant, and every other role gets the RECEIVER variant.
     */
    enum class SourceSelectionTextMode {
        AUDIO_PLUS_OFF_RECEIVER,
        AUDIO_PLUS_ON_RECEIVER,
        AUDIO_PLUS_OFF_HELPER,
        AUDIO_PLUS_ON_HELPER
    }

    companion object Factory {
        private fun getRoleType(state: GssSessionState, participant: StateParticipant) =
            state.getLocalRoleType(participant.getParticipantId())

        /**
         * Every flag is false and the text mode is AUDIO_PLUS_OFF_HELPER.
         */
        fun blankState() = AudioPlusSourceSelectionUiState(
            isShown = false,
            isShowStartVideoButtonShown = false,
            isCameraDisabled = false,
            sourceSelectionTextMode = SourceSelectionTextMode.AUDIO_PLUS_OFF_HELPER,
            isBackgroundTransparent = false,
            isShowNoSharedContentFrame = false,
            isTakePhotoPrimaryButton = false
        )

        fun processState(
            gssSessionState: GssSessionState,
            localParticipant: StateParticipant,
            cameraStateMachine: CameraState,
            isAudioOnly: Boolean,
            shownOverride: Boolean?
        ): AudioPlusSourceSelectionUiState {
            // Both when blocks are used as values, so each must cover every RoleType; a new role
            // needs a branch in each.
            val sourceSelectionTextMode =
                if (gssSessionState.callQuality.status == HLCallQuality.Status.AUDIO_PLUS) {
                    when (getRoleType(gssSessionState, localParticipant)) {
                        RoleType.HELPER -> SourceSelectionTextMode.AUDIO_PLUS_ON_HELPER
                        RoleType.RECEIVER -> SourceSelectionTextMode.AUDIO_PLUS_ON_RECEIVER
                        RoleType.OBSERVER -> SourceSelectionTextMode.AUDIO_PLUS_ON_RECEIVER
                        RoleType.FACE_TO_FACE -> SourceSelectionTextMode.AUDIO_PLUS_ON_RECEIVER
                        RoleType.SOURCE_PREVIEW -> SourceSelectionTextMode.AUDIO_PLUS_ON_RECEIVER
                    }
                } else {
                    when (getRoleType(gssSessionState, localParticipant)) {
                        RoleType.HELPER -> SourceSelectionTextMode.AUDIO_PLUS_OFF_HELPER
                        RoleType.RECEIVER -> SourceSelectionTextMode.AUDIO_PLUS_OFF_RECEIVER
                        RoleType.OBSERVER -> SourceSelectionTextMode.AUDIO_PLUS_OFF_RECEIVER
                        RoleType.FACE_TO_FACE -> SourceSelectionTextMode.AUDIO_PLUS_OFF_RECEIVER
                        RoleType.SOURCE_PREVIEW -> SourceSelectionTextMode.AUDIO_PLUS_OFF_RECEIVER
                    }
                }

            // An explicit override sets both the frame and the visibility flag.
            val isShowNoSharedContentFrame =
                if (shownOverride != null) shownOverride else (!isAudioOnly && getRoleType(
                    gssSessionState,
                    localParticipant
                ) != RoleType.FACE_TO_FACE)
            // A non-null override wins outright; otherwise the panel needs the frame flag and a
            // HELPER or RECEIVER role. For example, a non-audio-only OBSERVER gets the frame but
            // the panel is hidden, and FACE_TO_FACE gets neither.
            val isShown =
                shownOverride ?: (isShowNoSharedContentFrame && (getRoleType(
                    gssSessionState,
                    localParticipant
                ) == RoleType.HELPER || getRoleType(
                    gssSessionState,
                    localParticipant
                ) == RoleType.RECEIVER))

            // Arguments follow the constructor order. The start-video button needs a status other
            // than AUDIO_PLUS, the RECEIVER role and an enabled camera. The background is
            // transparent only in PHOTO_MODE_GHOP, and take-photo is primary only for RECEIVER.
            return AudioPlusSourceSelectionUiState(
                isShown,
                gssSessionState.callQuality.status != HLCallQuality.Status.AUDIO_PLUS && getRoleType(
                    gssSessionState,
                    localParticipant
                ) == RoleType.RECEIVER && !cameraStateMachine.cameraDisabled,
                cameraStateMachine.cameraDisabled,
                sourceSelectionTextMode,
                gssSessionState.photoMode == PhotoMode.PHOTO_MODE_GHOP,
                isShowNoSharedContentFrame,
                getRoleType(gssSessionState, localParticipant) == RoleType.RECEIVER
            )
        }
    }
}
