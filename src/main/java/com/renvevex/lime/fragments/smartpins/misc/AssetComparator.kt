package com.renvevex.lime.fragments.smartpins.misc

import android.location.Location
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.util.hasLocation
import java.util.Comparator

/**
 * Compares two assets based on (in that order):
 * 1) HasError
 * 2) Uses Location data if the location provided is not null
 *   - If one has location and one does not, the one with location goes first
 *   - If both have location it goes with which one is closer
 * 3) Name Comparison
 */
class AssetComparator(private val location: Location?) : Comparator<Asset> {
  /**
   * @return negative if asset1 should go before asset2, 0 if tied, positive if asset1 should go after asset2
   */
  override fun compare(asset1: Asset, asset2: Asset): Int {
    // Error status outranks distance, so any asset with an error sorts before every asset without
    // one.
    if (asset1.hasError && !asset2.hasError) {
      return -1
    } else if (!asset1.hasError && asset2.hasError) {
      return 1
    }

    // With no location, assets with the same error status are ordered by name alone.
    if (location != null) {
      val asset1HasLocation = asset1.hasLocation()
      val asset2HasLocation = asset2.hasLocation()
      if (asset1HasLocation && asset2HasLocation) {
        val result1 = FloatArray(1)
        val result2 = FloatArray(1)
        Location.distanceBetween(
          location.latitude,
          location.longitude,
          asset1.positionLatitude,
          asset1.positionLongitude,
          result1
        )

        Location.distanceBetween(
          location.latitude,
          location.longitude,
          asset2.positionLatitude,
          asset2.positionLongitude,
          result2
        )

        // distanceBetween writes the distance in metres into index 0. Equal distances fall through
        // to the name comparison.
        val resultCompare = result1[0].compareTo(result2[0])
        if (resultCompare != 0) {
          return resultCompare
        }
      } else if (asset1HasLocation) {
        return -1
      } else if (asset2HasLocation) {
        return 1
      }
    }

    // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
    return asset1.name.compareTo(asset2.name)
  }
}
