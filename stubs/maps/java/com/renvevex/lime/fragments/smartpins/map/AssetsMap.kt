// Stands in for the map view of the smart pins: a Google map needs Play services and a maps key
// that no host here has, so the pins are laid out as a list of AssetMapPin rows instead.
package com.renvevex.lime.fragments.smartpins.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.LatLng
import com.renvevex.lime.smartpins.Asset

/**
 * The assets of an area as pins. A tap selects an asset; the highlighted one is marked. In adding
 * mode a button adds a pin at the highlighted asset's position, or at the first asset's.
 */
@Composable
fun AssetsMap(
    assets: List<Asset>,
    highlightedAsset: Asset?,
    onAssetSelected: (Asset) -> Unit,
    smartPinAddingMode: Boolean,
    onEditAsset: (Asset) -> Unit,
    onDeleteAsset: (Asset) -> Unit,
    onAddLocationSmartPin: (LatLng) -> Unit
) {
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(assets, key = { it.uuid }) { asset ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (asset.uuid == highlightedAsset?.uuid) MaterialTheme.colorScheme.secondaryContainer
                            else MaterialTheme.colorScheme.surface
                        )
                        .clickable { onAssetSelected(asset) }
                        .padding(8.dp)
                ) {
                    assetMapPinLambda(AssetMarker(asset))
                }
            }
        }
        if (smartPinAddingMode) {
            FloatingActionButton(
                onClick = {
                    val at = highlightedAsset ?: assets.firstOrNull()
                    onAddLocationSmartPin(LatLng(at?.positionLatitude ?: 0.0, at?.positionLongitude ?: 0.0))
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp)
            ) {
                Icon(Icons.Filled.Add, contentDescription = null)
            }
        }
    }
}
