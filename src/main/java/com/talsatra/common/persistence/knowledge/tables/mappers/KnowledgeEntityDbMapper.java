/*
 * Converts knowledge items between their database entity objects and rows of the knowledge base
 * entity table. getContentValues flattens an entity into ContentValues for writing. createEntity
 * rebuilds an entity from a full-table cursor, and createEntityFromType picks the concrete
 * subclass from the stored type string. A lighter pair, getDownloadStatusProjection and
 * createDownloadStatusEntity, reads only the offline-download fields.
 * getContentValuesForItemIdInsert builds a placeholder row that holds just an id, a parent and a
 * type. Boolean flags are written as 1 or 0 and read back as non-zero tests.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import static com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeTextDb;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.model.Verifier;
import com.talsatra.common.persistence.DbEntityMapper;

import org.jetbrains.annotations.NotNull;

public class KnowledgeEntityDbMapper extends DbEntityMapper<KnowledgeBaseEntityDB, KnowledgeBaseEntityDB> {

    /**
     * Nullable fields are left out of the values when they are null: parent id, deleted time,
     * order index, owner id and the offline download pair. An update therefore keeps the column's
     * stored value, and an insert falls back to the table's default. The verifier columns are the
     * exception, because they are explicitly cleared.
     */
    @Override
    public ContentValues getContentValues(@NonNull @NotNull final KnowledgeBaseEntityDB dbEntity) {
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_ITEM_ID.COLUMN_NAME, dbEntity.getItemId());

        if (dbEntity.getParentId() != null) {
            cv.put(COLUMN_PARENT_ID.COLUMN_NAME, dbEntity.getParentId());
        }

        cv.put(COLUMN_LIKES.COLUMN_NAME, dbEntity.getLikesCount());
        cv.put(COLUMN_VIEWS.COLUMN_NAME, dbEntity.getViewsCount());
        cv.put(COLUMN_PARENT_NAME.COLUMN_NAME, dbEntity.getParentName());
        cv.put(COLUMN_NAME.COLUMN_NAME, dbEntity.getName());
        cv.put(COLUMN_DESCRIPTION.COLUMN_NAME, dbEntity.getDescription());
        cv.put(COLUMN_TYPE.COLUMN_NAME, dbEntity.getType());
        cv.put(COLUMN_SHARING_MODE.COLUMN_NAME, dbEntity.getSharingMode());
        cv.put(COLUMN_THUMBNAIL.COLUMN_NAME, dbEntity.getThumbnailUrl());
        cv.put(COLUMN_LENGTH.COLUMN_NAME, dbEntity.getLength());

        // The type must be non-null, because a switch on a null String throws
        // NullPointerException. Only documents and images carry a sub type. The cast assumes the
        // entity's class matches its type string, so a base entity typed "IMAGE" throws
        // ClassCastException.
        switch (dbEntity.getType()) {
            case "DOCUMENT":
                cv.put(COLUMN_SUB_TYPE.COLUMN_NAME, ((KnowledgeDocumentEntityDB) dbEntity).getSubType());
                break;
            case "IMAGE":
                cv.put(COLUMN_SUB_TYPE.COLUMN_NAME, ((KnowledgeImageEntityDB) dbEntity).getSubType());
                break;
        }

        cv.put(COLUMN_IS_OWNER.COLUMN_NAME, dbEntity.getOwner());
        cv.put(COLUMN_IS_EDITABLE.COLUMN_NAME, dbEntity.getEditingMode());

        cv.put(COLUMN_CREATED.COLUMN_NAME, dbEntity.getCreated());
        cv.put(COLUMN_UPDATED.COLUMN_NAME, dbEntity.getUpdated());

        if (dbEntity.getDeleted() != null) {
            cv.put(COLUMN_DELETED.COLUMN_NAME, dbEntity.getDeleted());
        }

        // Flags are stored as integers: true becomes 1 and false becomes 0, which matches the
        // non-zero checks in createEntity.
        cv.put(COLUMN_IS_LIKED.COLUMN_NAME, dbEntity.isSelfLiked() ? 1 : 0);
        cv.put(COLUMN_IS_FAVORITE.COLUMN_NAME, dbEntity.isMyFavorite() ? 1 : 0);
        cv.put(COLUMN_IS_VIEWED.COLUMN_NAME, dbEntity.isSelfViewed() ? 1 : 0);
        cv.put(COLUMN_IS_SAVE_OFFLINE.COLUMN_NAME, dbEntity.isSelfSavedOffline() ? 1 : 0);
        cv.put(COLUMN_IS_SAVE_BY_DEFAULT.COLUMN_NAME, dbEntity.isSaveEntityByDefaultOffline() ? 1 : 0);

        if (dbEntity.getOrderIndex() != null) {
            cv.put(COLUMN_ORDER_IDX.COLUMN_NAME, dbEntity.getOrderIndex());
        }

        if (dbEntity.getOwnerId() != null) {
            cv.put(COLUMN_OWNER_ID.COLUMN_NAME, dbEntity.getOwnerId());
        }

        if (dbEntity.getOfflineDownloadStatus() != null) {
            cv.put(COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_NAME, dbEntity.getOfflineDownloadStatus());
        }

        if (dbEntity.getOfflineDownloadRefId() != null) {
            cv.put(COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_NAME, dbEntity.getOfflineDownloadRefId());
        }
        cv.put(COLUMN_IS_VERIFIED.COLUMN_NAME, dbEntity.isVerified() ? 1 : 0);

        // With no verifier, both verifier columns are written as NULL rather than omitted. Saving
        // an entity that has lost its verifier therefore clears an older name and id. createEntity
        // relies on a NULL id to leave verifiedBy unset.
        if(dbEntity.getVerifiedBy() != null){
            cv.put(COLUMN_VERIFIED_BY_NAME.COLUMN_NAME, dbEntity.getVerifiedBy().getVerifierName());
            cv.put(COLUMN_VERIFIED_BY_ID.COLUMN_NAME, dbEntity.getVerifiedBy().getVerifierId());
        } else {
            cv.putNull(COLUMN_VERIFIED_BY_ID.COLUMN_NAME);
            cv.putNull(COLUMN_VERIFIED_BY_NAME.COLUMN_NAME);
        }

        return cv;
    }

    /**
     * Builds the minimal row for inserting an item known only by id and type. Parent id is set to
     * -2, and every other column is left to the table's default on insert.
     */
    public ContentValues getContentValuesForItemIdInsert(final int itemId, final String type) {
        ContentValues cv = new ContentValues();
        putInt(cv, COLUMN_ITEM_ID, itemId);
        putInt(cv, COLUMN_PARENT_ID, -2);
        putString(cv, COLUMN_TYPE, type);
        return cv;
    }

    /**
     * These are the columns needed to rebuild an item's offline-download state.
     * createDownloadStatusEntity reads only these five, and uses the type to choose the subclass.
     */
    public String[] getDownloadStatusProjection() {
        return new String[]{
                COLUMN_ITEM_ID.COLUMN_NAME,
                COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_NAME,
                COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_NAME,
                COLUMN_IS_SAVE_OFFLINE.COLUMN_NAME,
                COLUMN_TYPE.COLUMN_NAME
        };
    }

    /**
     * Builds a partial entity that carries only type, item id and the offline-download fields;
     * every other field keeps the new object's defaults. Each nullable column is checked first, so
     * a NULL status, ref id or save flag leaves the field untouched instead of being read as a
     * number.
     */
    public KnowledgeBaseEntityDB createDownloadStatusEntity(@NonNull Cursor cursor) {
        final String type = getStringColumn(cursor, COLUMN_TYPE);
        final KnowledgeBaseEntityDB entity = createEntityFromType(type);
        entity.setType(type);
        entity.setItemId(getIntColumn(cursor, COLUMN_ITEM_ID));

        if (!isNullColumn(cursor, COLUMN_OFFLINE_DOWNLOAD_STATUS)) {
            entity.setOfflineDownloadStatus(getIntColumn(cursor, COLUMN_OFFLINE_DOWNLOAD_STATUS));
        }

        if (!isNullColumn(cursor, COLUMN_OFFLINE_DOWNLOAD_REF_ID)) {
            entity.setOfflineDownloadRefId(getLongColumn(cursor, COLUMN_OFFLINE_DOWNLOAD_REF_ID));
        }

        if (!isNullColumn(cursor, COLUMN_IS_SAVE_OFFLINE)) {
            entity.setSelfSavedOffline(getBooleanColumn(cursor, COLUMN_IS_SAVE_OFFLINE));
        }

        return entity;
    }

    /**
     * Reads a full row into a fresh entity whose class comes from the stored type.
     */
    @Override
    public KnowledgeBaseEntityDB createEntity(final Cursor cursor) {
        return createEntity(cursor, null);
    }

    /**
     * Fills the entity from the current cursor row by fixed column positions. The cursor must
     * therefore expose the table's columns in the order the COLUMN_INDEX values expect, as a
     * full-table query does. A passed entity is reused instead of a new one being created. It must
     * be of the class that matches the row's type, or the sub type cast fails. Columns guarded by
     * isNull keep the entity's existing value when the row holds NULL.
     */
    public KnowledgeBaseEntityDB createEntity(@NonNull final Cursor cursor, @Nullable KnowledgeBaseEntityDB entity) {

        final String type = cursor.getString(COLUMN_TYPE.COLUMN_INDEX);

        if (entity == null) {
            entity = createEntityFromType(type);
        }

        // The sub type is applied only for documents and images; other types ignore this column.
        if (!cursor.isNull(COLUMN_SUB_TYPE.COLUMN_INDEX)) {
            final String subType = cursor.getString(COLUMN_SUB_TYPE.COLUMN_INDEX);
            switch (type) {
                case "DOCUMENT":
                    ((KnowledgeDocumentEntityDB) entity).setSubType(subType);
                    break;
                case "IMAGE":
                    ((KnowledgeImageEntityDB) entity).setSubType(subType);
                    break;
            }
        }

        entity.setType(type);

        entity.setSharingMode(cursor.getString(COLUMN_SHARING_MODE.COLUMN_INDEX));

        entity.setItemId(cursor.getInt(COLUMN_ITEM_ID.COLUMN_INDEX));

        if (!cursor.isNull(COLUMN_PARENT_ID.COLUMN_INDEX)) {
            entity.setParentId(cursor.getInt(COLUMN_PARENT_ID.COLUMN_INDEX));
        }

        entity.setLikesCount(cursor.getInt(COLUMN_LIKES.COLUMN_INDEX));
        entity.setViewsCount(cursor.getInt(COLUMN_VIEWS.COLUMN_INDEX));

        entity.setParentName(cursor.getString(COLUMN_PARENT_NAME.COLUMN_INDEX));
        entity.setName(cursor.getString(COLUMN_NAME.COLUMN_INDEX));

        entity.setThumbnail(cursor.getString(COLUMN_THUMBNAIL.COLUMN_INDEX));
        entity.setDescription(cursor.getString(COLUMN_DESCRIPTION.COLUMN_INDEX));
        entity.setOwner(cursor.getString(COLUMN_IS_OWNER.COLUMN_INDEX));
        entity.setLength(cursor.getDouble(COLUMN_LENGTH.COLUMN_INDEX));

        entity.setCreated(cursor.getLong(COLUMN_CREATED.COLUMN_INDEX));
        entity.setUpdated(cursor.getLong(COLUMN_UPDATED.COLUMN_INDEX));

        if (!cursor.isNull(COLUMN_DELETED.COLUMN_INDEX)) {
            entity.setDeleted(cursor.getLong(COLUMN_DELETED.COLUMN_INDEX));
        }

        entity.setSelfLiked(cursor.getInt(COLUMN_IS_LIKED.COLUMN_INDEX) != 0);
        entity.setMyFavorite(cursor.getInt(COLUMN_IS_FAVORITE.COLUMN_INDEX) != 0);
        entity.setSelfViewed(cursor.getInt(COLUMN_IS_VIEWED.COLUMN_INDEX) != 0);
        entity.setSelfSavedOffline(cursor.getInt(COLUMN_IS_SAVE_OFFLINE.COLUMN_INDEX) != 0);
        entity.setSaveEntityByDefaultOffline(cursor.getInt(COLUMN_IS_SAVE_BY_DEFAULT.COLUMN_INDEX) != 0);

        if (!cursor.isNull(COLUMN_ORDER_IDX.COLUMN_INDEX)) {
            entity.setOrderIndex(cursor.getInt(COLUMN_ORDER_IDX.COLUMN_INDEX));
        }

        if (!cursor.isNull(COLUMN_OWNER_ID.COLUMN_INDEX)) {
            entity.setOwnerId(cursor.getInt(COLUMN_OWNER_ID.COLUMN_INDEX));
        }

        if (!cursor.isNull(COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_INDEX)) {
            entity.setOfflineDownloadStatus(cursor.getInt(COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_INDEX));
        }

        if (!cursor.isNull(COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_INDEX)) {
            entity.setOfflineDownloadRefId(cursor.getLong(COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_INDEX));
        }

        if (!cursor.isNull(COLUMN_IS_EDITABLE.COLUMN_INDEX)) {
            entity.setEditingMode(cursor.getString(COLUMN_IS_EDITABLE.COLUMN_INDEX));
        }

        if (!cursor.isNull(COLUMN_IS_VERIFIED.COLUMN_INDEX)) {
            entity.setVerified(cursor.getInt(COLUMN_IS_VERIFIED.COLUMN_INDEX) != 0);
        }

        // A Verifier is built only when an id is stored. Its name is optional, so a row with an id
        // but a NULL name yields a verifier with just the id.
        if (!cursor.isNull(COLUMN_VERIFIED_BY_ID.COLUMN_INDEX)) {
            Verifier verifier = new Verifier();
            verifier.setVerifierId(cursor.getInt(COLUMN_VERIFIED_BY_ID.COLUMN_INDEX));
            if (!cursor.isNull(COLUMN_VERIFIED_BY_NAME.COLUMN_INDEX)) {
                verifier.setVerifierName(cursor.getString(COLUMN_VERIFIED_BY_NAME.COLUMN_INDEX));
            }
            entity.setVerifiedBy(verifier);
        }

        return entity;
    }

    /**
     * Maps the type string to a new, empty instance of its entity subclass. A null or empty type,
     * "DATAPULSE" and any unrecognised type all fall back to a plain KnowledgeBaseEntityDB, so the
     * method never returns null. For example, "VIDEO" yields a KnowledgeVideoEntityDB and
     * "UNKNOWN" yields a base entity.
     */
    private KnowledgeBaseEntityDB createEntityFromType(final String type) {
        final KnowledgeBaseEntityDB entity;
        if (TextUtils.isEmpty(type)) {
            entity = new KnowledgeBaseEntityDB();
        } else {
            switch (type) {
                case "FOLDER":
                    entity = new KnowledgeFolderEntityDB();
                    break;
                case "TEXT":
                    entity = new KnowledgeTextDb();
                    break;
                case "SNIPPET":
                    entity = new KnowledgeSnippetEntityDB();
                    break;
                case "DOCUMENT":
                    entity = new KnowledgeDocumentEntityDB();
                    break;
                case "VIDEO":
                    entity = new KnowledgeVideoEntityDB();
                    break;
                case "IMAGE":
                    entity = new KnowledgeImageEntityDB();
                    break;
                case "AUDIO":
                    entity = new KnowledgeAudioEntityDB();
                    break;
                case "PROCEDURE":
                    entity = new KnowledgeProcedureEntityDB();
                    break;
                case "PROCEDURE_STEP":
                    entity = new KnowledgeProcedureStepEntityDB();
                    break;
                case "PROCEDURE_ACTION":
                    entity = new KnowledgeProcedureStepActionEntityDB();
                    break;
                case "DATAPULSE":
                default:
                    entity = new KnowledgeBaseEntityDB();
                    break;
            }
        }
        return entity;
    }
}
