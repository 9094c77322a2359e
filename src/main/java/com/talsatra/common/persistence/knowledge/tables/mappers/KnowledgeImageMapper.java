/*
 * Converts knowledge image items between their in-memory form, a row of ContentValues for the
 * image table, and the image DB entity. getContentValues turns an item into one row keyed by its
 * id. createEntity fills the image fields of an entity that the caller supplies, reading from the
 * current cursor row. fromRawEntityToDB lets the shared base-entity mapper build the common part,
 * then copies the image fields onto it. Annotation data and location go through the base class's
 * object helpers rather than plain column puts.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAnnotationsData;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeImageTable;
import com.talsatra.common.quickBlox.messages.MediaLocation;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;

public class KnowledgeImageMapper extends AbsKnowledgeMapper<KnowledgeImage, KnowledgeImageEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeImage entity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeImageTable.COLUMN_ITEM_ID.COLUMN_NAME, entity.getId());
        values.put(KnowledgeImageTable.COLUMN_URI.COLUMN_NAME, entity.getUri());
        values.put(KnowledgeImageTable.COLUMN_SIZE.COLUMN_NAME, entity.getSize());

        // Annotation data is left out of the map when it is null, but location below is written as
        // an explicit NULL. In an update, take a row holding annotation A and location L, updated
        // from an item with both null: the row keeps A and its location is cleared.
        if(entity.getAnnotationData() != null) {
            putObject(values, KnowledgeImageTable.COLUMN_ANNOTATION_DATA, entity.getAnnotationData());
        }

        values.put(KnowledgeImageTable.COLUMN_SUB_TYPE.COLUMN_NAME, entity.getSubType());

        if(entity.getLocation() == null) {
            values.putNull(KnowledgeImageTable.COLUMN_LOCATION.COLUMN_NAME);
        } else {
            putObject(values, KnowledgeImageTable.COLUMN_LOCATION, entity.getLocation());
        }

        values.put(KnowledgeImageTable.COLUMN_TIME_TAKEN.COLUMN_NAME, entity.getLocationTakenTime());

        return values;
    }

    @Override
    public KnowledgeImageEntityDB createEntity(Cursor cursor, KnowledgeImageEntityDB entity) {
        entity.setUri(getStringColumn(cursor, KnowledgeImageTable.COLUMN_URI));

        if (!cursor.isNull(KnowledgeImageTable.COLUMN_SIZE.COLUMN_INDEX)) {
            entity.setSize(getLongColumn(cursor, KnowledgeImageTable.COLUMN_SIZE));
        }

        if(!cursor.isNull(KnowledgeImageTable.COLUMN_ANNOTATION_DATA.COLUMN_INDEX)) {
            entity.setAnnotationData(getObjectColumn(cursor, KnowledgeImageTable.COLUMN_ANNOTATION_DATA, KnowledgeAnnotationsData.class));
        }

        entity.setSubType(getStringColumn(cursor, KnowledgeImageTable.COLUMN_SUB_TYPE));

        if (!cursor.isNull(KnowledgeImageTable.COLUMN_LOCATION.COLUMN_INDEX)) {
            entity.setLocation(getObjectColumn(cursor, KnowledgeImageTable.COLUMN_LOCATION, new TypeToken<MediaLocation>() {}));
        }

        entity.setLocationTakenTime(getLongColumn(cursor, KnowledgeImageTable.COLUMN_TIME_TAKEN));

        return entity;
    }

    @Override
    public KnowledgeImageEntityDB fromRawEntityToDB(KnowledgeImage knowledgeImage) {
        // The cast throws ClassCastException unless the shared base mapper returned a
        // KnowledgeImageEntityDB for this item.
        KnowledgeImageEntityDB knowledgeImageEntityDB = (KnowledgeImageEntityDB)DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeImage);
        knowledgeImageEntityDB.setUri(knowledgeImage.getUri());
        knowledgeImageEntityDB.setSize(knowledgeImage.getSize());
        knowledgeImageEntityDB.setAnnotationData(knowledgeImage.getAnnotationData());
        knowledgeImageEntityDB.setSubType(knowledgeImage.getSubType());
        knowledgeImageEntityDB.setLocation(knowledgeImage.getLocation());
        knowledgeImageEntityDB.setLocationTakenTime(knowledgeImage.getLocationTakenTime());
        return knowledgeImageEntityDB;

    }

    /**
     * Only the item id column is filled, so an SQLite insert of this map gives the other image
     * columns their defaults.
     */
    public ContentValues getContentValuesForItemIdInsert(int id) {
        ContentValues values = new ContentValues();
        putInt(values, KnowledgeImageTable.COLUMN_ITEM_ID, id);
        return values;
    }
}
