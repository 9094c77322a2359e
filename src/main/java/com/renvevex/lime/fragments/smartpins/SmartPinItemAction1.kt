/*
 * A shared callback that takes no arguments and does nothing when called.
 */
package com.renvevex.lime.fragments.smartpins

private object SmartPinItemAction1 : () -> Unit {
    override fun invoke() {}
}
