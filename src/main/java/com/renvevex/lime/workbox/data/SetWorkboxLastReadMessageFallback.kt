/*
 * Turns any failure into false instead of throwing, whatever the error.
 */
package com.renvevex.lime.workbox.data

internal object SetWorkboxLastReadMessageFallback : (Throwable) -> Boolean {
  override fun invoke(throwable: Throwable): Boolean {
    return false
  }
}
