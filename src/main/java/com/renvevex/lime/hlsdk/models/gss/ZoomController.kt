/*
 * Keeps a StateFlow of the receiver's zoom capability and value, rebuilt from each session state
 * update, and turns zoom requests into session commands sent through networkFacade. zoomIn,
 * zoomOut and resetLocalCameraZoom never change the flow themselves; they only send a new value,
 * and the flow changes only when onGssSessionStateUpdated passes in new state or refresh resets
 * it. When the local user is the receiver and zoom is available, each update also posts
 * SetCameraZoomEvent so the local camera applies the value.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.ZoomingCapable
import com.renvevex.libballyhooj.gss.models.ZoomingState
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.ZoomingStateChangedListener
import com.renvevex.lime.hlsdk.events.SetCameraZoomEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class ZoomController(
    private val networkFacade: GssSessionFacade,
    private val gssSessionHolder: GssSessionStateProvider
) : ZoomingStateChangedListener, Refreshable {

    private val mutableZoomState = MutableStateFlow(
        ZoomingState()
    )
    val zoomState: StateFlow<ZoomingState> = mutableZoomState.asStateFlow()

    /**
     * The builder result can be null; the elvis return then leaves the function before
     * updateState, so nothing is sent.
     */
    fun updateLocalZoomingCapable(zoomingCapable: ZoomingCapable) {
        Timber.d("updateLocalCameraZoomingCapable: %s", zoomingCapable)
        networkFacade.updateState(
            gssSessionHolder.gssSessionState.buildUpdateZoomCapableCommand(
                networkFacade.localParticipant.participantId,
                zoomingCapable
            )
                ?: return
        )
    }

    override fun refresh()
    {
        mutableZoomState.value = ZoomingState()
    }

    //This is on Receiver
    fun resetLocalCameraZoom() {
        Timber.d("resetLocalCameraZoomLevel")
        if (isLocalReceiver()) setRoleZoomLevel(1.0f)
    }

    /**
     * Steps from the last received zoom value and clamps only at max. Example: value 2.5, step
     * 1.0, max 3.0 gives 3.5, sent as 3.0. Nothing happens when zooming is unavailable.
     */
    fun zoomIn() {
        val zoomingState = zoomState.value
        if (zoomingState.zoomingCapable.available) {
            val currentZoomValue = zoomingState.zoomValue
            val step = zoomingState.zoomingCapable.step
            val newZoomValue = currentZoomValue + step
            setRoleZoomLevel(
                when {
                    newZoomValue > zoomingState.zoomingCapable.max ->
                        zoomingState.zoomingCapable.max
                    else -> newZoomValue
                }
            )
        }
    }

    /**
     * Mirror of zoomIn, clamped only at min. Example: value 1.5, step 1.0, min 1.0 gives 0.5, sent
     * as 1.0.
     */
    fun zoomOut() {
        val zoomingState = zoomState.value
        if (zoomingState.zoomingCapable.available) {
            val currentZoomLevel = zoomingState.zoomValue
            val step = zoomingState.zoomingCapable.step
            val newZoomValue = currentZoomLevel - step
            setRoleZoomLevel(
                when {
                    newZoomValue < zoomingState.zoomingCapable.min ->
                        zoomingState.zoomingCapable.min
                    else -> newZoomValue
                }
            )
        }
    }

    override fun onGssSessionStateUpdated(gssSessionState: GssSessionState) {
        Timber.d("onGssSessionStateUpdated")
        invalidateZoomingState(gssSessionState)
    }

    private fun isLocalReceiver(): Boolean {
        return networkFacade.localUserRoleType == RoleType.RECEIVER
    }

    /**
     * A null command from the builder skips the update.
     */
    private fun setRoleZoomLevel(zoomingValue: Float) {
        Timber.d("updateRoleCameraZoomLevel: $zoomingValue")
        networkFacade.updateState(
            gssSessionHolder.gssSessionState.buildUpdateZoomingValueCommand(zoomingValue) ?: return
        )
    }

    private fun invalidateZoomingState(gssSessionState: GssSessionState) {
        val zoomingValue = gssSessionState.zoomingValue
        // Capability comes from the receiver participant; with no receiver id or no matching
        // participant, a default ZoomingCapable is used.
        val zoomingCapable = gssSessionState.receiverId?.let {
            gssSessionState.stateParticipants[it]?.zoomingCapable
        } ?: ZoomingCapable()

        mutableZoomState.value = ZoomingState(
            zoomingCapable,
            zoomingValue
        )
        Timber.d("invalidateZoomingState: $zoomingValue, $zoomingCapable")
        // Only a receiver applies the value to its own camera, and only when the receiver's
        // capability reports zoom available.
        if (networkFacade.localUserRoleType == RoleType.RECEIVER && zoomingCapable.available) {
            EventBus.getDefault().post(
                SetCameraZoomEvent(zoomingValue)
            )
            Timber.d("during invalidate set local camera zoom: $zoomingValue")
        }
    }
}
