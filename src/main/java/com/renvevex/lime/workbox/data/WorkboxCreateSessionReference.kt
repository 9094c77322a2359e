/*
 * Adapts the held client's workboxCreateSession call into a function from a workbox id to a
 * promise of a GaldrSession that fails with a Throwable.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import org.jdeferred2.Promise

internal class WorkboxCreateSessionReference(
    private val receiver: HLWorkboxClient,
) : (String) -> Promise<GaldrSession, Throwable, *> {
  override fun invoke(workboxId: String): Promise<GaldrSession, Throwable, *> {
    return this.receiver.workboxCreateSession(workboxId)
  }
}
