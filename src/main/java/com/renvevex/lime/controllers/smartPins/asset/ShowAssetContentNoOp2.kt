/*
 * Singleton no-argument callback with an empty body, so calling it has no effect.
 */
package com.renvevex.lime.controllers.smartPins.asset

object ShowAssetContentNoOp2 : () -> Unit {
    override fun invoke() {
    }
}
