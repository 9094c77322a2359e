/*
 * Adapts an Asset into a map clustering item, with its latitude and longitude as the position and
 * its name as the title.
 */
package com.renvevex.lime.fragments.smartpins.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.renvevex.lime.smartpins.Asset

data class AssetMarker(
  val uuid: String,
  val name: String,
  val assetPosition: LatLng,
  val description: String?,
  val hasError: Boolean
) : ClusterItem {
  constructor(asset: Asset) : this(asset.uuid, asset.name, LatLng(asset.positionLatitude, asset.positionLongitude), asset.description, asset.hasError)

  override fun getPosition(): LatLng {
    return assetPosition
  }

  override fun getTitle(): String {
    return name
  }

  /**
   * Both the snippet and z-index overrides return null.
   */
  override fun getSnippet(): String? {
    return null
  }

  override fun getZIndex(): Float? {
    return null
  }
}
