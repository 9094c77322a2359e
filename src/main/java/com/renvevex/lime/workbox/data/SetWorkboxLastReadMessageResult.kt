/*
 * Passes the Boolean result through unchanged, as an identity mapping.
 */
package com.renvevex.lime.workbox.data

internal object SetWorkboxLastReadMessageResult : (Boolean) -> Boolean {
  override fun invoke(result: Boolean): Boolean {
    return result
  }
}
