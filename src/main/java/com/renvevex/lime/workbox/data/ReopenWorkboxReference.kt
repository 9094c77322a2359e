/*
 * Wraps the held HLWorkboxClient's reopenWorkbox call as a function from a workbox id to a promise
 * of raw map data.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import org.jdeferred2.Promise

internal class ReopenWorkboxReference(
    private val receiver: HLWorkboxClient,
) : (String) -> Promise<Map<String, Any?>, Throwable, *> {
  override fun invoke(workboxId: String): Promise<Map<String, Any?>, Throwable, *> {
    return this.receiver.reopenWorkbox(workboxId)
  }
}
