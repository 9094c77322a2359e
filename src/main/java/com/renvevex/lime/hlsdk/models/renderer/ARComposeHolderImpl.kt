/*
 * Throttles AR composition on the receiver and feeds it buffers. When composeAR accepts a call, it
 * takes the receiver renderable's textures and a write buffer from the AR ring, clears mirroring,
 * forces the ABGR type and has the composer draw into that buffer. setup and tearDown are passed
 * to the composer, and tearDown also clears the throttle.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.os.Build.VERSION_CODES.N
import android.os.SystemClock
import androidx.annotation.ChecksSdkIntAtLeast
import androidx.annotation.RequiresApi
import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

class ARComposeHolderImpl : ARComposeHolder {

    private var composer: ARVideoTelestrationComposer? = null
    /**
     * elapsedRealtime of the last accepted compose; 0 lets the next call pass the throttle at
     * once.
     */
    private var lastComposeTime: Long = 0

    init {
        runAction { composer = ARVideoTelestrationComposer() }
    }

    @RequiresApi(N)
    private fun composeFrame() {
        // Nothing is composed if the renderable manager, the receiver renderable or a free write
        // buffer is missing.
        RenderModel.renderableManager?.receiverRenderable?.run {
            BufferManager.arRing.getWriteBuffer()?.run {
                try {
                    bufferData.position(0)
                    buffer.setMirrorX(false)
                    buffer.setMirrorY(false)
                    convertToAbgr(buffer)
                    composer?.renderWithBuffer(textures, buffer)
                } finally {
                    // Runs even if rendering throws, so the handle from getWriteBuffer is always
                    // released.
                    release()
                }
            }
        }
    }

    override fun composeAR() {
        if (HLGssVideoManager.localRoleType.value != RoleType.RECEIVER || HLGssVideoManager.isFrozen || HLGssVideoManager.arChannel != ARChannel.VIDEO || composer == null) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        // composeIntervalMs is 1000 / 15 = 66 ms after integer division, so if calls come every 16
        // ms, about every fifth one composes.
        if (now - lastComposeTime < composeIntervalMs) {
            return
        }
        lastComposeTime = now
        runAction { composeFrame() }
    }

    override fun resetARComposer() {
        lastComposeTime = 0
    }

    override fun setupARComposer() {
        runAction { composer?.setup() }
    }

    override fun tearDownARComposer() {
        runAction { composer?.tearDown() }
        resetARComposer()
    }

    private fun convertToAbgr(buffer: Buffer) {
        if (buffer.imageType != Buffer.ImageEnum.ABGR) {
            buffer.setDimensions(buffer.width, buffer.height, buffer.rotation, Buffer.ImageEnum.ABGR)
        }
    }

    @ChecksSdkIntAtLeast(api = N, lambda = 0)
    private fun runAction(action: () -> Unit) {
        action.invoke()
    }

    companion object {
        private const val composeIntervalMs = 1000L / 15L
    }
}
