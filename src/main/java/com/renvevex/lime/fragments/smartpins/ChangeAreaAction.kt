/*
 * An action with no parameters whose invoke body is empty, so it has no effect.
 */
package com.renvevex.lime.fragments.smartpins

private object ChangeAreaAction : () -> Unit {
    override fun invoke() {}
}
