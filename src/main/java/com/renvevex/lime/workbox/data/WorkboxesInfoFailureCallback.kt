/*
 * Ends a suspended workboxes-info request with failure by logging the error with the user token,
 * then resuming the continuation with that same exception.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.workbox.WorkboxesInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import timber.log.Timber

internal class WorkboxesInfoFailureCallback(
    private val userToken: String,
    private val continuation: Continuation<WorkboxesInfo>,
) : Function1<Throwable, Unit> {
  override fun invoke(error: Throwable) {
    Timber.e(
        error,
        "Failed to get workboxes info for user token: $userToken",
    )
    // A continuation can be resumed only once, so this and the success callback must not both run.
    this.continuation.resumeWithException(error)
  }
}
