/*
 * Stateless singleton callback whose invoke does nothing, so calls have no effect.
 */
package com.renvevex.lime.fragments.smartpins

object AreasListScreenNoOp1 : () -> Unit {
    override fun invoke() {}
}
