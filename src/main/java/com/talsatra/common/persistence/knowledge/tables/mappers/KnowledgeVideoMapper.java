/*
 * Converts knowledge videos between the in-memory video, a video-table row and the video DB
 * entity, covering uri, size, location and time taken. It has the same shape as the image mapper
 * but without annotation data or sub type. Location goes through the base class's putObject, or is
 * written as an explicit NULL. createEntity fills the video fields on an entity the caller
 * supplies.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeVideoTable;
import com.talsatra.common.quickBlox.messages.MediaLocation;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;

public class KnowledgeVideoMapper extends AbsKnowledgeMapper<KnowledgeVideo, KnowledgeVideoEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeVideo entity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeVideoTable.COLUMN_ITEM_ID.COLUMN_NAME, entity.getId());
        values.put(KnowledgeVideoTable.COLUMN_URI.COLUMN_NAME, entity.getUri());
        values.put(KnowledgeVideoTable.COLUMN_SIZE.COLUMN_NAME, entity.getSize());

        // Writing NULL explicitly, instead of leaving the key out, means an update from a video
        // with no location clears any stored location rather than keeping it.
        if(entity.getLocation() == null) {
            values.putNull(KnowledgeVideoTable.COLUMN_LOCATION.COLUMN_NAME);
        } else {
            putObject(values, KnowledgeVideoTable.COLUMN_LOCATION, entity.getLocation());
        }

        values.put(KnowledgeVideoTable.COLUMN_TIME_TAKEN.COLUMN_NAME, entity.getLocationTakenTime());
        return values;
    }


    @Override
    public KnowledgeVideoEntityDB createEntity(Cursor cursor, KnowledgeVideoEntityDB entity) {
        entity.setUri(getStringColumn(cursor, KnowledgeVideoTable.COLUMN_URI));
        // Size and location are set only when their columns hold a value, so a NULL column leaves
        // the entity's field unchanged. Time taken, further down, is read without that check.
        if (!cursor.isNull(KnowledgeVideoTable.COLUMN_SIZE.COLUMN_INDEX)) entity.setSize(getLongColumn(cursor, KnowledgeVideoTable.COLUMN_SIZE));

        if (!cursor.isNull(KnowledgeVideoTable.COLUMN_LOCATION.COLUMN_INDEX)) entity.setLocation(getObjectColumn(cursor, KnowledgeVideoTable.COLUMN_LOCATION, new TypeToken<MediaLocation>(){} ));


        entity.setLocationTakenTime(getLongColumn(cursor, KnowledgeVideoTable.COLUMN_TIME_TAKEN));

        return entity;
    }

    @Override
    public KnowledgeVideoEntityDB fromRawEntityToDB(KnowledgeVideo knowledgeVideo) {
        KnowledgeVideoEntityDB knowledgeVideoEntityDB = (KnowledgeVideoEntityDB)DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeVideo);
        knowledgeVideoEntityDB.setUri(knowledgeVideo.getUri());
        knowledgeVideoEntityDB.setSize(knowledgeVideo.getSize());
        knowledgeVideoEntityDB.setLocation(knowledgeVideo.getLocation());
        knowledgeVideoEntityDB.setLocationTakenTime(knowledgeVideo.getLocationTakenTime());
        return knowledgeVideoEntityDB;
    }

    /**
     * Holds only the item id, so an SQLite insert of this map gives the other video columns their
     * defaults.
     */
    public ContentValues getContentValuesForItemIdInsert(int id) {
        ContentValues values = new ContentValues();
        putInt(values, KnowledgeVideoTable.COLUMN_ITEM_ID, id);
        return values;
    }
}
