/*
 * Takes an asset and discards it, so calling it changes nothing at all.
 */
package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.smartpins.Asset

private object AssetsListScreenAssetHandler6 : (Asset) -> Unit {
    override fun invoke(asset: Asset) {}
}
