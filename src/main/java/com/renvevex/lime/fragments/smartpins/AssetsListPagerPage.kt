/*
 * Draws one page of a two-page pager from assets and callbacks fixed at construction. Page 0 shows
 * them as a refreshable list and page 1 shows them on a map. Both pages get the same asset list
 * and the same select, edit and delete callbacks, so either view acts on the same data. The flag
 * that allows new smart pins enables adding in the list and turns on pin-adding mode in the map.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import com.google.android.gms.maps.model.LatLng
import com.renvevex.lime.fragments.smartpins.map.AssetsMap
import com.renvevex.lime.smartpins.Asset

/**
 * Classe helper para renderizar as páginas do HorizontalPager.
 */
private class AssetsListPagerPage(
    private val assets: List<Asset>,
    private val allowAddNewSmartPins: Boolean,
    private val isRefreshing: Boolean,
    private val onRefresh: () -> Unit,
    private val onAssetSelected: (Asset) -> Unit,
    private val onEditAsset: (Asset) -> Unit,
    private val onDeleteAsset: (Asset) -> Unit,
    private val highlightedAssetUuid: String?,
    private val onAddLocationSmartPin: (LatLng) -> Unit
) {
    @Composable
    fun invoke(scope: PagerScope, page: Int) {
        // Any page number other than 0 or 1 draws nothing, because the when has no else branch.
        when (page) {
            0 -> {
                AssetsList(
                    filteredAssets = assets,
                    allowAddNewSmartPins = allowAddNewSmartPins,
                    isRefreshing = isRefreshing,
                    onRefresh = onRefresh,
                    onAssetSelected = onAssetSelected,
                    onEditAsset = onEditAsset,
                    onDeleteAsset = onDeleteAsset
                )
            }
            1 -> {
                // A null uuid, or one that matches no asset, gives a null highlight. If several
                // assets share the uuid, find returns the first.
                val highlightedAsset = highlightedAssetUuid?.let { uuid ->
                    assets.find { it.uuid == uuid }
                }
                AssetsMap(
                    assets = assets,
                    highlightedAsset = highlightedAsset,
                    onAssetSelected = onAssetSelected,
                    smartPinAddingMode = allowAddNewSmartPins,
                    onEditAsset = onEditAsset,
                    onDeleteAsset = onDeleteAsset,
                    onAddLocationSmartPin = onAddLocationSmartPin
                )
            }
        }
    }
}
