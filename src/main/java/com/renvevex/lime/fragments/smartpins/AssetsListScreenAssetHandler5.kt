/*
 * An asset callback that accepts an asset, ignores it and does nothing.
 */
package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.smartpins.Asset

private object AssetsListScreenAssetHandler5 : (Asset) -> Unit {
    override fun invoke(asset: Asset) {}
}
