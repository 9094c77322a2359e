/*
 * Adds photo-mode and feature-list handling on top of schema 1 for schema version 2. Incoming
 * commands are offered to the parent first. A role/params update is applied to the shared role
 * object and raises a photo-state event only when use_photo changes. A features update swaps the
 * whole feature list and reports which features differ. Most photo properties read through to
 * role, and outgoing changes are built as UPDATE commands on role/params or participant paths.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import timber.log.Timber

open class GssSessionStateSchema2 : GssSessionStateSchema1 {

    /**
     * Fixes the schema version at 2.
     */
    constructor(
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(2, stateParticipants, role, telestration, features, disabledFeatures)

    /**
     * Lets subclasses such as schema 3 pass their own version.
     */
    constructor(
        schemaVersion: Int,
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(schemaVersion, stateParticipants, role, telestration, features, disabledFeatures)

    /**
     * Any positive usePhotoState counts as photo mode; 0 or a negative value does not.
     */
    override val inPhotoMode: Boolean
        get() = role.usePhotoState > 0
    override val giveHelpOnPhotoEnabled: Boolean
        get() = features.contains(Feature.GIVE_HELP_ON_PHOTO)
    override val usePhotoState: Int
        get() = role.usePhotoState
    /**
     * Reads the parent's value but writes straight to role.usePhotoResourceId.
     */
    override var usePhotoResourceId: String
        get() = super.usePhotoResourceId
        set(value) {
            role.usePhotoResourceId = value
        }
    override val photoMode: PhotoMode
        get() = role.usePhotoMode
    override var usePhotoInitiator: String?
        get() = role.usePhotoInitiator
        set(usePhotoInitiator) {
            role.usePhotoInitiator = usePhotoInitiator
        }

    private fun handlePhotoModeStateChange(listener: GssSessionStateChangedListener,
                                           stateCommand: GssStateCommand) {
        val state = stateCommand.parameters as Map<String, Any>
        Timber.d("photoModeStateChange: %s", state)
        // Read before any key is applied, so the listener receives the mode as it stood on entry.
        val currentPhotoMode = photoMode
        var needToFireListener = false
        // Unknown keys are ignored, and a change to the initiator or photo_uri alone raises no
        // event.
        for (key in state.keys) {
            when (key) {
                "use_photo_initiator" -> role.usePhotoInitiator = state[key] as String?
                "use_photo" -> if (role.usePhotoState != (state[key] as Int)) {
                    needToFireListener = true
                    role.usePhotoState = state[key] as Int
                }
                "photo_uri" -> role.usePhotoResourceId = state[key] as String
            }
        }
        if (needToFireListener) {
            listener.onUsePhotoStateChanged(currentPhotoMode)
        }
    }

    // Returns 0 when the command was handled, a negative value otherwise
    override fun applyGssStateCommand(listeners: GssStateChangedListeners,
                                      command: MetaDataStateCommand): Int {
        val handled = super.applyGssStateCommand(listeners, command)
        if (handled >= 0) {
            // Unlike schemas 3 and 17, a handled parent result is returned unchanged rather than
            // forced to 0.
            return handled
        }
        if (TextUtils.equals(command.command.path, "role/params")) {
            handlePhotoModeStateChange(
                listeners.sessionStateChangedListener,
                command.command
            )
            return 0
        } else if (TextUtils.equals(command.command.path, "features")) {
            val stateOperation = command.command.stateOperation
            if (stateOperation == StateOperation.UPDATE) {
                // Must run before replaceFeatures, since it compares the incoming names against
                // the old list.
                val featuresAdded = computeFeatureChanges(command.command.parameters as Array<Any>)
                replaceFeatures(command.command.parameters as Array<Any>)
                listeners.sessionStateChangedListener.onFeaturesChanged(featuresAdded)
            }
            // Non-UPDATE operations on features are still reported as handled, without changing
            // the list.
            return 0
        }
        return handled
    }

    /**
     * Clears and refills in input order; duplicates are kept and an empty array removes all
     * features.
     */
    fun replaceFeatures(newFeatures: Array<Any>) {
        features.clear()
        for (feature in newFeatures) {
            features.add(Feature.fromGssName(feature as String))
        }
    }

    /**
     * Compute the feature changes
     * @param newFeatures The actual features
     * @return The list of added or removed features, if any
     */
    fun computeFeatureChanges(newFeatures: Array<Any>): MutableList<Feature> {
        // Despite its name, this list also collects removed features.
        val added = mutableListOf<Feature>()
        val newFeaturesList = mutableListOf<Feature>()
        for (feature in newFeatures) {
            newFeaturesList.add(Feature.fromGssName(feature as String))
        }
        for (newFeature in newFeaturesList) {
            if (!features.contains(newFeature)) {
                added.add(newFeature)
            }
        }
        // Example: old [A, B] and new [B, C] give [C, A], with new features first and dropped ones
        // after.
        for (oldFeature in features) {
            if (!newFeaturesList.contains(oldFeature)) {
                added.add(oldFeature)
            }
        }
        return added
    }

    override fun buildUpdateCallProfileCommand(participantId: String, videoProfile: Int): GssStateCommand? {
        return GssStateCommand("participants/$participantId/video_profile", StateOperation.UPDATE, listOf(videoProfile))
    }

    override fun buildUpdatePhotoUriCommand(resourceId: String): GssStateCommand? {
        // The resource id is turned into a URI by ParamsBase before it is sent.
        return GssStateCommand("role/params/photo_uri", StateOperation.UPDATE, listOf(ParamsBase.getResourceUriFromResourceId(resourceId)))
    }

    override fun buildUpdateUsePhotoCommand(usePhotoState: Int): GssStateCommand? {
        return GssStateCommand("role/params/use_photo", StateOperation.UPDATE, listOf(usePhotoState))
    }
}
