/*
 * Immutable value holder for an asset, tied to an area by areaId.
 */
package com.renvevex.libballyhooj.client.models.requests.smartPins

/**
 * Description, serial number, model number and error message may be null, but hasError must always
 * be given.
 */
data class CreateAssetRequest(
    val areaId: Int,
    val uuid: String,
    val name: String,
    val positionLatitude: Double,
    val positionLongitude: Double,
    val description: String?,
    val serialNumber: String?,
    val modelNumber: String?,
    val hasError: Boolean,
    val errorMessage: String?
)
