/*
 * A TelestrationLock whose submitDeferred skips the superclass and passes itself and the deferred
 * to the listener given at construction.
 */
package com.renvevex.lime.hlsdk.models.gss.locks

import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

class SessionLock internal constructor(
    videoManager: HLGssVideoManager,
    private val sessionEndListener: (LockSession, Deferred) -> Unit
) : TelestrationLock(videoManager) {
    override fun submitDeferred(updateCommand: Deferred) {
        sessionEndListener(this, updateCommand)
    }
}
