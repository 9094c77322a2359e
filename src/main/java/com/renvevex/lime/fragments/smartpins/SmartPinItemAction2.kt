/*
 * A parameterless action that returns immediately without changing any state.
 */
package com.renvevex.lime.fragments.smartpins

private object SmartPinItemAction2 : () -> Unit {
    override fun invoke() {}
}
