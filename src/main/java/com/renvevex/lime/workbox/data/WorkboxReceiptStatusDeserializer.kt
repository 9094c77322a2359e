/*
 * Builds a WorkboxReceiptStatus from a raw map by delegating to
 * WorkboxSerializer.deserializeReceiptStatus, with no other transformation.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.WorkboxReceiptStatus

internal object WorkboxReceiptStatusDeserializer : (Map<String, Any?>) -> WorkboxReceiptStatus {
  override fun invoke(rawData: Map<String, Any?>): WorkboxReceiptStatus =
      rawData.let { WorkboxSerializer.deserializeReceiptStatus(it) }
}
