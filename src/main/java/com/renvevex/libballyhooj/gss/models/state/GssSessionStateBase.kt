/*
 * Holds the default shared state of a guided support session and applies incoming telestration
 * commands to it. The constructor's participant map becomes the live holder, and it is seeded with
 * the fake participants, so every size check and lookup counts them. Most capability and
 * document-sharing values are fixed defaults, while frozen, photo locks, the photo matrix and
 * share mode are read live from the mutable role. The entry point for remote changes is
 * applyTelestrationCommand. It routes a split state path to a handler for one annotation type,
 * mutates the telestration through the add helpers or direct property writes, and then notifies
 * the listener.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.graphics.PointF
import android.text.TextUtils
import android.util.SparseArray

import com.renvevex.libballyhooj.gss.models.ARArrow
import com.renvevex.libballyhooj.gss.models.ARCurve
import com.renvevex.libballyhooj.gss.models.ARPushPin
import com.renvevex.libballyhooj.gss.models.Arrow
import com.renvevex.libballyhooj.gss.models.Curve
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.OverlayImage
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.Pointer
import com.renvevex.libballyhooj.gss.models.PushPin
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import com.renvevex.libballyhooj.utils.Utils

import java.util.Arrays

import timber.log.Timber

/**
 * Base implementation of [GssSessionState] with default values
 */
