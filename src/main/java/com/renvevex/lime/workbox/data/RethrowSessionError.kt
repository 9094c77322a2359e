package com.renvevex.lime.workbox.data

import com.renvevex.libballyhooj.client.models.GaldrSession

/**
 * Rethrows the error of a failed session creation.
 */
object RethrowSessionError : ((Throwable) -> GaldrSession) {
    /**
     * The GaldrSession return type only fits the function type; this never returns normally.
     */
    override fun invoke(error: Throwable): GaldrSession = throw error
}
