/*
 * Maps knowledge audio items between the raw server entity, the database entity and the audio
 * table's columns. The base entity mapper, reached through DataBaseManager, supplies the shared
 * knowledge fields, and this class adds the URI, size, location and location time. The location is
 * a MediaLocation that is written through putObject and read back with a Gson TypeToken.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.quickBlox.messages.MediaLocation;
import com.google.gson.reflect.TypeToken;

import org.jetbrains.annotations.NotNull;

public class KnowledgeAudioMapper extends AbsKnowledgeMapper<KnowledgeAudio, KnowledgeAudioEntityDB> {
    @Override
    public ContentValues getContentValues(@NotNull KnowledgeAudio knowledgeAudio) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KnowledgeAudioTable.COLUMN_ITEM_ID.COLUMN_NAME, knowledgeAudio.getId());
        contentValues.put(KnowledgeAudioTable.COLUMN_URI.COLUMN_NAME, knowledgeAudio.getUri());
        contentValues.put(KnowledgeAudioTable.COLUMN_SIZE.COLUMN_NAME, knowledgeAudio.getSize());
        // A missing location is written as an explicit NULL, so an update with these values clears
        // any previously stored location instead of keeping it.
        if (knowledgeAudio.getLocation() == null) {
            contentValues.putNull(KnowledgeAudioTable.COLUMN_LOCATION.COLUMN_NAME);
        } else {
            putObject(contentValues, KnowledgeAudioTable.COLUMN_LOCATION, knowledgeAudio.getLocation());
        }
        contentValues.put(KnowledgeAudioTable.COLUMN_TIME_TAKEN.COLUMN_NAME, knowledgeAudio.getLocationTakenTime());

        return contentValues;
    }

    @Override
    public KnowledgeAudioEntityDB createEntity(Cursor cursor, KnowledgeAudioEntityDB entityDB) {

        entityDB.setUri(getStringColumn(cursor, KnowledgeAudioTable.COLUMN_URI));

        // Size and location are set only when their columns hold a value; for NULL the entity
        // keeps whatever it already had.
        if (!cursor.isNull(KnowledgeAudioTable.COLUMN_SIZE.COLUMN_INDEX)) {
            entityDB.setSize(getLongColumn(cursor, KnowledgeAudioTable.COLUMN_SIZE));
        }

        if (!cursor.isNull(KnowledgeAudioTable.COLUMN_LOCATION.COLUMN_INDEX)) {
            // The anonymous TypeToken subclass carries the MediaLocation type that getObjectColumn
            // needs to rebuild the object.
            entityDB.setLocation(getObjectColumn(cursor, KnowledgeAudioTable.COLUMN_LOCATION, new TypeToken<MediaLocation>() {
            }));
        }
        entityDB.setLocationTakenTime(getLongColumn(cursor, KnowledgeAudioTable.COLUMN_TIME_TAKEN));


        return entityDB;
    }

    @Override
    public KnowledgeAudioEntityDB fromRawEntityToDB(KnowledgeAudio knowledgeAudio) {
        // The shared mapper fills the base fields, and its result must be a KnowledgeAudioEntityDB
        // for this cast to succeed.
        KnowledgeAudioEntityDB audio = (KnowledgeAudioEntityDB) DataBaseManager.getInstance()
                .getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper().fromRawEntityToDB(knowledgeAudio);
        audio.setUri(knowledgeAudio.getUri());
        audio.setSize(knowledgeAudio.getSize());
        audio.setLocation(knowledgeAudio.getLocation());
        audio.setLocationTakenTime(knowledgeAudio.getLocationTakenTime());

        return audio;
    }

    /**
     * Builds values holding only the item id column, leaving every other audio column out.
     */
    public ContentValues getContentValuesForItemIdInsert(int itemId) {
        ContentValues values = new ContentValues();
        putInt(values, KnowledgeAudioTable.COLUMN_ITEM_ID, itemId);

        return values;
    }
}
