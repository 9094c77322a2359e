/*
 * A parameterless callback that returns immediately without touching any state.
 */
package com.renvevex.lime.fragments.smartpins

private object AssetsListScreenAction4 : () -> Unit {
    override fun invoke() {}
}
