/*
 * Rethrows the given error unchanged; although typed to return WorkboxReceiptStatus, it never
 * returns one.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.WorkboxReceiptStatus

internal object WorkboxReceiptStatusRethrow : (Throwable) -> WorkboxReceiptStatus {
  override fun invoke(error: Throwable): WorkboxReceiptStatus {
    throw error
  }
}
