/*
 * Registers itself under the CoroutineExceptionHandler key, so any coroutine context it is added
 * to sends uncaught exceptions to Timber's error log.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal object ExceptionLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception)
    }
}
