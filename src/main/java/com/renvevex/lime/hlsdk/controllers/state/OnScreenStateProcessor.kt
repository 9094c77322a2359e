/*
 * Builds the on-screen bar state for the freeze, swap camera, screen capture and zoom buttons, and
 * applies zoom-menu actions to an earlier state. processState rebuilds all four buttons on each
 * call. Each button's getter pairs a visibility predicate with fixed or session-derived values.
 * Only the zoom button carries anything across calls: its expanded-menu flag is read from
 * previousUiState, and processAction toggles or clears it. Callers pass the last result back as
 * previousUiState so that the menu stays open across updates.
 */
package com.renvevex.lime.hlsdk.controllers.state

import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.ZoomingState
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.libballyhooj.utils.roundToOneDecimal
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.gss.CameraState
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import kotlin.math.abs

/**
 * Computes the UI state of the on-screen bar buttons (freeze, swap camera, screen capture and zoom).
 */
object OnScreenStateProcessor {
    /**
     * Both actions touch only the zoom button's isExpandedMenuOpen flag and leave the other three
     * buttons unchanged.
     */
    sealed interface Action {
        data object CloseZoomLayout : Action
        data object ZoomButtonClicked : Action
    }

    // State of a single bar button
    data class BarButtonUiState(
        val isShown: Boolean,
        val isOn: Boolean,
        val isExpandedMenuOpen: Boolean,
        val buttonText: String? = null
    )

    // The main UI state holder.
    data class OnScreenUiState(
        val freezeButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val swapCameraButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val screenCaptureButtonUiState: BarButtonUiState = BarButtonUiState(true, true, true),
        val zoomButtonUiState: BarButtonUiState = BarButtonUiState(true, true, false, "1.0x")
    )

    // Applies a user action to the previous UI state.
    fun processAction(action: Action, previousState: OnScreenUiState): OnScreenUiState {
        return when (action) {
            // Toggles rather than sets, so two clicks in a row return the menu to its earlier
            // state.
            Action.ZoomButtonClicked -> {
                val current = previousState.zoomButtonUiState
                previousState.copy(zoomButtonUiState = current.copy(isExpandedMenuOpen = !current.isExpandedMenuOpen))
            }

            // Forces the menu closed whatever it was before, so repeating this action is harmless.
            Action.CloseZoomLayout -> {
                previousState.copy(zoomButtonUiState = previousState.zoomButtonUiState.copy(isExpandedMenuOpen = false))
            }

        }
    }

    private fun getFreezeButtonUiState(
        currentState: GssSessionState,
    ): BarButtonUiState {
        val isShown = shouldShowFreezeButton(currentState)
        // isOn mirrors the session's frozen flag, and this button never reports an open menu.
        return BarButtonUiState(
            isShown = isShown,
            isOn = currentState.frozen,
            isExpandedMenuOpen = false
        )
    }

    private fun shouldShowFreezeButton(
        currentState: GssSessionState,
    ): Boolean {
        // The button is shown only when the task field type is FROZEN or LIVE, and hidden for
        // every other type.
        return currentState.taskFieldType == TaskFieldType.FROZEN || currentState.taskFieldType == TaskFieldType.LIVE
    }

    private fun getScreenCaptureButtonUiState(
        currentState: GssSessionState,
        localParticipant: StateParticipant,
    ): BarButtonUiState {
        val isShown = shouldShowScreenCaptureButton(currentState, localParticipant)
        return BarButtonUiState(
            isShown = isShown,
            isOn = false,
            isExpandedMenuOpen = false
        )
    }

    private fun shouldShowScreenCaptureButton(
        currentState: GssSessionState,
        localParticipant: StateParticipant,
    ): Boolean {
        // In each shown case the "screen_capture" permission is the final gate, so without it the
        // button stays hidden.
        return when (currentState.taskFieldType) {
            TaskFieldType.LIVE,
            TaskFieldType.FROZEN,
            TaskFieldType.GHOP,
            TaskFieldType.GHOD_MARKUP ->
                HLPermissions.check("screen_capture")

            TaskFieldType.SCREEN_SHARING -> {
                if (currentState.screenSharing.isScreenSharing) {
                    // During an active share, the presenter is never offered capture, and other
                    // participants still need the permission.
                    if (currentState.screenSharing.presenter != localParticipant.participantId) {
                        HLPermissions.check("screen_capture")
                    } else {
                        false
                    }
                } else {
                    // A SCREEN_SHARING task with no active share falls back to the plain
                    // permission check.
                    HLPermissions.check("screen_capture")
                }
            }

            else -> false
        }
    }

