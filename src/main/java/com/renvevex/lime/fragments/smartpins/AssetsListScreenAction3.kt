/*
 * An action with no parameters whose invoke body is empty, so it has no effect.
 */
package com.renvevex.lime.fragments.smartpins

private object AssetsListScreenAction3 : () -> Unit {
    override fun invoke() {}
}
