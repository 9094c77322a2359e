/*
 * Completes a suspended workboxes-info request by logging the user token, deserializing the raw
 * map into WorkboxesInfo and resuming with it.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.WorkboxesInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import timber.log.Timber

internal class WorkboxesInfoSuccessCallback(
    private val userToken: String,
    private val continuation: Continuation<WorkboxesInfo>,
) : Function1<Map<String, Any?>, Unit> {
  override fun invoke(rawData: Map<String, Any?>) {
    Timber.d("Obtained workboxes info for $userToken")
    // If deserialization throws, the exception leaves invoke and the continuation is never resumed
    // here.
    val result = WorkboxSerializer.deserializeInfo(rawData)
    this.continuation.resume(result)
  }
}