    private fun getSwapCameraButtonUiState(
        cameraStateMachine: CameraState,
    ): BarButtonUiState {
        val isShown = shouldShowSwapCameraButton(cameraStateMachine)
        return BarButtonUiState(
            isShown = isShown,
            isOn = false,
            isExpandedMenuOpen = false
        )
    }

    private fun shouldShowSwapCameraButton(
        cameraStateMachine: CameraState,
    ): Boolean {
        // All four conditions must hold. A null shouldCameraBeOn value counts as false. The task
        // type comes from HLGssVideoManager's live data rather than from the session state, so it
        // can lag behind or differ from the state passed to processState.
        return cameraStateMachine.isCameraAllowed && cameraStateMachine.shouldCameraBeOn.value == true
                && cameraStateMachine.isReceiverRole && HLGssVideoManager.taskFieldTypeLiveData.value == TaskFieldType.LIVE
    }

    private fun getZoomButtonUiState(
        currentState: GssSessionState,
        zoomingState: ZoomingState,
        previousUiState: OnScreenUiState?
    ): BarButtonUiState {

        val defaultZoomButtonUiState =
            BarButtonUiState(isShown = true, isOn = true, isExpandedMenuOpen = false, buttonText = "1.0x")
        // With no earlier state, the default applies, so the menu starts closed.
        val previousZoomButtonUiState = previousUiState?.zoomButtonUiState ?: defaultZoomButtonUiState
        val isShown = shouldShowZoomButton(currentState, zoomingState)

        // A hidden button forces the menu closed. The next call then reads false from the previous
        // state, so the menu does not pop open again when the button reappears.
        val isExpandedMenuOpen = if (isShown.not()) {
            false
        } else {
            previousZoomButtonUiState.isExpandedMenuOpen
        }
        val isOn = true
        // The label is the zoom value as formatted by roundToOneDecimal, followed by "x".
        val buttonText = "${zoomingState.zoomValue.roundToOneDecimal()}x"
        return BarButtonUiState(
            isShown = isShown,
            isOn = isOn,
            isExpandedMenuOpen = isExpandedMenuOpen,
            buttonText = buttonText
        )
    }

    private fun shouldShowZoomButton(
        currentState: GssSessionState,
        zoomingState: ZoomingState,
    ): Boolean {
        // The small tolerance treats a near-zero zoom range as no range. For example, min 1.0 and
        // max 1.0 give a difference of 0, so the button is hidden even when zooming is available.
        return currentState.taskFieldType == TaskFieldType.LIVE &&
                zoomingState.zoomingCapable.available &&
                abs(zoomingState.zoomingCapable.max - zoomingState.zoomingCapable.min) > 0.0001f
    }

    /**
     * Calculates the OnScreenUiState from the session, camera and zoom state.
     */
    fun processState(
        gssSessionState: GssSessionState,
        localParticipant: StateParticipant,
        cameraStateMachine: CameraState,
        previousUiState: OnScreenUiState?,
        zoomingState: ZoomingState,
    ): OnScreenUiState {
        // The four getters share no state, so their order does not matter. Only the zoom getter
        // reads previousUiState.
        return OnScreenUiState(
            freezeButtonUiState = getFreezeButtonUiState(gssSessionState),
            swapCameraButtonUiState = getSwapCameraButtonUiState(cameraStateMachine),
            screenCaptureButtonUiState = getScreenCaptureButtonUiState(gssSessionState, localParticipant),
            zoomButtonUiState = getZoomButtonUiState(gssSessionState, zoomingState, previousUiState)
        )
    }
}
