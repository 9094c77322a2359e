package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.Composable
import com.google.android.gms.maps.model.LatLng
import com.renvevex.lime.fragments.smartpins.map.AssetsMap
import com.renvevex.lime.smartpins.Asset

/**
 * The map page of an area's assets. With initialViewAll false the map opens on the highlighted
 * asset. A fixed-address area adds pins by location only.
 */
@Composable
fun AssetsMapScreen(
    assets: List<Asset>,
    isFixedAddressArea: Boolean,
    onAddSmartPinToMap: (LatLng) -> Unit,
    onAddAddressSmartPin: (() -> Unit)?,
    onAssetClick: (Asset) -> Unit,
    onEditAsset: (Asset) -> Unit,
    onDeleteAsset: (Asset) -> Unit,
    initialViewAll: Boolean,
    highlightedAssetUuid: String?
) {
    AssetsMap(
        assets = assets,
        highlightedAsset = if (initialViewAll) null else assets.find { it.uuid == highlightedAssetUuid },
        onAssetSelected = onAssetClick,
        smartPinAddingMode = isFixedAddressArea || onAddAddressSmartPin == null,
        onEditAsset = onEditAsset,
        onDeleteAsset = onDeleteAsset,
        onAddLocationSmartPin = onAddSmartPinToMap
    )
}
