/*
 * Maps knowledge assets between the raw server entity, the database entity and the asset table's
 * columns. The base entity mapper, reached through the DataBaseManager singleton, handles the
 * shared knowledge fields. This class adds only the address, coordinates, external identifier and
 * image URL. Besides the full row built by getContentValues, three helpers build partial value
 * sets for updating the image URL, the address with its coordinates, or the scenes update time.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.job.knowledge.UploadAssetEntityJob;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;

import org.jetbrains.annotations.NotNull;

public class KnowledgeAssetMapper extends AbsKnowledgeMapper<KnowledgeAsset, KnowledgeAssetEntityDB> {

    @Override
    public KnowledgeAssetEntityDB createEntity(Cursor cursor, KnowledgeAssetEntityDB entityDB) {
        entityDB.setAddress(getStringColumn(cursor, KnowledgeAssetTable.COLUMN_ADDRESS));
        entityDB.setLatitude(getDoubleColumn(cursor, KnowledgeAssetTable.COLUMN_LATITUDE));
        entityDB.setLongitude(getDoubleColumn(cursor, KnowledgeAssetTable.COLUMN_LONGITUDE));
        entityDB.setExternalIdentifier(getStringColumn(cursor, KnowledgeAssetTable.COLUMN_EXTERNAL_IDENTIFIER));
        entityDB.setImageUrl(getStringColumn(cursor, KnowledgeAssetTable.COLUMN_IMAGE_URL));
        return entityDB;
    }

    @Override
    public KnowledgeAssetEntityDB fromRawEntityToDB(KnowledgeAsset knowledgeAsset) {
        // Fills in the type "ASSET" when the raw entity has none, before the base mapper reads it;
        // this also changes the caller's object.
        if (knowledgeAsset.getType() == null) {
            knowledgeAsset.setType("ASSET");
        }
        // The cast needs the base mapper to return a KnowledgeAssetEntityDB for this input,
        // otherwise it throws ClassCastException.
        KnowledgeAssetEntityDB assetEntityDB = (KnowledgeAssetEntityDB) DataBaseManager.getInstance()
                .getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeAsset);
        assetEntityDB.setAddress(knowledgeAsset.getAddress());
        assetEntityDB.setLatitude(knowledgeAsset.getLatitude());
        assetEntityDB.setLongitude(knowledgeAsset.getLongitude());
        assetEntityDB.setExternalIdentifier(knowledgeAsset.getExternalIdentifier());
        assetEntityDB.setImageUrl(knowledgeAsset.getImageUrl());

        return assetEntityDB;
    }

    @Override
    public ContentValues getContentValues(@NotNull KnowledgeAsset knowledgeAsset) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeAssetTable.COLUMN_ITEM_ID.COLUMN_NAME, knowledgeAsset.getId());
        values.put(KnowledgeAssetTable.COLUMN_ADDRESS.COLUMN_NAME, knowledgeAsset.getAddress());
        values.put(KnowledgeAssetTable.COLUMN_LATITUDE.COLUMN_NAME, knowledgeAsset.getLatitude());
        values.put(KnowledgeAssetTable.COLUMN_LONGITUDE.COLUMN_NAME, knowledgeAsset.getLongitude());
        values.put(KnowledgeAssetTable.COLUMN_EXTERNAL_IDENTIFIER.COLUMN_NAME, knowledgeAsset.getExternalIdentifier());
        // Leave the image URL untouched while an upload for this asset is in progress
        if (!UploadAssetEntityJob.Companion.isRunning(knowledgeAsset.getId())) {
            // When this put is skipped, an update with these values keeps the stored URL, because
            // ContentValues only touches the keys it holds.
            values.put(KnowledgeAssetTable.COLUMN_IMAGE_URL.COLUMN_NAME, knowledgeAsset.getImageUrl());
        }

        return values;
    }

    /**
     * Holds only the image URL column, so an update with it changes nothing else in the row.
     */
    public ContentValues getContentValuesForImageUpdate(String imageUrl) {
        ContentValues values = new ContentValues();

        values.put(KnowledgeAssetTable.COLUMN_IMAGE_URL.COLUMN_NAME, imageUrl);
        return values;
    }

    /**
     * Sets the address and both coordinates together; a null latitude or longitude is stored as
     * SQL NULL.
     */
    public ContentValues getContentValuesForAddressUpdate(String newAddress, Double latitude, Double longitude) {
        ContentValues values = new ContentValues();

        values.put(KnowledgeAssetTable.COLUMN_ADDRESS.COLUMN_NAME, newAddress);
        values.put(KnowledgeAssetTable.COLUMN_LATITUDE.COLUMN_NAME, latitude);
        values.put(KnowledgeAssetTable.COLUMN_LONGITUDE.COLUMN_NAME, longitude);
        return values;
    }

    /**
     * Holds only the scenes update time column, with the given value stored as is.
     */
    public ContentValues getContentValuesForScenesDeltaTimeUpdate(long deltaTime) {
        ContentValues values = new ContentValues();

        values.put(KnowledgeAssetTable.COLUMN_SCENES_UPDATE_TIME.COLUMN_NAME, deltaTime);
        return values;
    }
}
