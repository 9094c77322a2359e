/*
 * Stateless singleton callback whose invocation does nothing at all.
 */
package com.renvevex.lime.controllers.smartPins.asset

object ShowAssetContentNoOp1 : () -> Unit {
    override fun invoke() {
    }
}
