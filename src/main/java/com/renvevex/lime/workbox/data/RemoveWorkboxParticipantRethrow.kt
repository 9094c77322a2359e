/*
 * Rethrows the given error as is; invoke never returns a Workbox.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.Workbox

internal object RemoveWorkboxParticipantRethrow : (Throwable) -> Workbox {
  override fun invoke(error: Throwable): Workbox {
    throw error
  }
}
