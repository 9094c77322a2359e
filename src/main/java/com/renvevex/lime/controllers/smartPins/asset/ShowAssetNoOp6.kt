/*
 * Stateless object implementing a no-argument callback; invoking it changes nothing.
 */
package com.renvevex.lime.controllers.smartPins.asset

object ShowAssetNoOp6 : () -> Unit {
    override fun invoke() {
    }
}
