/*
 * A callback with an empty body that takes no input and has no effect.
 */
package com.renvevex.lime.fragments.smartpins

private object SmartPinItemAction3 : () -> Unit {
    override fun invoke() {}
}
