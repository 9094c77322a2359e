/*
 * Extends the schema 6 state with each participant's camera type and AR capability, plus a derived
 * task field type. handleParticipantStateChange catches UPDATE commands on
 * participants/<id>/camera_type and participants/<id>/ar_capable before deferring to the parent,
 * and the build methods create those same paths for outgoing commands. After each command,
 * applyGssStateCommand recomputes the task field type from the role, the doc-sharing mode, screen
 * sharing and the receiver's camera, and onTaskFieldChanged reports it only when it differs.
 * toString dumps the role and participants for logging.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.Strings
import com.renvevex.libballyhooj.gss.models.CameraType
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import timber.log.Timber

open class GssSessionStateSchema7 constructor(
  schemaVersion: Int,
  sharing: DocSharing?,
  stateParticipants: MutableMap<String, StateParticipant>,
  role: Role,
  telestration: Telestration,
  features: MutableList<String>,
  disabledFeatures: MutableList<String>
) : GssSessionStateSchema6(schemaVersion, sharing, stateParticipants, role, telestration, features, disabledFeatures) {

  /**
   * Fixes schemaVersion to 7 and logs the starting state through toString.
   */
  constructor(
    sharing: DocSharing?,
    stateParticipants: MutableMap<String, StateParticipant>,
    role: Role,
    telestration: Telestration,
    features: MutableList<String>,
    disabledFeatures: MutableList<String>
  ) : this(7, sharing, stateParticipants, role, telestration, features, disabledFeatures) {
    Timber.d(toString())
  }

  fun updateParticipantCameraType(participantId: String, cameraType: String,
                                  stateChangedListener: GssSessionStateChangedListener) {
    // An unknown participant id is only logged, and no listener is called.
    stateParticipants.get(participantId)?.let { participant ->
      participant.cameraType = CameraType.fromString(cameraType)
      stateChangedListener.onParticipantCameraTypeChanged(participantId, participant.cameraType)
    }?: let {
      Timber.e(Strings.concat("updateStateParticipantCameraType - Participant ", participantId, " is null"))
    }
  }

  fun updateParticipantArCapable(participantId: String, arCapable: Boolean,
                                 stateChangedListener: GssSessionStateChangedListener) {
    stateParticipants.get(participantId)?.let { participant ->
      participant.isArCapable = arCapable
      stateChangedListener.onParticipantArCapableChanged(participantId, participant.isArCapable)
    }?: let {
      Timber.e(Strings.concat("updateStateParticipantArCapable - Participant ", participantId, " is null"))
    }
  }

  override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand) : Int {
    // The task field type is recomputed even when no class handled the command, and the parent's
    // result is reduced to 0 or -1.
    val result = super.applyGssStateCommand(listeners, command)
    updateTaskFieldType(listeners)
    if (result < 0)
      return -1
    return 0;
  }

  // Derives the task field type from the role and session state; listeners are notified only on change.
  fun updateTaskFieldType(listeners: GssStateChangedListeners) {
    // Branches are checked in priority order. For example, a frozen role in navigation mode yields
    // FROZEN, because the frozen test comes before the doc-sharing tests.
    val oldFieldType = taskFieldType
    if (role.roleMode == RoleBase.RoleMode.FACE_TO_FACE || role.roleMode == RoleBase.RoleMode.REAR_CAMERA_PREVIEW) {
      taskFieldType = TaskFieldType.NONE
    } else if (role.frozen) {
      taskFieldType = TaskFieldType.FROZEN
    } else if (role.usePhotoMode == PhotoMode.PHOTO_MODE_GHOP) {
      taskFieldType = TaskFieldType.GHOP
    } else if (docSharingMode == DocSharingMode.NAVIGATION_MODE) {
      taskFieldType = TaskFieldType.GHOD_NAVIGATION
    } else if (docSharingMode === DocSharingMode.MARKUP_MODE) {
      taskFieldType = TaskFieldType.GHOD_MARKUP
    } else if (screenSharing.isScreenSharing) {
      taskFieldType = TaskFieldType.SCREEN_SHARING
    } else {
      // If the receiver is not in the participant map, taskFieldType keeps its previous value and
      // no change is reported.
      stateParticipants.get(role.receiverId)?.let { receiverParticipant ->
        if (receiverParticipant.isCameraOn) {
          taskFieldType = TaskFieldType.LIVE
        } else {
          taskFieldType = TaskFieldType.NONE
        }
      }
    }
    if (oldFieldType != taskFieldType) {
      onTaskFieldChanged(listeners)
    }
  }

  override fun buildUpdateArCapableCommand(participantId: String, arCapable: Boolean): GssStateCommand? {
    // Builds the path that handleParticipantStateChange parses, with the flag wrapped in a
    // one-element list.
    return GssStateCommand(Strings.concat("participants/", participantId, "/ar_capable"), StateOperation.UPDATE, listOf(arCapable))
  }

  override fun buildUpdateCameraTypeCommand(participantId: String, cameraType: String): GssStateCommand? {
    return GssStateCommand(Strings.concat("participants/", participantId, "/camera_type"), StateOperation.UPDATE, listOf(cameraType))
  }

  override val telestrationOnFieldEnabled: Boolean
    get() {
      return features.contains(Feature.TELESTRATION_ON_FIELD)
    }

  override fun handleParticipantStateChange(listeners: GssStateChangedListeners, brokenPath: Array<String>, command: GssStateCommand) : Int {
    // The path needs at least three parts. For participants/abc/camera_type, brokenPath[1] is abc
    // and brokenPath[2] selects which field to update.
    if (brokenPath.size > 2) {
      val participantId = brokenPath[1]
      if (command.stateOperation == StateOperation.UPDATE) {
        if (TextUtils.equals(brokenPath[2], "camera_type")) {
          updateParticipantCameraType(participantId, command.parameters as String, listeners.sessionStateChangedListener)
          return 0
        } else if (TextUtils.equals(brokenPath[2], "ar_capable")) {
          updateParticipantArCapable(participantId, command.parameters as Boolean, listeners.sessionStateChangedListener)
          return 0
        }
      }
    }
    // Other fields, other operations and shorter paths are passed to the parent.
    return super.handleParticipantStateChange(listeners, brokenPath, command)
  }


  /**
   * Called only when the task field type has changed. It is open so subclasses can add work; by
   * default it forwards the new value to the session listener.
   */
  open fun onTaskFieldChanged(listeners: GssStateChangedListeners) {
    listeners.sessionStateChangedListener.onTaskFieldChanged(taskFieldType)
  }

  override fun toString(): String {
    val sb = StringBuilder()
    sb.append("\n\n")
    sb.append(">>>>>>> Gss State")
    sb.append("\n")
    sb.append(role.toString())
    // Participants appear in the map's iteration order.
    for (participant in stateParticipants.values)
      sb.append(participant.toString())
    return sb.toString()
  }
}
