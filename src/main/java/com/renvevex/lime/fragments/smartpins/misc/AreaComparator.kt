/*
 * Orders areas by distance from an optional location, and falls back to name order on ties or when
 * no location is given.
 */
package com.renvevex.lime.fragments.smartpins.misc

import android.location.Location
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.util.hasLocation
import java.util.Comparator

class AreaComparator(private val location: Location?) : Comparator<Area> {
  /**
   * @return negative if area1 is closer than area2, 0 if tied, positive if area1 is farther than area2
   */
  override fun compare(area1: Area, area2: Area): Int {
    // With a null location, distance is skipped and only names decide.
    if (location != null) {
      val area1HasLocation = area1.hasLocation()
      val area2HasLocation = area2.hasLocation()
      if (area1HasLocation && area2HasLocation) {
        val result1 = FloatArray(1)
        val result2 = FloatArray(1)
        // distanceBetween writes the distance in meters into element 0 of each one-element array.
        Location.distanceBetween(
          location.latitude,
          location.longitude,
          area1.positionLatitude,
          area1.positionLongitude,
          result1
        )

        Location.distanceBetween(
          location.latitude,
          location.longitude,
          area2.positionLatitude,
          area2.positionLongitude,
          result2
        )

        // For example, 500 m against 1200 m gives a negative result, so area1 sorts first.
        val resultCompare = result1[0].compareTo(result2[0])
        if (resultCompare != 0) {
          return resultCompare
        }
      } else if (area1HasLocation) {
        // Areas with a position sort before those without.
        return -1
      } else if (area2HasLocation) {
        return 1
      }
    }

    return area1.name.compareTo(area2.name)
  }
}
