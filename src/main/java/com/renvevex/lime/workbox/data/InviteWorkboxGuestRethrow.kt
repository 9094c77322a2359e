/*
 * Rethrows the given error unchanged, so invoke never returns a Workbox.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.Workbox

internal object InviteWorkboxGuestRethrow : (Throwable) -> Workbox {
  override fun invoke(error: Throwable): Workbox {
    throw error
  }
}
