/*
 * Lets a Kotlin function serve as a jdeferred FailCallback by forwarding each failure value to it.
 */
package com.renvevex.lime.workbox.data

import org.jdeferred2.FailCallback

internal class WorkboxFailCallbackAdapter(
    private val function: (Any?) -> Unit,
) : FailCallback<Any?> {
  override fun onFail(error: Any?) {
    this.function.invoke(error)
  }
}