abstract class GssSessionStateBase(
        override val version: Int,
        var stateParticipantsHolder: MutableMap<String, StateParticipant>,
        var role: Role,
        override var telestration: Telestration,
        features: List<String>,
        disabledFeatures: List<String>
) : GssSessionState {

    /**
     * Writes into the map passed to the constructor, not into a copy. The caller's map therefore
     * gains the fake participants too, and a fake entry replaces any real entry with the same
     * participantId.
     */
    init {
        for (fakeParticipant in FakeParticipantsProvider.INSTANCE.fakeParticipants) {
            stateParticipantsHolder[fakeParticipant.participantId] = fakeParticipant
        }
    }

    // Replacing the participants keeps the fake participants in the map
    @Suppress("UNCHECKED_CAST")
    override var stateParticipants: Map<String, StateParticipant>
        get() = stateParticipantsHolder
        set(value) {
            // The assigned map itself becomes the holder, so later calls to addStateParticipant
            // also write into the caller's map.
            stateParticipantsHolder = value as MutableMap<String, StateParticipant>
            for (fakeParticipant in FakeParticipantsProvider.INSTANCE.fakeParticipants) {
                addStateParticipant(fakeParticipant)
            }
        }

    /**
     * Fixed at three participants in this base; subclasses may override it.
     */
    override val maxParticipantAllowed = 3

    override var taskFieldType: TaskFieldType = TaskFieldType.NONE

    open fun attachListeners(listeners: GssStateChangedListeners) {
    }

    override val screenSharing: ScreenSharing = ScreenSharing(false, null)

    override var lastSharedVideo = LastSharedVideo(null, null)

    override val flashlightOn = false

    override val zoomingValue = 1f

    /**
     * Keys by participantId, so adding a participant whose id is already present replaces the
     * earlier entry instead of duplicating it.
     */
    override fun addStateParticipant(stateParticipant: StateParticipant) {
        stateParticipantsHolder[stateParticipant.participantId] = stateParticipant
    }

    /**
     * The CLEAR_ALL operation and the empty parameter list make this the outgoing form of what the
     * SYSTEM CLEAR_ALL branch of applyTelestrationCommand applies locally.
     */
    override fun buildClearAllTelestrationCommand(): GssStateCommand {
        return GssStateCommand("telestration", StateOperation.CLEAR_ALL, ArrayList<Any>())
    }

    override val callLanguage: String
        get() = ""

    override val features: MutableList<Feature> = Feature.fromGssNames(features).toMutableList()
    // Kept apart from disabledFeatures, which a schema may report as empty, so a later schema can
    // replace the list in place.
    val disabledFeatureList: MutableList<Feature> = Feature.fromGssNames(disabledFeatures).toMutableList()
    override val disabledFeatures: List<Feature>
        get() = disabledFeatureList

    /**
     * Read through the role on every access, so assigning a new role changes this value at once
     * with no other update.
     */
    override val frozen: Boolean
        get() = role.frozen

    override val photoLocks: Map<String, PhotoLockType>?
        get() = role.photoLocks

    /**
     * This base has no coop-role command to send; it returns null so that callers can skip
     * sending.
     */
    override fun buildUpdateCoopRolesCommand(helperId: String, receiverId: String): GssStateCommand? {
        return null
    }

    override val photoTransformationMatrix: FloatArray?
        get() = role.photoTransformationMatrix

    override val photoLockRequired: Boolean
        get() = false

    override val shareMode: ShareMode?
        get() = role.shareMode

    override val docSharingMode: DocSharingMode
        get() = DocSharingMode.DOC_SHARING_OFF

    override val docSharingCurrentPage: Int
        get() = -1

    /**
     * Returns true when another participant's highest supported schema is above this participant's
     * highest. Example: this participant supports [1, 2] and the first other entry supports [1,
     * 3], so 3 > 2 gives true.
     */
    override fun shouldShowCurrentUserNeedsUpgradeMessage(participantId: String): Boolean {
        // Needs at least two entries, fake participants included, and at least one disabled
        // feature; otherwise no message is shown.
        if (stateParticipants.size < 2 || disabledFeatures.isEmpty()) {
            return false
        }

        // A participant that is missing, or has no schemas, counts as version 0.
        val currentMaxVersion: Int = stateParticipants[participantId]?.supportedSchemas?.maxOrNull() ?: 0
        // Only the first other participant in map iteration order is compared, and that entry can
        // be a fake participant.
        val otherMaxVersion: Int = stateParticipants.values.firstOrNull { it.participantId != participantId }?.supportedSchemas?.maxOrNull() ?: 0
        return otherMaxVersion > currentMaxVersion
    }

    override fun shouldShowOtherUserNeedsUpgradeMessage(participantId: String): Boolean {
        // Compares the participant's highest schema with this state's own version. Example:
        // schemas [2, 4] against version 3 gives true, and an unknown participant gives false. The
        // same guards apply as in the method above: two or more entries and a non-empty disabled
        // list.
        return stateParticipants.size >= 2 && disabledFeatures.isNotEmpty() && stateParticipants[participantId]?.supportedSchemas?.maxOrNull()?.let { it > version } ?: false
    }

    override val docSharingPresenterParticipantId: String?
        get() = null

    override val docSharingTotalPages: Int
        get() = -1

    override val docSharingUuid: String?
        get() = null

    override val docSharingPages: SparseArray<String>?
        get() = null

    override val docSharingParticipantPageShowing: Map<String, Int>?
        get() = null

    /**
     * Walks every entry and keeps the last id that differs from localId. Example: ids me, a, b
     * with localId me returns b. The result may be a fake participant's id, and it is empty when
     * no other id exists.
     */
    fun findRemoteParticipantId(localId: String): String {
        var remoteParticipantId = ""
        for ((id) in stateParticipants) {
            if (id != localId) {
                remoteParticipantId = id
            }
        }
        return remoteParticipantId
    }

    /**
     * The add helpers below each build one annotation model from already-decoded values, set its
     * id, owner and style fields, and hand it to the current telestration.
     * applyTelestrationCommand calls them for CREATE operations.
     */
    fun addArrowToTelestration(owner: String, id: String, start: PointF, end: PointF, zIndex: Int, color: String?) {
        val arrow = Arrow()
        arrow.id = id
        arrow.owner = owner
        arrow.zIndex = zIndex
        arrow.color = color
        arrow.start = start
        arrow.end = end
        telestration.addArrow(arrow)
    }

    fun addCurveToTelestration(owner: String, id: String, path: MutableList<PointF>,
                               zIndex: Int, color: String?) {
        val curve = Curve()
        curve.id = id
        curve.owner = owner
        curve.color = color
        curve.zIndex = zIndex
        curve.points = path
        telestration.addCurve(curve)
    }

    fun addPointerToTelestration(owner: String, id: String, position: PointF, color: String?) {
        val pointer = Pointer()
        pointer.location = position
        pointer.id = id
        pointer.owner = owner
        pointer.color = color
        telestration.addPointer(pointer)
    }

    fun addPushPinToTelestration(owner: String, id: String, position: PointF,
                                 zIndex: Int, color: String?) {
        val pushPin = PushPin()
        pushPin.id = id
        pushPin.owner = owner
        pushPin.zIndex = zIndex
        pushPin.color = color
        pushPin.position = position
        telestration.addPushPin(pushPin)
    }

    fun addOverlayImageToTelestration(owner: String, id: String, resourceUri: String,
                                      mimeType: String, zIndex: Int, pose: FloatArray) {
        // The overlay image takes zIndex, resource, pose and MIME type through its constructor;
        // only id and owner are set afterwards.
        val overlayImage = OverlayImage(zIndex, resourceUri, pose, mimeType)
        overlayImage.id = id
        overlayImage.owner = owner
        telestration.addOverlayImage(overlayImage)
    }

    fun addARCurveToTelestration(
            owner: String,
            id: String,
            points: Array<Any>,
            color: String?,
            correctionMatrix: Array<Any>) {
        val arCurve = ARCurve()
        arCurve.id = id
        arCurve.owner = owner
        arCurve.color = color
        arCurve.setPoints(points)
        // The correction matrix arrives as an untyped array from the command and is converted to
        // floats here.
        arCurve.correctionMatrix = Utils.getFloatArrayFromObjectArray(correctionMatrix)
        telestration.addARCurve(arCurve)
    }

    fun addARArrowToTelestration(owner: String, id: String, color: String?, surfaceVertices: Array<Any>, correctionMatrix: Array<Any>) {
        val arArrow = ARArrow().also {
            it.id = id
            it.owner = owner
            it.color = color
            // Vertices go through the same deserializer padding used by the ar_arrows UPDATE
            // branch, so created and updated arrows store vertices in the same form.
            it.vertices = GssSessionStateDeserializer.toPaddedFloatArray(surfaceVertices)
            it.correctionMatrix = Utils.getFloatArrayFromObjectArray(correctionMatrix)
        }
        telestration.addARArrow(arArrow)
    }

    fun addARPushPinToTelestration(owner: String, id: String, zIndex: Int, color: String?, pose: Array<Any>, correctionMatrix: Array<Any>) {
        val arPushPin = ARPushPin().also {
            it.id = id
            it.owner = owner
            it.color = color
            // AR push pins set their z-index through setzIndex instead of a property.
            it.setzIndex(zIndex)
            it.pose = Utils.getFloatArrayFromObjectArray(pose)
            it.correctionMatrix = Utils.getFloatArrayFromObjectArray(correctionMatrix)
        }
        telestration.addARPushPin(arPushPin)
    }

    /**
     * brokenPath is the state path already split into segments. Example: [telestration, arrows,
     * a1, end] gives type arrows, id a1 and last segment end. UPDATE branches pick the field to
     * change from that last segment. Casts assume Double coordinates and Int z-indexes; a value of
     * another type throws ClassCastException before any listener call.
     */
    @Suppress("UNCHECKED_CAST")
    fun applyTelestrationCommand(listener: GssSessionStateChangedListener, brokenPath: Array<String>, participantFrom: String, command: GssStateCommand) {
        Timber.d("andr-1708 ${Arrays.toString(brokenPath)} $command ")
        var type = "SYSTEM"
        var id = ""
        // A path with fewer than three segments is treated as a whole-telestration SYSTEM command
        // with an empty id.
        if (brokenPath.size >= 3) {
            type = brokenPath[1]
            id = brokenPath[2]
        }
        // A type not listed below matches no branch, changes nothing and logs nothing, but still
        // reaches onTelestrationChanged(participantFrom, false) at the end.
        when (type) {
            "SYSTEM" -> when (command.stateOperation) {
                // The clear branches call their specific listener and then fall through to the
                // final onTelestrationChanged(participantFrom, false) as well.
                StateOperation.CLEAR_ALL -> {
                    telestration.clear()
                    listener.onTelestrationCleared(participantFrom)
                }
                StateOperation.CLEAR_TOS -> {
                    telestration.clear2d()
                    listener.onTelestration2dCleared(participantFrom)
                }
                StateOperation.CLEAR_TOF -> {
                    telestration.clear3d()
                    listener.onTelestration3dCleared(participantFrom)
                }
                // The whole telestration object is replaced, so references to the old one held
                // elsewhere no longer see updates. The listener gets onTelestrationChanged with
                // true here and again with false at the end.
                StateOperation.UPDATE -> {
                    // full replace
                    telestration = GssSessionStateDeserializer.parseTelestration(command.parameters as Map<String, Any?>)
                    listener.onTelestrationChanged(participantFrom, true)
                }
                else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
            }
            "arrows" -> when (command.stateOperation) {
                StateOperation.CREATE -> {
                    // CREATE parameters are a map keyed by the new object's id (brokenPath[2]),
                    // and the value holds that object's fields. Non-map parameters are ignored.
                    if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val arrowOwner = commandMap["owner"] as String
                        val start = commandMap["start"] as Array<Any>
                        val end = commandMap["end"] as Array<Any>
                        val zIndex = commandMap["zindex"] as Int
                        val color = commandMap["color"] as String?
                        addArrowToTelestration(arrowOwner, id,
                                PointF((start[0] as Double).toFloat(), (start[1] as Double).toFloat()),
                                PointF((end[0] as Double).toFloat(), (end[1] as Double).toFloat()), zIndex, color)
                    }
                }
                // Only the end point and the color can be updated; a change to any other field, or
                // to an unknown id, leaves the arrow as it is.
                StateOperation.UPDATE -> if (TextUtils.equals(brokenPath[brokenPath.size - 1], "end")) {
                    val arrow = telestration.getArrow(id)
                    if (arrow != null) {
                        val endArr = command.parameters as Array<Any>
                        arrow.end = PointF((endArr[0] as Double).toFloat(), (endArr[1] as Double).toFloat())
                    }
                } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "color")) {
                    val arrow = telestration.getArrow(id)
                    // toString means a non-string parameter is stored as its text form.
                    arrow?.color = command.parameters.toString()
                }
                // Each DELETE returns early, so the listener receives only onTelestrationDeleted
                // and not the final change notification.
                StateOperation.DELETE -> {
                    telestration.removeArrow(id)
                    listener.onTelestrationDeleted(participantFrom, id)
                    return
                }
                else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
            }
            "curves" -> when (command.stateOperation) {
                StateOperation.CREATE -> {
                    if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val curveOwner = commandMap["owner"] as String
                        val points = commandMap["points"] as Array<Any>
                        val path: MutableList<PointF> = ArrayList()
                        // Each point is a two-element [x, y] array of Doubles, narrowed to Float.
                        for (i in points.indices) {
                            val latLngObj = points[i] as Array<Any>
                            path.add(PointF((latLngObj[0] as Double).toFloat(), (latLngObj[1] as Double).toFloat()))
                        }
                        val curveZIndex = commandMap["zindex"] as Int
                        val color = commandMap["color"] as String?
                        addCurveToTelestration(curveOwner, id, path, curveZIndex, color)
                    }
                }
                StateOperation.UPDATE -> if (TextUtils.equals(brokenPath[brokenPath.size - 1], "color")) {
                    val curve = telestration.getCurve(id)
                    curve?.color = command.parameters.toString()
                }
                // APPEND takes an array of [x, y] pairs and adds them to the end of an existing
                // curve; an unknown curve id is a no-op.
                StateOperation.APPEND -> {
                    val curve = telestration.getCurve(id)
                    if (curve != null) {
                        val arr = command.parameters as Array<Any>
                        val pts: MutableList<PointF> =  ArrayList()
                        for (aValue in arr) {
                            val latlng = aValue as Array<Any>
                            pts.add(PointF((latlng[0] as Double).toFloat(), (latlng[1] as Double).toFloat()))
                        }
                        curve.addPoints(pts)
                    }
                }
                StateOperation.DELETE -> {
                    telestration.removeCurve(id)
                    listener.onTelestrationDeleted(participantFrom, id)
                    return
                }
                else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
            }
            "push_pins" -> when (command.stateOperation) {
                StateOperation.CREATE -> {
                    if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val pushPinOwner = commandMap["owner"] as String
                        val latlngArr = commandMap["position"] as Array<Any>
                        val pushPinZIndex = commandMap["zindex"] as Int
                        val color = commandMap["color"] as String?
                        addPushPinToTelestration(pushPinOwner, id,
                                PointF((latlngArr[0] as Double).toFloat(), (latlngArr[1] as Double).toFloat()), pushPinZIndex, color)
                    }
                }
                // Push pins accept updates to position, color and zindex; zindex must arrive as an
                // Int.
                StateOperation.UPDATE -> {
                    if (TextUtils.equals(brokenPath[brokenPath.size - 1], "position")) {
                        val pushPin = telestration.getPushPin(id)
                        if (pushPin != null) {
                            val llArr = command.parameters as Array<Any>
                            pushPin.position = PointF((llArr[0] as Double).toFloat(), (llArr[1] as Double).toFloat())
                        }
                    } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "color")) {
                        val pushPin = telestration.getPushPin(id)
                        if (pushPin != null) {
                            pushPin.color = command.parameters.toString()
                        }
                    } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "zindex")) {
                        val pushPin = telestration.getPushPin(id)
                        if (pushPin != null) {
                            pushPin.zIndex = command.parameters as Int
                        }
                    }
                }
                StateOperation.DELETE -> {
                    telestration.removePushPin(id)
                    listener.onTelestrationDeleted(participantFrom, id)
                    return
                }
                else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
            }
            "overlay_images" -> when (command.stateOperation) {
                StateOperation.CREATE -> {
                    if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val qkoOwner = commandMap["owner"] as String
                        val resourceId = commandMap["resource_uri"] as String
                        val mimeType = commandMap["mime_type"] as String
                        val zIndex = commandMap["zindex"] as Int
                        val qkoPoseObj = commandMap["pose"] as Array<Any>
                        // The non-null assertion throws NullPointerException if the pose cannot be
                        // converted, so the image is never added without a pose.
                        val pose = Utils.getFloatArrayFromObjectArray(qkoPoseObj)!!
                        addOverlayImageToTelestration(qkoOwner, id, resourceId, mimeType, zIndex, pose)
                        // Overlay image creation also fires onQkoCreated, and afterwards falls
                        // through to the general change notification.
                        listener.onQkoCreated(participantFrom, id)
                    }
                }
                // The lookup happens once before the field switch; each field branch then skips
                // the write when the id is unknown.
                StateOperation.UPDATE -> {
                    val overlayImage = telestration.getOverlayImage(id)
                    if (TextUtils.equals(brokenPath[brokenPath.size - 1], "pose")) {
                        if (overlayImage != null) {
                            val llArr = command.parameters as Array<Any>
                            overlayImage.pose = Utils.getFloatArrayFromObjectArray(llArr)
                        }
                    } else if (TextUtils.equals(brokenPath[brokenPath.size - 1],
                                    "resource_uri")) {
                        if (overlayImage != null) {
                            overlayImage.resourceUri = command.parameters.toString()
                        }
                    } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "mime_type")) {
                        if (overlayImage != null) {
                            overlayImage.mimeType = command.parameters.toString()
                        }
                    } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "zindex")) {
                        if (overlayImage != null) {
                            overlayImage.zIndex = command.parameters as Int
                        }
                    }
                }
                StateOperation.DELETE -> {
                    telestration.removeOverlayImage(id)
                    listener.onTelestrationDeleted(participantFrom, id)
                    return
                }
                else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
            }
            "pointers" -> when (command.stateOperation) {
                StateOperation.CREATE -> {
                    if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val pointerOwner = commandMap["owner"] as String
                        val pointerPositionObj = commandMap["location"] as Array<Any>
                        val color = commandMap["color"] as String?
                        val x = pointerPositionObj[0].toString().toFloat()
                        val y = pointerPositionObj[1].toString().toFloat()
                        addPointerToTelestration(pointerOwner, id, PointF(x, y), color)
                    }
                }
                StateOperation.UPDATE -> {
                    val pointer = telestration.getPointer(id)
                    if (pointer != null) {
                        if (TextUtils.equals(brokenPath[brokenPath.size - 1], "location")) {
                            val latlngArr = command.parameters as Array<Any>
                            pointer.location = PointF((latlngArr[0] as Double).toFloat(), (latlngArr[1] as Double).toFloat())
                        } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "color")) {
                            // Unlike the other color updates, this is a String cast rather than
                            // toString, so a non-string value throws.
                            pointer.color = command.parameters as String
                        }
                    }
                }
                // Pointer DELETE has no return, so onTelestrationDeleted is followed by
                // onTelestrationChanged(participantFrom, false).
                StateOperation.DELETE -> {
                    telestration.removePointer(id)
                    listener.onTelestrationDeleted(participantFrom, id)
                }
                else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
            }
            "ar_curves" -> {
                // Looked up before the operation switch; the CREATE branch does not use it, and
                // the UPDATE and APPEND branches skip the write when it is null.
                val arCurve = telestration.getARCurve(id)
                when (command.stateOperation) {
                    StateOperation.CREATE -> {
                        if (command.parameters is HashMap<*, *>) {
                            val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                            val arCurveOwner = commandMap["owner"] as String
                            val worldPoints = commandMap["world_points"] as Array<Any>
                            val color = commandMap["color"] as String?
                            addARCurveToTelestration(arCurveOwner, id, worldPoints, color, commandMap["correction_matrix"] as Array<Any>)
                        }
                    }
                    StateOperation.UPDATE -> if (arCurve != null) {
                        if (TextUtils.equals(brokenPath[brokenPath.size - 1],
                                        "color")) {
                            arCurve.color = command.parameters.toString()
                        } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "world_points")) {
                            // world_points replaces the whole point set, while APPEND below adds
                            // to it.
                            arCurve.setPoints(command.parameters as Array<Any>)
                        } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "correction_matrix")) {
                            arCurve.correctionMatrix = Utils.getFloatArrayFromObjectArray(command.parameters as Array<Any>)
                        }
                    }
                    StateOperation.DELETE -> {
                        telestration.removeARCurve(id)
                        listener.onTelestrationDeleted(participantFrom, id)
                        return
                    }
                    // The raw parameter array is passed as it is; the curve model does the
                    // conversion.
                    StateOperation.APPEND -> arCurve?.addPoints(command.parameters as Array<Any?>)
                    else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
                }
            }
            "ar_arrows" -> {
                when (command.stateOperation) {
                    StateOperation.CREATE -> if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val arArrowOwner = commandMap["owner"] as String
                        val surfaceVertices = commandMap["surface_vertices"] as Array<Any>
                        val color = commandMap["color"] as String?
                        addARArrowToTelestration(arArrowOwner, id, color, surfaceVertices, commandMap["correction_matrix"] as Array<Any>)
                    }
                    StateOperation.UPDATE -> {
                        val arArrow = telestration.getARArrow(id)
                        if (TextUtils.equals(brokenPath[brokenPath.size - 1], "surface_vertices")) {
                            // A null parameter is passed through to the padding helper rather than
                            // cast to a non-null array.
                            arArrow?.vertices = GssSessionStateDeserializer.toPaddedFloatArray(command.parameters as Array<Any>?)
                        } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "color")) {
                            arArrow?.color = command.parameters.toString()
                        } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "correction_matrix")) {
                            arArrow?.correctionMatrix = Utils.getFloatArrayFromObjectArray(command.parameters as Array<Any>)
                        }
                    }
                    StateOperation.DELETE -> {
                        telestration.removeARArrow(id)
                        listener.onTelestrationDeleted(participantFrom, id)
                        return
                    }
                    else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
                }
            }
            "ar_push_pins" -> {
                when (command.stateOperation) {
                    StateOperation.CREATE -> if (command.parameters is HashMap<*, *>) {
                        val commandMap = (command.parameters as HashMap<*, *>)[brokenPath[2]] as HashMap<*, *>
                        val arPushPinOwner = commandMap["owner"] as String
                        val color = commandMap["color"] as String?
                        val zIndex = commandMap["zindex"] as Int
                        addARPushPinToTelestration(arPushPinOwner, id, zIndex, color, commandMap["pose"] as Array<Any>, commandMap["correction_matrix"] as Array<Any>)
                    }
                    StateOperation.UPDATE -> {
                        // All four AR push pin field updates are skipped when the id is unknown.
                        val arPushPin = telestration.getARPushPin(id)
                        if (arPushPin != null) {
                            if (TextUtils.equals(brokenPath[brokenPath.size - 1],
                                            "zindex")) {
                                arPushPin.setzIndex(command.parameters as Int)
                            } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "color")) {
                                arPushPin.color = command.parameters.toString()
                            } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "pose")) {
                                arPushPin.pose = Utils.getFloatArrayFromObjectArray(command.parameters as Array<Any>)
                            } else if (TextUtils.equals(brokenPath[brokenPath.size - 1], "correction_matrix")) {
                                arPushPin.correctionMatrix = Utils.getFloatArrayFromObjectArray(command.parameters as Array<Any>)
                            }
                        }
                    }
                    StateOperation.DELETE -> {
                        telestration.removeARPushPin(id)
                        listener.onTelestrationDeleted(participantFrom, id)
                        return
                    }
                    else -> Timber.w("Unsupported state operation ${command.stateOperation} for type $type")
                }
            }
        }

        // Reached by every CREATE and UPDATE, by the SYSTEM operations, by unsupported operations
        // and unknown types, and by pointer DELETE. The false flag separates these incremental
        // changes from the full replacement above.
        listener.onTelestrationChanged(participantFrom, false)
    }
}
