/*
 * Builds GssStateCommand objects that address one telestration by the path telestration/type/uid,
 * optionally followed by a property segment, and pair it with a StateOperation and a list of
 * values. Create and delete act on the telestration path itself, while appends and updates target
 * a property below it. Array arguments become a single element of the value list rather than being
 * spread into it. Point lists are shaped differently from method to method.
 */
package com.renvevex.libballyhooj.gss

import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation

object TelestrationCommandGenerator {

    fun buildCommand(type: TelestrationType, uid: String, values : List<Any>, path: String, stateOperation: StateOperation) : GssStateCommand{
        // The type is interpolated through its toString, so uid "a1" with path "points" gives
        // telestration/type/a1/points.
        val endPoint = "telestration/$type/$uid/$path"
        return GssStateCommand(endPoint, stateOperation, values)
        }


    fun append2DPoints(telestrationType: TelestrationType, uid: String, points : List<List<Double>>) : GssStateCommand{
        // The point list is wrapped once more, so values has one element: two points
        // [[0.1,0.2],[0.3,0.4]] become a one-element list holding both.
        return buildCommand(telestrationType, uid, listOf(points), "points", StateOperation.APPEND)
    }

    fun appendWorldPoints(telestrationType: TelestrationType, uid: String, points : List<List<Double>>) : GssStateCommand{
        // Points are passed directly as values, so each point is its own element: two points give
        // two values.
        return buildCommand(telestrationType, uid, points, "world_points", StateOperation.APPEND)
    }

    fun createTelestration(telestrationType: TelestrationType, uid: String, vararg args : Any) : GssStateCommand{
        val endPoint = "telestration/$telestrationType/$uid"
        // The vararg arguments become values in the given order; passing none yields an empty
        // list.
        return GssStateCommand(endPoint, StateOperation.CREATE, args.toList())
    }

    fun deleteTelestration(telestrationType: TelestrationType, uid: String) : GssStateCommand{
        val endPoint = "telestration/$telestrationType/$uid"
        // A delete carries no values, only the telestration path.
        return GssStateCommand(endPoint, StateOperation.DELETE, arrayListOf<Any>())
    }


    fun updateColor(telestrationType: TelestrationType, uid: String, hexColor : String) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/color"
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(hexColor))
    }

    fun updateCorrectionMatrix(telestrationType: TelestrationType, uid: String, correctionMatrix: Array<Double>) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/correction_matrix"
        // The whole array is one element of values, not spread across it.
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(correctionMatrix))
    }

    fun updateEnd(telestrationType: TelestrationType, uid: String, end: Array<Double>) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/end"
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(end))
    }

    fun updatePose(telestrationType: TelestrationType, uid: String, pose: Array<Double>) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/pose"
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(pose))
    }

    fun updatePosition(telestrationType: TelestrationType, uid: String, position: Array<Double>) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/position"
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(position))
    }

    fun updateSurfaceVertexIndices(telestrationType: TelestrationType, uid: String, vertexIndices: Array<Int>) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/surface_vertex_indices"
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(vertexIndices))
    }

    fun updateSurfaceVertices(telestrationType: TelestrationType, uid: String, vertices: Array<Double>) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/surface_vertices"
        return GssStateCommand(endPoint, StateOperation.UPDATE, listOf(vertices))
    }

    fun updateWorldPoints(telestrationType: TelestrationType, uid: String, points : List<List<Double>>) : GssStateCommand{
        // Uses the same value shape as appendWorldPoints, one element per point, but replaces the
        // points instead of adding to them.
        return buildCommand(telestrationType, uid, points, "world_points", StateOperation.UPDATE)
    }

    fun updateZIndex(telestrationType: TelestrationType, uid: String) : GssStateCommand {
        val endPoint = "telestration/$telestrationType/$uid/zindex"
        // Unlike the other updates, values is an empty String array rather than a list, and no
        // z-index value is sent.
        return GssStateCommand(endPoint, StateOperation.UPDATE, arrayOf<String>())
    }
}
