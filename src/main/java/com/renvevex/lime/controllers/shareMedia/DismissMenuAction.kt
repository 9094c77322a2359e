/*
 * Wraps a callback as a function object whose invoke just runs it.
 */
package com.renvevex.lime.controllers.shareMedia

internal class DismissMenuAction(private val selectWorkbox: () -> Unit) : () -> Unit {
    override fun invoke() = selectWorkbox()
}
