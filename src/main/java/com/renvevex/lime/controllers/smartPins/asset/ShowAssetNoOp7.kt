/*
 * Empty singleton callback that can be passed where a callback is required.
 */
package com.renvevex.lime.controllers.smartPins.asset

object ShowAssetNoOp7 : () -> Unit {
    override fun invoke() {
    }
}
