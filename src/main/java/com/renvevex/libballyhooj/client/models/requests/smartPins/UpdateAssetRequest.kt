/*
 * Immutable values that name an asset by both areaId and assetId.
 */
package com.renvevex.libballyhooj.client.models.requests.smartPins

/**
 * Unlike CreateAssetRequest it carries assetId and no uuid; the same four fields may be null.
 */
data class UpdateAssetRequest(
    val areaId: Int,
    val assetId: Int,
    val name: String,
    val positionLatitude: Double,
    val positionLongitude: Double,
    val description: String?,
    val serialNumber: String?,
    val modelNumber: String?,
    val hasError: Boolean,
    val errorMessage: String?
)
