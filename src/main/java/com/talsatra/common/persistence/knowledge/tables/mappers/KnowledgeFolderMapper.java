/*
 * Maps knowledge folders between their server form, their database entity and the rows of the
 * folder table, which hold per-type child counts, a size and delta times. getContentValues writes
 * the id and the eight counts from a raw folder. createEntity copies the counts, delta times and
 * size onto an entity the caller supplies. fromRawEntityToDB builds the entity by delegating the
 * common fields to the shared base entity mapper and then adding the counts.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import static com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable.*;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolderEntitiesCount;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.persistence.DataBaseManager;

import org.jetbrains.annotations.NotNull;

public class KnowledgeFolderMapper extends AbsKnowledgeMapper<KnowledgeFolder, KnowledgeFolderEntityDB> {

    /**
     * The raw folder must have non-null entity counts. Size and the two delta times are not
     * written here, so an update with these values leaves them as stored.
     * getContentValuesForSizeUpdate sets the size separately.
     */
    @Override
    public ContentValues getContentValues(@NonNull @NotNull final KnowledgeFolder rawEntity) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_ITEM_ID.COLUMN_NAME, rawEntity.getId());

        final KnowledgeFolderEntitiesCount count = rawEntity.getEntitiesCount();
        contentValues.put(COLUMN_COUNT_FOLDERS.COLUMN_NAME, count.getFolderCount());
        contentValues.put(COLUMN_COUNT_VIDEOS.COLUMN_NAME, count.getVideoCount());
        contentValues.put(COLUMN_COUNT_SNIPPETS.COLUMN_NAME, count.getSnippetCount());
        contentValues.put(COLUMN_COUNT_DOCUMENTS.COLUMN_NAME, count.getDocumentCount());
        contentValues.put(COLUMN_COUNT_DATAPULSES.COLUMN_NAME, count.getDatapulseCount());
        contentValues.put(COLUMN_COUNT_AUDIO.COLUMN_NAME, count.getAudioCount());
        contentValues.put(COLUMN_COUNT_IMAGES.COLUMN_NAME, count.getImageCount());
        contentValues.put(COLUMN_COUNT_PROCEDURES.COLUMN_NAME, count.getProcedureCount());

        return contentValues;
    }

    public ContentValues getContentValuesForSizeUpdate(final long size) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_SIZE.COLUMN_NAME, size);

        return contentValues;
    }

    /**
     * Fills only folder-table fields onto the given entity. The procedure count is set only when
     * its column is not NULL; otherwise the entity keeps its current value.
     */
    @Override
    public KnowledgeFolderEntityDB createEntity(@NonNull final Cursor cursor, @NonNull final KnowledgeFolderEntityDB entity) {

        entity.setFolderCount(cursor.getInt(COLUMN_COUNT_FOLDERS.COLUMN_INDEX));
        entity.setVideoCount(cursor.getInt(COLUMN_COUNT_VIDEOS.COLUMN_INDEX));
        entity.setSnippetCount(cursor.getInt(COLUMN_COUNT_SNIPPETS.COLUMN_INDEX));
        entity.setDocumentCount(cursor.getInt(COLUMN_COUNT_DOCUMENTS.COLUMN_INDEX));
        entity.setDatapulseCount(cursor.getInt(COLUMN_COUNT_DATAPULSES.COLUMN_INDEX));
        entity.setAudioCount(cursor.getInt(COLUMN_COUNT_AUDIO.COLUMN_INDEX));
        entity.setImageCount(cursor.getInt(COLUMN_COUNT_IMAGES.COLUMN_INDEX));
        entity.setDeltaTime(cursor.getLong(COLUMN_DELTA_TIME.COLUMN_INDEX));
        entity.setDeltaTimeForContainers(cursor.getLong(COLUMN_DELTA_TIME_FOR_CONTAINERS.COLUMN_INDEX));

        if (!cursor.isNull(COLUMN_COUNT_PROCEDURES.COLUMN_INDEX)) {
            entity.setProcedureCount(cursor.getInt(COLUMN_COUNT_PROCEDURES.COLUMN_INDEX));
        }

        entity.setSize(cursor.getLong(COLUMN_SIZE.COLUMN_INDEX));

        return entity;
    }

    /**
     * The base fields come from the base entity mapper, obtained through the DataBaseManager
     * singleton. The cast assumes that mapper returns a KnowledgeFolderEntityDB for a folder;
     * otherwise a ClassCastException is thrown.
     */
    @Override
    public KnowledgeFolderEntityDB fromRawEntityToDB(final KnowledgeFolder rawEntity) {
        KnowledgeFolderEntityDB db = (KnowledgeFolderEntityDB) DataBaseManager.getInstance()
                .getKnowledgeEntitiesDbManager()
                .getKnowledgeBaseEntityMapper()
                .fromRawEntityToDB(rawEntity);

        // Only the counts are copied; the delta times and size stay unset here.
        final KnowledgeFolderEntitiesCount count = rawEntity.getEntitiesCount();
        db.setFolderCount(count.getFolderCount());
        db.setVideoCount(count.getVideoCount());
        db.setSnippetCount(count.getSnippetCount());
        db.setDocumentCount(count.getDocumentCount());
        db.setDatapulseCount(count.getDatapulseCount());
        db.setAudioCount(count.getAudioCount());
        db.setImageCount(count.getImageCount());
        db.setProcedureCount(count.getProcedureCount());

        return db;
    }
}
