/*
 * Lets a Kotlin function serve as a jdeferred DoneCallback by forwarding each result to it.
 */
package com.renvevex.lime.workbox.data

import org.jdeferred2.DoneCallback

internal class WorkboxDoneCallbackAdapter(
    private val function: (Any?) -> Unit,
) : DoneCallback<Any?> {
  override fun onDone(result: Any?) {
    this.function.invoke(result)
  }
}
