/*
 * A shared callback that takes no arguments and does nothing when invoked.
 */
package com.renvevex.lime.fragments.smartpins

private object AssetsListScreenAction2 : () -> Unit {
    override fun invoke() {}
}
