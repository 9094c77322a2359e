/*
 * Base result event that defaults to success; the single-Throwable constructor always marks
 * failure, even for null.
 */
package com.renvevex.lime.hlsdk.events

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

open class SuccessOrErrorEvent @JvmOverloads constructor(val isSuccess: Boolean = true, @JvmField
val error: Throwable? = null) {

    constructor(error: Throwable?) : this(false, error)
}
