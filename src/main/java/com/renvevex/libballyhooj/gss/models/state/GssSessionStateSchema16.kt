/*
 * Adds camera flashlight and zoom state to schema 14. The role-wide values live in two private
 * fields that back the flashlightOn and zoomingValue overrides. They are seeded by the
 * constructor, reloaded from role in attachListeners, and updated by role/params commands.
 * Per-participant capabilities are stored on StateParticipant entries through
 * handleParticipantStateChange. Each change passes this whole state object to the zooming or
 * flashlight listener, which reads values back through the getters.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import com.renvevex.libballyhooj.gss.models.ZoomingCapable
import com.renvevex.libballyhooj.utils.roundToOneDecimal
import java.util.Collections
import timber.log.Timber

open class GssSessionStateSchema16 : GssSessionStateSchema14 {
    /**
     * The flashlightOn and zoomingValue getters below return these fields, so listeners see
     * updates only after these fields are assigned.
     */
    private var flashlightOn2 = false
    private var zoomingValue2 = 0f
    /**
     * Fixes the version at 16. The overload forwards a caller's version, so later schemas can
     * reuse this body.
     */
    constructor(sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>, participantCount: Int, callQuality: HLCallQuality, screenSharing: ScreenSharing, lastSharedVideo: LastSharedVideo, flashlightOn: Boolean, zoomingValue: Float) : super(
        16,
        sharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        participantCount,
        callQuality,
        screenSharing,
        lastSharedVideo
    ) {
        flashlightOn2 = flashlightOn
        zoomingValue2 = zoomingValue
    }
    constructor(version: Int, sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>, participantCount: Int, callQuality: HLCallQuality, screenSharing: ScreenSharing, lastSharedVideo: LastSharedVideo, flashlightOn: Boolean, zoomingValue: Float) : super(
        version,
        sharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        participantCount,
        callQuality,
        screenSharing,
        lastSharedVideo
    ) {
        flashlightOn2 = flashlightOn
        zoomingValue2 = zoomingValue
    }

    override fun attachListeners(listeners: GssStateChangedListeners) {
        // Reloads both values from role before each notification, so each listener reads the
        // role's values through the getters.
        zoomingValue2 = role.zoomingValue
        listeners.zoomingStateChangedListener.onGssSessionStateUpdated(this)
        flashlightOn2 = role.flashlightOn
        listeners.flashlightStateChangedListener.onGssSessionStateUpdated(this)
    }

    override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand): Int {
        val status = super.applyGssStateCommand(listeners, command)
        // Any non-negative parent status is collapsed to 0, so this level returns only 0 or -1.
        if (status >= 0) return 0
        val path = command.command.path
        if (path == "role/params/zooming_value") {
            // If toFloatOrDefault cannot turn the parameters into a float, it yields 1.0f instead
            // of failing.
            val zoomingValue = GssSessionStateDeserializer.toFloatOrDefault(command.command.parameters, 1.0f)
            Timber.d("Zooming value: $zoomingValue")
            zoomingValue2 = zoomingValue
            listeners.zoomingStateChangedListener.onGssSessionStateUpdated(this)
            return 0
        } else if (path == "role/params/flashlight_on") {
            // The flashlight flag has no fallback. A non-Boolean parameter throws
            // ClassCastException before any listener is told.
            flashlightOn2 = command.command.parameters as Boolean
            listeners.flashlightStateChangedListener.onGssSessionStateUpdated(this)
            return 0
        }
        return -1
    }

    override fun buildUpdateFlashlightAvailableCommand(participantId: String, value: Boolean): GssStateCommand? = GssStateCommand("participants/" + participantId + "/flashlight_available", StateOperation.UPDATE, listOf(value))
    /**
     * The flag is role-wide, so the path has no participant segment. The value goes out in a
     * one-element list.
     */
    override fun buildUpdateFlashlightOnCommand(participantId: String, value: Boolean): GssStateCommand? = GssStateCommand("role/params/flashlight_on", StateOperation.UPDATE, listOf(value))
    override fun buildUpdateZoomCapableCommand(participantId: String, zoomingCapable: ZoomingCapable): GssStateCommand? {
        // The four capability fields go into a map, which is made read-only and wrapped in a
        // one-element array.
        val d: MutableMap<String, Any> = HashMap()
        d["min"] = zoomingCapable.min
        d["max"] = zoomingCapable.max
        d["available"] = zoomingCapable.available
        d["step"] = zoomingCapable.step
        return GssStateCommand("participants/" + participantId + "/zooming_capable", StateOperation.UPDATE, arrayOf<Any>(Collections.unmodifiableMap(d)))
    }

    override fun buildUpdateZoomingValueCommand(value: Float): GssStateCommand? {
        // The zoom level passes through roundToOneDecimal and is sent inside a one-element list.
        return GssStateCommand("role/params/zooming_value", StateOperation.UPDATE, listOf(value.roundToOneDecimal()))
    }

    fun setParticipantFlashlightAvailable(participantId: String?, flashlightAvailable: Boolean) {
        stateParticipants[participantId]?.flashlightAvailable = flashlightAvailable
    }

    override val flashlightOn: Boolean
        get() = flashlightOn2
    override val zoomingValue: Float
        get() = zoomingValue2

    override fun handleParticipantStateChange(listeners: GssStateChangedListeners, brokenPath: Array<String>, command: GssStateCommand): Int {
        var status = super.handleParticipantStateChange(listeners, brokenPath, command)
        // 0 means a parent schema already handled the change
        if (status == 0) {
            return status
        }
        // Uses the same [root, participant id, field] indexing as schema 14. Any other field falls
        // through with the parent's non-zero status.
        if (brokenPath.size > 2 && command.stateOperation == StateOperation.UPDATE) {
            if (brokenPath[2] == "flashlight_available") {
                setParticipantFlashlightAvailable(brokenPath[1], command.parameters as Boolean)
                listeners.flashlightStateChangedListener.onGssSessionStateUpdated(this)
                status = 0
            } else if (brokenPath[2] == "zooming_capable") {
                // The parser's result is asserted non-null, so a null result throws
                // NullPointerException before the participant or listeners change.
                val zoomCapable = GssSessionStateDeserializer.parseZoomingCapable(
                    command.parameters as Map<String, Any>
                )
                setParticipantZoomingCapable(brokenPath[1], zoomCapable!!)
                listeners.zoomingStateChangedListener.onGssSessionStateUpdated(this)
                status = 0
            }
        }
        return status
    }

    override fun onTaskFieldChanged(listeners: GssStateChangedListeners) {
        // Flashlight listeners are refreshed after the parent's own handling of the task field.
        super.onTaskFieldChanged(listeners)
        listeners.flashlightStateChangedListener.onGssSessionStateUpdated(this)
    }

    fun setParticipantZoomingCapable(participantId: String?, zoomingCapable: ZoomingCapable?) {
        stateParticipants[participantId]?.zoomingCapable = zoomingCapable
    }
}
