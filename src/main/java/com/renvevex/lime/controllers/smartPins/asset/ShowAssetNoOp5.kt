/*
 * Singleton callback that performs no action when it is called.
 */
package com.renvevex.lime.controllers.smartPins.asset

object ShowAssetNoOp5 : () -> Unit {
    override fun invoke() {
    }
}
