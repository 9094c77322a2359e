/*
 * Holds the participants for one render state plus the local participant and a photo-mode flag.
 * helper and receiver search the list by role on every access, returning the first match or null.
 */
package com.renvevex.lime.hlsdk.models.renderer

import com.renvevex.libballyhooj.gss.models.RoleType

class StateRenderData(
    val localRenderParticipant: RenderParticipant?,
    private val renderParticipantList: List<RenderParticipant>,
    val isPhotoMode: Boolean,
) {
    private fun findParticipantByRole(role: RoleType): RenderParticipant? =
        renderParticipantList.find { it.role == role }

    val helper get() = findParticipantByRole(RoleType.HELPER)
    val receiver get() = findParticipantByRole(RoleType.RECEIVER)

    /**
     * streamId is the only mutable field; equals, hashCode and copy cover all seven fields.
     */
    data class RenderParticipant(
        val role: RoleType,
        val id: String,
        var streamId: String,
        val shouldShowStream: Boolean,
        val isMirrorX: Boolean,
        val isMirrorY: Boolean,
        val videoEffect: Int
    )
}
