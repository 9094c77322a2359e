/*
 * Always returns two, which matches the pages 0 and 1 that AssetsListPagerPage draws.
 */
package com.renvevex.lime.fragments.smartpins

private object AssetsListScreenPageCount : () -> Int {
    override fun invoke(): Int = 2
}
