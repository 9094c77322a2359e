/*
 * A callback on an asset whose body is empty, so the asset is never read.
 */
package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.smartpins.Asset

private object AssetsListScreenAssetHandler7 : (Asset) -> Unit {
    override fun invoke(asset: Asset) {}
}
