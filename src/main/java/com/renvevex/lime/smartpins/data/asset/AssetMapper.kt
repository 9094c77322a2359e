/*
 * Copies asset fields positionally between the domain Asset and two database row types, with the
 * caller supplying the sync flags when writing.
 */
package com.renvevex.lime.smartpins.data.asset

import com.renvevex.lime.data.database.entities.smartPins.asset.AssetDbEntity
import com.renvevex.lime.data.database.entities.smartPins.asset.UpdateErrorAssetDbEntity
import com.renvevex.lime.smartpins.Asset

object AssetMapper {

    /**
     * The three flags that toDatabaseEntity receives are not read here, so they must be supplied
     * again when writing an Asset back.
     */
    fun fromDatabaseEntity(asset: AssetDbEntity) : Asset = Asset(
        asset.id,
        asset.uuid,
        asset.name,
        asset.areaId,
        asset.positionLatitude,
        asset.positionLongitude,
        asset.description,
        asset.serialNumber,
        asset.modelNumber,
        asset.hasError,
        asset.errorMessage,
        asset.deleted,
        asset.insertedAt,
        asset.lastUpdate,
        asset.deletedAt
    )

    /**
     * Builds a narrower row holding only identity, area, error state and timestamps; isNew goes
     * last.
     */
    fun toBriefErrorUpdateDatabaseEntity(
        asset: Asset,
        isNew: Boolean
    ) : UpdateErrorAssetDbEntity = UpdateErrorAssetDbEntity(
        asset.uuid,
        asset.id,
        asset.areaId,
        asset.hasError,
        asset.errorMessage,
        asset.insertedAt,
        asset.lastUpdate,
        asset.deletedAt,
        isNew
    )

    /**
     * Arguments are positional, and uuid precedes id here while Asset takes id first, so any field
     * change must match each constructor's order.
     */
    fun toDatabaseEntity(
        asset: Asset,
        isFromServer: Boolean,
        isPending: Boolean,
        isPendingAreaTransfer: Boolean
    ) : AssetDbEntity = AssetDbEntity(
        asset.uuid,
        asset.id,
        asset.name,
        asset.areaId,
        asset.positionLatitude,
        asset.positionLongitude,
        asset.description,
        asset.serialNumber,
        asset.modelNumber,
        asset.hasError,
        asset.errorMessage,
        asset.deleted,
        asset.insertedAt,
        asset.lastUpdate,
        asset.deletedAt,
        isFromServer,
        isPending,
        isPendingAreaTransfer
    )

}
