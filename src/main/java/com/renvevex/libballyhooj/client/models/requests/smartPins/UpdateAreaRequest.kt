/*
 * Immutable values that name an area by areaId, plus a name and position.
 */
package com.renvevex.libballyhooj.client.models.requests.smartPins

data class UpdateAreaRequest(
    val areaId: Int,
    val name: String,
    val positionLatitude: Double,
    val positionLongitude: Double
)
