package com.renvevex.lime.fragments.smartpins.map

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

/**
 * One asset pin: a location marker, in the error colour when the asset reports an error, above
 * the asset's name.
 */
@Composable
fun AssetMapPin(assetMarker: AssetMarker) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(
            imageVector = Icons.Filled.LocationOn,
            contentDescription = assetMarker.title,
            tint = if (assetMarker.hasError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        )
        Text(text = assetMarker.name, style = MaterialTheme.typography.labelSmall)
    }
}
