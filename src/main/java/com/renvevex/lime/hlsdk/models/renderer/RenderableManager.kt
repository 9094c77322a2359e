/*
 * Holds at most one helper renderable and one receiver renderable, each built from StateRenderData
 * and looked up by participant id. setup clears both slots, fills them from the state and then
 * sets up the new renderables; tearDown tears them down before clearing. updateFromState decides
 * which stream counts as local from the local participant's role: the receiver role makes the
 * receiver local, the helper role makes the helper local, and the observer role makes neither
 * local. updateFromState only assigns new objects to the slots and never tears down the old ones.
 */
package com.renvevex.lime.hlsdk.models.renderer

import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.lime.hlsdk.models.renderer.StateRenderData.RenderParticipant

class RenderableManager {
    private var helperParticipantId: String? = null
    var helperRenderable: Renderable? = null
        private set
    private var receiverParticipantId: String? = null
    var receiverRenderable: Renderable? = null
        private set

    fun updateFromState(renderData: StateRenderData?) {
        // Null data, or data with no local participant, leaves the current renderables unchanged.
        if (renderData?.localRenderParticipant == null) return

        val role = renderData.localRenderParticipant.role ?: return
        val receiverStream = renderData.receiver
        val helperStream = renderData.helper

        when (role) {
            RoleType.RECEIVER -> {
                if (helperStream != null) updateHelper(helperStream.id, helperStream, false)
                if (receiverStream != null) updateReceiver(receiverStream, renderData.isPhotoMode, true)
            }

            RoleType.HELPER -> {
                // When the local user is the helper, the helper renderable is keyed by the local
                // participant's id rather than by the stream's id.
                if (helperStream != null) updateHelper(renderData.localRenderParticipant.id, helperStream, true)
                if (receiverStream != null) updateReceiver(receiverStream, renderData.isPhotoMode, false)
            }

            RoleType.OBSERVER -> {
                if (helperStream != null) updateHelper(helperStream.id, helperStream, false)
                if (receiverStream != null) updateReceiver(receiverStream, renderData.isPhotoMode, false)
            }

            else -> {
            }
        }
    }

    /**
     * If both stored ids are equal, the helper renderable is returned because its branch is
     * checked first. Slots whose id is null never match, since participantId is non-null.
     */
    fun getRenderableFromParticipantId(participantId: String): Renderable? =
        when (participantId) {
            helperParticipantId -> helperRenderable
            receiverParticipantId -> receiverRenderable
            else -> null
        }

    /**
     * Lists the helper first, then the receiver, skips empty slots and builds a new array on each
     * call.
     */
    val renderables: Array<Renderable> get() = listOfNotNull(helperRenderable, receiverRenderable).toTypedArray()

    /**
     * The return inside let exits setup itself, so null data leaves the manager empty and nothing
     * is set up.
     */
    fun setup(renderData: StateRenderData?): Unit =
        clear().let {
            if (renderData == null) return
            updateFromState(renderData)
            helperRenderable?.setup()
            receiverRenderable?.setup()
        }

    /**
     * Teardown must come before clear, because clear drops the only references to the renderables.
     */
    fun tearDown() {
        helperRenderable?.tearDown()
        receiverRenderable?.tearDown()
        clear()
    }

    private fun updateReceiver(receiver: RenderParticipant, usePhoto: Boolean, local: Boolean) {
        // Photo mode takes precedence and creates an ARGB renderable even when shouldShowStream is
        // false. If neither branch applies, the previous receiver is kept.
        if (usePhoto) {
            receiverParticipantId = receiver.id
            receiverRenderable =
                RenderableARGB(
                    ShaderRole.SHARING,
                    DEFAULT_WIDTH,
                    DEFAULT_HEIGHT,
                    local,
                )
        } else if (receiver.shouldShowStream) {
            receiverParticipantId = receiver.id
            receiverRenderable = createI420Renderable(receiver, ShaderRole.SHARING, local)
        }
    }

    private fun updateHelper(id: String, helper: RenderParticipant, local: Boolean) {
        // A stream that is not shown leaves the previous helper renderable and its id in place.
        if (!helper.shouldShowStream) return

        helperParticipantId = id
        helperRenderable = createI420Renderable(helper, ShaderRole.MERGING, local)
    }

    private fun clear() {
        helperParticipantId = null
        helperRenderable = null
        receiverParticipantId = null
        receiverRenderable = null
    }

    private fun createI420Renderable(
        renderParticipant: RenderParticipant,
        shaderRole: ShaderRole,
        local: Boolean,
    ): RenderableI420 =
        RenderableI420(
            shaderRole,
            DEFAULT_WIDTH,
            DEFAULT_HEIGHT,
            local,
        ).apply {
            // Because updateMirrorX and updateMirrorY set the changed flags, the first
            // updateWithHandle on the new renderable always flags a matrix rebuild.
            streamId = renderParticipant.streamId
            updateMirrorX(renderParticipant.isMirrorX)
            updateMirrorY(renderParticipant.isMirrorY)
            updateVideoEffect(renderParticipant.videoEffect)
        }

    companion object {
        const val DEFAULT_WIDTH = 256
        const val DEFAULT_HEIGHT = 256
    }
}
