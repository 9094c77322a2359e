/*
 * Keeps a flashlight state flow for the session and tells the local device whether to light its
 * flashlight. Sessions at version 16 or above carry availability and on-state in the shared
 * session state, so changes are sent as commands through the network facade and come back through
 * onGssSessionStateUpdated. Older sessions keep them in the local fields below. Either path ends
 * in invalidateFlashlightState, which recomputes the flow and posts a SetFlashlightEvent.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.libballyhooj.gss.models.FlashlightState
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.FlashlightStateChangedListener
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.events.SetFlashlightEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class FlashlightController(
    private val networkFacade: GssSessionFacade,
    private val gssSessionHolder: GssSessionStateProvider
) : FlashlightStateChangedListener, Refreshable
{
    private val mutableFlashlightState = MutableStateFlow(FlashlightState())
    val flashlightState = mutableFlashlightState.asStateFlow()
    // Used only for sessions below version 16, where it decides availability together with the
    // receiver role.
    var localCameraFlashlightCapable = false
    // Holds the requested on-state for sessions below version 16; newer sessions ignore it and
    // read flashlightOn from the session state.
    var pendingGlobalFlashlightOn = false

    override fun refresh() { mutableFlashlightState.value = FlashlightState() }

    fun updateLocalCameraFlashlightCapable(flashlightAvailable: Boolean)
    {
        Timber.d("updateLocalCameraFlashlightCapable: $flashlightAvailable")
        // On newer sessions the state is not recomputed here; the recompute follows when the
        // updated session state arrives.
        if (isFlashlightSupported()) { sendFlashlightAvailableCommand(flashlightAvailable) }
        else
        {
            localCameraFlashlightCapable = flashlightAvailable
            invalidateFlashlightState(gssSessionHolder.getGssSessionState())
        }
    }

    override fun onGssSessionStateUpdated(gssSessionState: GssSessionState) { invalidateFlashlightState(gssSessionState) }

    // Only the receiver, or a forced call, changes the session-wide flashlight state
    fun updateGlobalFlashlightOn(turnOn: Boolean, force: Boolean)
    {
        if (force || networkFacade.localUserRoleType == RoleType.RECEIVER)
        {
            Timber.d("updateGlobalSessionFlashlightOn: $turnOn, force: $force")
            if (isFlashlightSupported()) { sendFlashlightOnCommand(turnOn) }
            else
            {
                pendingGlobalFlashlightOn = turnOn
                invalidateFlashlightState(gssSessionHolder.getGssSessionState())
            }
        }
    }

    fun sendFlashlightAvailableCommand(flashlightAvailable: Boolean)
    {
        val localParticipant = networkFacade.getLocalParticipant()
        // If the builder returns null, no command is sent.
        gssSessionHolder.getGssSessionState().buildUpdateFlashlightAvailableCommand(localParticipant.participantId, flashlightAvailable)?.let {
                command -> networkFacade.updateState(command)
        }
    }

    fun isFlashlightSupported(gssSessionState: GssSessionState = gssSessionHolder.getGssSessionState()): Boolean { return gssSessionState.version >= 16 }
    fun sendFlashlightOnCommand(turnOn: Boolean)
    {
        gssSessionHolder.getGssSessionState().buildUpdateFlashlightOnCommand(networkFacade.getLocalParticipant().participantId, turnOn)?.let {
                command -> networkFacade.updateState(command)
        }
    }

    fun invalidateFlashlightState(gssSessionState: GssSessionState)
    {
        val taskFieldType = gssSessionState.taskFieldType
        val flashlightAvailable = if (gssSessionState.version >= 16)
        {
            // Availability comes from the receiver's participant entry; a missing entry counts as
            // unavailable.
            gssSessionState.stateParticipants[gssSessionState.receiverId]?.isFlashlightAvailable ?: false
        }
        else { localCameraFlashlightCapable && networkFacade.localUserRoleType == RoleType.RECEIVER }
        // The flashlight is offered only while the task field is LIVE or FROZEN; for example, an
        // available flashlight on any other field type yields available false and on false.
        val enabled = (taskFieldType == TaskFieldType.LIVE || taskFieldType == TaskFieldType.FROZEN) && flashlightAvailable
        val flashlightOn = if (gssSessionState.version >= 16)  { enabled && gssSessionState.flashlightOn }
            else enabled && pendingGlobalFlashlightOn
        mutableFlashlightState.value = FlashlightState(flashlightAvailable = enabled, flashlightOn = flashlightOn)

        Timber.d("invalidateFlashlightState turn-on: $flashlightOn, available: $enabled")
        // Only the receiver drives its own flashlight from the computed value; every other role is
        // told to switch its local flashlight off.
        if (networkFacade.localUserRoleType == RoleType.RECEIVER)
        {
            EventBus.getDefault().post(SetFlashlightEvent(flashlightOn))
            Timber.d("Apply locally flashlight on value: $flashlightOn")
        }
        else
        {
            EventBus.getDefault().post(SetFlashlightEvent(false))
            Timber.d("Turn-off local flashlight")
        }
    }
}
