/*
 * Immutable value holder for an area's uuid, name and position.
 */
package com.renvevex.libballyhooj.client.models.requests.smartPins

data class CreateAreaRequest(
    val uuid: String,
    val name: String,
    val positionLatitude: Double,
    val positionLongitude: Double
)
