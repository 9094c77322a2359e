/*
 * A callback that takes an index, ignores it and has no effect.
 */
package com.renvevex.lime.fragments.smartpins

private object AssetsListScreenIndexHandler9 : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
