/*
 * Wraps AssetMapPin in a composable lambda that takes an AssetMarker.
 */
package com.renvevex.lime.fragments.smartpins.map

import androidx.compose.runtime.Composable

val assetMapPinLambda: (@Composable (AssetMarker) -> Unit) =
  { assetMarker ->
    AssetMapPin(assetMarker = assetMarker)
  }
