/*
 * Maps knowledge items between three shapes: the server-side KnowledgeBaseEntity, the local
 * KnowledgeBaseEntityDB, and rows of the knowledge table, written as ContentValues and read back
 * from a Cursor. The item's type string drives every conversion. Two parallel factories pick the
 * subclass for the DB model and for the raw model, and DOCUMENT and IMAGE items also carry a sub
 * type. Flags are stored as 1 or 0 and read back as non-zero. The shared group and organization
 * lists go through the base mapper's putObject and getObjectColumn. The createContentValuesFor
 * methods build partial rows that touch only one or two columns, for targeted updates.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSnippet;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeText;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB;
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
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.SharedOrganizationOrGroupIdsAndNamesDB;
import com.talsatra.common.job.knowledge.UploadAssetEntityJob;
import com.talsatra.common.model.Verifier;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Concrete mapper that binds the raw and DB knowledge entity types to the generic base mapper for
 * the knowledge base table.
 */
public class KnowledgeEntityMapper extends AbsKnowledgeMapper<KnowledgeBaseEntity, KnowledgeBaseEntityDB> {

    /**
     * Builds a full row for one raw entity. The entity type must be non-null, because it is
     * compared with equals and used in a switch, and a null String there throws
     * NullPointerException before the row is complete.
     */
    @Override
    public ContentValues getContentValues(@NonNull @NotNull KnowledgeBaseEntity entity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME, entity.getId());
        // A null parent id is left out of the values rather than set to NULL. With ContentValues,
        // a missing key means an update keeps the stored parent and an insert takes the column
        // default.
        if (entity.getParentId() != null) {
            values.put(KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME, entity.getParentId());
        }
        values.put(KnowledgeBaseEntityTable.COLUMN_LIKES.COLUMN_NAME, entity.getLikes());
        values.put(KnowledgeBaseEntityTable.COLUMN_VIEWS.COLUMN_NAME, entity.getViews());
        values.put(KnowledgeBaseEntityTable.COLUMN_PARENT_NAME.COLUMN_NAME, entity.getParentName());
        values.put(KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_NAME, entity.getName());
        // Keep the locally edited description while an asset upload is still running
        if (!entity.getType().equals("ASSET") || !UploadAssetEntityJob.Companion.isRunning(entity.getId())) {
            // When this put is skipped, the description key is absent, so an update leaves the
            // stored description unchanged.
            values.put(KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_NAME, entity.getDescription());
        }
        values.put(KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME, entity.getType());
        values.put(KnowledgeBaseEntityTable.COLUMN_SHARING_MODE.COLUMN_NAME, entity.getSharingMode());
        values.put(KnowledgeBaseEntityTable.COLUMN_THUMBNAIL.COLUMN_NAME, entity.getThumbnail());
        values.put(KnowledgeBaseEntityTable.COLUMN_LENGTH.COLUMN_NAME, entity.getLength());
        // Only DOCUMENT and IMAGE rows get a sub type. The cast trusts the type string, so an
        // entity whose type says DOCUMENT must really be a KnowledgeDocument, or a
        // ClassCastException follows. Every other type writes no sub type key.
        switch (entity.getType()) {
            case "DOCUMENT":
                values.put(KnowledgeBaseEntityTable.COLUMN_SUB_TYPE.COLUMN_NAME, ((KnowledgeDocument) entity).getSubType());
                break;
            case "IMAGE":
                values.put(KnowledgeBaseEntityTable.COLUMN_SUB_TYPE.COLUMN_NAME, ((KnowledgeImage) entity).getSubType());
                break;
        }
        // COLUMN_IS_OWNER is read back with getString in createEntity, so it holds a text value
        // rather than a 0/1 flag like the other is-columns.
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_OWNER.COLUMN_NAME, entity.getOwner());
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_EDITABLE.COLUMN_NAME, entity.getEditingMode());

        values.put(KnowledgeBaseEntityTable.COLUMN_CREATED.COLUMN_NAME, entity.getCreated());
        values.put(KnowledgeBaseEntityTable.COLUMN_UPDATED.COLUMN_NAME, entity.getUpdated());
        values.put(KnowledgeBaseEntityTable.COLUMN_DELETED.COLUMN_NAME, entity.getDeleted());
        // Flags are stored as integers: a liked item gets 1 and an unliked one gets 0.
        // createEntity turns any non-zero value back into true.
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_LIKED.COLUMN_NAME, entity.isSelfLiked() ? 1 : 0);
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_FAVORITE.COLUMN_NAME, entity.isMyFavorite() ? 1 : 0);
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_VIEWED.COLUMN_NAME, entity.isSelfViewed() ? 1 : 0);
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE.COLUMN_NAME, entity.isSelfSavedOffline() ? 1 : 0);
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_BY_DEFAULT.COLUMN_NAME, entity.isSaveOfflineByDefault() ? 1 : 0);
        // Order index and owner id follow the same rule as the parent id: they are omitted when
        // null, not cleared.
        if (entity.getOrderIndex() != null) {
            values.put(KnowledgeBaseEntityTable.COLUMN_ORDER_IDX.COLUMN_NAME, entity.getOrderIndex());
        }
        if (entity.getOwnerId() != null) {
            values.put(KnowledgeBaseEntityTable.COLUMN_OWNER_ID.COLUMN_NAME, entity.getOwnerId());
        }
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_VERIFIED.COLUMN_NAME, entity.isVerified() ? 1 : 0);
        // Unlike the nullable ids above, both verifier columns are explicitly set to NULL when
        // there is no verifier. An update built here therefore removes a verifier that was stored
        // earlier.
        if (entity.getVerifiedBy() != null) {
            values.put(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_ID.COLUMN_NAME, entity.getVerifiedBy().getVerifierId());
            values.put(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_NAME.COLUMN_NAME, entity.getVerifiedBy().getVerifierName());
        } else {
            values.putNull(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_ID.COLUMN_NAME);
            values.putNull(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_NAME.COLUMN_NAME);
        }
        // A null or empty group list is stored as NULL rather than as a serialized empty list.
        // createEntity only reads the column when it is not NULL, so an empty list comes back as a
        // field left untouched.
        if (CollectionUtils.isEmpty(entity.getGroupsShared())) {
            values.putNull(KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED.COLUMN_NAME);
        } else {
            putObject(values, KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED, entity.getGroupsShared());
        }
        if (CollectionUtils.isEmpty(entity.getOrganizationsShared())) {
            values.putNull(KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED.COLUMN_NAME);
        } else {
            putObject(values, KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED, entity.getOrganizationsShared());
        }
        values.put(KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL.COLUMN_NAME, entity.isBodyUrl() ? 1 : 0);
        // The offline download status and reference id columns, which createEntity reads, are not
        // part of this row, so an update built from it keeps their stored values.
        return values;
    }

    /**
     * Reads the cursor's current row into a DB entity by the fixed column indexes in
     * KnowledgeBaseEntityTable, so the query must project columns in that table's order. A
     * recycledEntity is filled in place instead of a new one being built. It must be of the class
     * matching the row's type or the sub type cast fails, and every field behind a skipped isNull
     * check keeps the value the object already held.
     */
    @Override
    public KnowledgeBaseEntityDB createEntity(final @NonNull Cursor cursor, @Nullable KnowledgeBaseEntityDB recycledEntity) {
        String entityType = cursor.getString(KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_INDEX);
        KnowledgeBaseEntityDB newEntity;
        if (recycledEntity != null) {
            newEntity = recycledEntity;
        } else {
            newEntity = createEntityByType(entityType);
        }

        // The sub type is applied only to DOCUMENT and IMAGE rows. A sub type stored on any other
        // type is read and then ignored.
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_SUB_TYPE.COLUMN_INDEX)) {
            String subType = cursor.getString(KnowledgeBaseEntityTable.COLUMN_SUB_TYPE.COLUMN_INDEX);
            switch (entityType) {
                case "DOCUMENT":
                    ((KnowledgeDocumentEntityDB) newEntity).setSubType(subType);
                    break;
                case "IMAGE":
                    ((KnowledgeImageEntityDB) newEntity).setSubType(subType);
                    break;
            }
        }
        newEntity.setType(entityType);
        newEntity.setSharingMode(cursor.getString(KnowledgeBaseEntityTable.COLUMN_SHARING_MODE.COLUMN_INDEX));
        // The item id is read with getInt, so stored ids are expected to fit in an int, matching
        // createContentValuesForIdUpdate.
        newEntity.setItemId(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_INDEX));
        // Nullable columns are checked with isNull first, because the Cursor contract leaves
        // getInt on a NULL value implementation-defined. Without the check, a missing parent could
        // turn into a parent id of 0.
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_INDEX)) {
            newEntity.setParentId(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_INDEX));
        }
        newEntity.setLikesCount(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_LIKES.COLUMN_INDEX));
        newEntity.setViewsCount(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_VIEWS.COLUMN_INDEX));
        newEntity.setParentName(cursor.getString(KnowledgeBaseEntityTable.COLUMN_PARENT_NAME.COLUMN_INDEX));
        newEntity.setName(cursor.getString(KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_INDEX));
        newEntity.setThumbnail(cursor.getString(KnowledgeBaseEntityTable.COLUMN_THUMBNAIL.COLUMN_INDEX));
        newEntity.setDescription(cursor.getString(KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_INDEX));
        newEntity.setOwner(cursor.getString(KnowledgeBaseEntityTable.COLUMN_IS_OWNER.COLUMN_INDEX));
        // Length is the only column read as a double. Created and updated are read as longs
        // without a NULL check.
        newEntity.setLength(cursor.getDouble(KnowledgeBaseEntityTable.COLUMN_LENGTH.COLUMN_INDEX));
        newEntity.setCreated(cursor.getLong(KnowledgeBaseEntityTable.COLUMN_CREATED.COLUMN_INDEX));
        newEntity.setUpdated(cursor.getLong(KnowledgeBaseEntityTable.COLUMN_UPDATED.COLUMN_INDEX));
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_DELETED.COLUMN_INDEX)) {
            newEntity.setDeleted(cursor.getLong(KnowledgeBaseEntityTable.COLUMN_DELETED.COLUMN_INDEX));
        }
        // Any non-zero value counts as true: 1 or 2 both give true, and only 0 gives false.
        newEntity.setSelfLiked(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_IS_LIKED.COLUMN_INDEX) != 0);
        newEntity.setMyFavorite(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_IS_FAVORITE.COLUMN_INDEX) != 0);
        newEntity.setSelfViewed(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_IS_VIEWED.COLUMN_INDEX) != 0);
        newEntity.setSelfSavedOffline(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_OFFLINE.COLUMN_INDEX) != 0);
        newEntity.setSaveEntityByDefaultOffline(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_IS_SAVE_BY_DEFAULT.COLUMN_INDEX) != 0);
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_ORDER_IDX.COLUMN_INDEX)) {
            newEntity.setOrderIndex(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_ORDER_IDX.COLUMN_INDEX));
        }
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_OWNER_ID.COLUMN_INDEX)) {
            newEntity.setOwnerId(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_OWNER_ID.COLUMN_INDEX));
        }
        // getContentValues never writes these two offline download columns, so their values come
        // from writes to the row made elsewhere.
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_INDEX)) {
            newEntity.setOfflineDownloadStatus(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_STATUS.COLUMN_INDEX));
        }
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_INDEX)) {
            newEntity.setOfflineDownloadRefId(cursor.getLong(KnowledgeBaseEntityTable.COLUMN_OFFLINE_DOWNLOAD_REF_ID.COLUMN_INDEX));
        }
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_IS_EDITABLE.COLUMN_INDEX)) {
            newEntity.setEditingMode(cursor.getString(KnowledgeBaseEntityTable.COLUMN_IS_EDITABLE.COLUMN_INDEX));
        }
        // When the verified column is NULL, the entity's verified flag is not touched.
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_IS_VERIFIED.COLUMN_INDEX)) {
            newEntity.setVerified(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_IS_VERIFIED.COLUMN_INDEX) != 0);
        }
        // A verifier is built only when its id is present. A stored name without an id is ignored,
        // and an id without a name gives a verifier with no name set.
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_ID.COLUMN_INDEX)) {
            Verifier verifiedBy = new Verifier();
            verifiedBy.setVerifierId(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_ID.COLUMN_INDEX));
            if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_NAME.COLUMN_INDEX)) {
                verifiedBy.setVerifierName(cursor.getString(KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_NAME.COLUMN_INDEX));
            }
            newEntity.setVerifiedBy(verifiedBy);
        }
        // The anonymous TypeToken subclass captures the full generic type
        // List<SharedOrganizationOrGroupIdsAndNamesDB>, so getObjectColumn can rebuild typed
        // elements with Gson. A plain List class would lose the element type.
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED.COLUMN_INDEX)) {
            newEntity.setGroupsShared(getObjectColumn(cursor, KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED,
                    new TypeToken<List<SharedOrganizationOrGroupIdsAndNamesDB>>() {
                    }
            ));
        }
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED.COLUMN_INDEX)) {
            newEntity.setOrganizationsShared(getObjectColumn(cursor, KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED,
                    new TypeToken<List<SharedOrganizationOrGroupIdsAndNamesDB>>() {
                    }
            ));
        }
        if (!cursor.isNull(KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL.COLUMN_INDEX)) {
            newEntity.setBodyIsUrl(cursor.getInt(KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL.COLUMN_INDEX) != 0);
        }
        return newEntity;
    }

    /**
     * Converts a server entity into a new DB entity of the subclass chosen by its type, copying
     * field by field. Sub type, verified state, verifier and the offline download fields are not
     * copied. Parent id, order index and owner id are passed through unchecked.
     */
    @Override
    public KnowledgeBaseEntityDB fromRawEntityToDB(KnowledgeBaseEntity knowledgeBaseEntity) {
        String entityType = knowledgeBaseEntity.getType();
        KnowledgeBaseEntityDB newEntity = createEntityByType(entityType);
        newEntity.setType(entityType);
        newEntity.setSharingMode(knowledgeBaseEntity.getSharingMode());
        newEntity.setItemId(knowledgeBaseEntity.getId());
        newEntity.setParentId(knowledgeBaseEntity.getParentId());
        newEntity.setLikesCount(knowledgeBaseEntity.getLikes());
        newEntity.setViewsCount(knowledgeBaseEntity.getViews());
        newEntity.setParentName(knowledgeBaseEntity.getParentName());
        newEntity.setName(knowledgeBaseEntity.getName());
        newEntity.setThumbnail(knowledgeBaseEntity.getThumbnail());
        newEntity.setDescription(knowledgeBaseEntity.getDescription());
        newEntity.setOwner(knowledgeBaseEntity.getOwner());
        newEntity.setLength(knowledgeBaseEntity.getLength());
        newEntity.setCreated(knowledgeBaseEntity.getCreated());
        newEntity.setUpdated(knowledgeBaseEntity.getUpdated());
        newEntity.setDeleted(knowledgeBaseEntity.getDeleted());
        newEntity.setSelfLiked(knowledgeBaseEntity.isSelfLiked());
        newEntity.setMyFavorite(knowledgeBaseEntity.isMyFavorite());
        newEntity.setSelfViewed(knowledgeBaseEntity.isSelfViewed());
        newEntity.setSelfSavedOffline(knowledgeBaseEntity.isSelfSavedOffline());
        newEntity.setSaveEntityByDefaultOffline(knowledgeBaseEntity.isSaveOfflineByDefault());
        newEntity.setOrderIndex(knowledgeBaseEntity.getOrderIndex());
        newEntity.setOwnerId(knowledgeBaseEntity.getOwnerId());
        newEntity.setEditingMode(knowledgeBaseEntity.getEditingMode());
        newEntity.setGroupsShared(knowledgeBaseEntity.getGroupsShared());
        newEntity.setOrganizationsShared(knowledgeBaseEntity.getOrganizationsShared());
        newEntity.setBodyIsUrl(knowledgeBaseEntity.isBodyUrl());
        return newEntity;
    }

    /**
     * Factory keyed on the stored type string; for example, IMAGE gives KnowledgeImageEntityDB.
     * Null or empty types, DATAPULSE and any unknown string all give the plain base class, so such
     * rows still load but without subclass fields. The cases must stay in step with the DOCUMENT
     * and IMAGE casts in createEntity.
     */
    protected KnowledgeBaseEntityDB createEntityByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return new KnowledgeBaseEntityDB();
        }
        KnowledgeBaseEntityDB resultEntity;
        switch (type) {
            case "FOLDER":
                resultEntity = new KnowledgeFolderEntityDB();
                break;
            case "IMAGE":
                resultEntity = new KnowledgeImageEntityDB();
                break;
            case "DOCUMENT":
                resultEntity = new KnowledgeDocumentEntityDB();
                break;
            case "AUDIO":
                resultEntity = new KnowledgeAudioEntityDB();
                break;
            case "VIDEO":
                resultEntity = new KnowledgeVideoEntityDB();
                break;
            case "TEXT":
                resultEntity = new KnowledgeTextDb();
                break;
            case "SNIPPET":
                resultEntity = new KnowledgeSnippetEntityDB();
                break;
            case "PROCEDURE":
                resultEntity = new KnowledgeProcedureEntityDB();
                break;
            case "PROCEDURE_STEP":
                resultEntity = new KnowledgeProcedureStepEntityDB();
                break;
            case "PROCEDURE_ACTION":
                resultEntity = new KnowledgeProcedureStepActionEntityDB();
                break;
            case "ASSET":
                resultEntity = new KnowledgeAssetEntityDB();
                break;
            case "SPATIAL_SCENE":
                resultEntity = new KnowledgeAssetArSceneEntityDB<>();
                break;
            case "SPATIAL_NODE":
                resultEntity = new KnowledgeAssetSceneNodeEntityDB();
                break;
            // DATAPULSE has no subclass of its own and shares the default branch.
            case "DATAPULSE":
            default:
                resultEntity = new KnowledgeBaseEntityDB();
                break;
        }
        return resultEntity;
    }

    /**
     * Partial row that sets only the deleted column. The Boolean true is bound by SQLite as the
     * integer 1, which createEntity later reads back with getLong as 1.
     */
    public ContentValues createContentValuesForMarkingItemDeleted() {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_DELETED.COLUMN_NAME, true);
        return values;
    }

    /**
     * Partial row holding only the item id. The update's where clause decides which row receives
     * newId, and no other column changes.
     */
    public ContentValues createContentValuesForIdUpdate(int newId) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME, newId);
        return values;
    }

    /**
     * Partial row holding only the parent id, so an update with it moves the selected rows under
     * newParentId and leaves every other column as stored.
     */
    public ContentValues createContentValuesForParentIdUpdate(int newParentId) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME, newParentId);
        return values;
    }

    /**
     * Writes the description without the running-upload check that getContentValues applies to
     * ASSET items, so this update always replaces the stored text.
     */
    public ContentValues createContentValuesForDescriptionUpdate(String description) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_NAME, description);
        return values;
    }

    /**
     * Despite the parameter name, the string goes into the description column. The body-is-url
     * flag is reset to 0 in the same update, so createEntity will then read bodyIsUrl as false.
     */
    public ContentValues createContentValuesForBodyUrlUpdate(String description) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_DESCRIPTION.COLUMN_NAME, description);
        values.put(KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL.COLUMN_NAME, 0);
        return values;
    }

    /**
     * Partial row for sharing settings only: sharing mode, editing mode and the two shared lists.
     * Empty lists are stored as NULL exactly as in getContentValues, so an emptied list clears its
     * column.
     */
    public ContentValues createContentValuesForSharingOptionsUpdate(KnowledgeBaseEntityDB knowledgeBaseEntity) {
        ContentValues values = new ContentValues();
        values.put(KnowledgeBaseEntityTable.COLUMN_SHARING_MODE.COLUMN_NAME, knowledgeBaseEntity.getSharingMode());
        values.put(KnowledgeBaseEntityTable.COLUMN_IS_EDITABLE.COLUMN_NAME, knowledgeBaseEntity.getEditingMode());
        if (CollectionUtils.isEmpty(knowledgeBaseEntity.getGroupsShared())) {
            values.putNull(KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED.COLUMN_NAME);
        } else {
            putObject(values, KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED, knowledgeBaseEntity.getGroupsShared());
        }
        if (CollectionUtils.isEmpty(knowledgeBaseEntity.getOrganizationsShared())) {
            values.putNull(KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED.COLUMN_NAME);
        } else {
            putObject(values, KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED, knowledgeBaseEntity.getOrganizationsShared());
        }
        return values;
    }

    /**
     * Reverse of fromRawEntityToDB, building a server entity of the subclass chosen by
     * createEmptyRawEntity. Sharing mode, length, editing mode and sub type are not carried over.
     * Verified and verifiedBy are carried over, the opposite of the raw-to-DB direction for those
     * two fields.
     */
    public KnowledgeBaseEntity fromDbEntityToRaw(KnowledgeBaseEntityDB entity) {
        KnowledgeBaseEntity newEntity = createEmptyRawEntity(entity.getType());
        newEntity.setId(entity.getItemId());
        newEntity.setParentId(entity.getParentId());
        newEntity.setParentName(entity.getParentName());
        newEntity.setName(entity.getName());
        newEntity.setDescription(entity.getDescription());
        newEntity.setType(entity.getType());
        newEntity.setThumbnail(entity.getThumbnail());
        newEntity.setLikes(entity.getLikesCount());
        newEntity.setViews(entity.getViewsCount());
        newEntity.setCreated(entity.getCreated());
        newEntity.setUpdated(entity.getUpdated());
        newEntity.setDeleted(entity.getDeleted());
        newEntity.setSelfLiked(entity.isSelfLiked());
        newEntity.setMyFavorite(entity.isMyFavorite());
        newEntity.setSelfViewed(entity.isSelfViewed());
        newEntity.setSelfSavedOffline(entity.isSelfSavedOffline());
        // The DB and raw models name this flag differently, but both hold the
        // save-offline-by-default bit kept in COLUMN_IS_SAVE_BY_DEFAULT.
        newEntity.setSaveOfflineByDefault(entity.isSaveEntityByDefaultOffline());
        newEntity.setOwner(entity.getOwner());
        newEntity.setOwnerId(entity.getOwnerId());
        newEntity.setOrderIndex(entity.getOrderIndex());
        newEntity.setVerified(entity.isVerified());
        newEntity.setVerifiedBy(entity.getVerifiedBy());
        newEntity.setGroupsShared(entity.getGroupsShared());
        newEntity.setOrganizationsShared(entity.getOrganizationsShared());
        newEntity.setBodyIsUrl(entity.isBodyUrl());
        return newEntity;
    }

    /**
     * Raw-model twin of createEntityByType, with the same case list and fallback. For example,
     * PROCEDURE_ACTION gives KnowledgeProcedureAction, while empty, unknown or DATAPULSE types
     * give a plain KnowledgeBaseEntity. getContentValues casts DOCUMENT and IMAGE entities, so
     * those two cases must keep producing KnowledgeDocument and KnowledgeImage.
     */
    protected KnowledgeBaseEntity createEmptyRawEntity(String type) {
        if (TextUtils.isEmpty(type)) {
            return new KnowledgeBaseEntity();
        }
        KnowledgeBaseEntity resultEntity;
        switch (type) {
            case "FOLDER":
                resultEntity = new KnowledgeFolder();
                break;
            case "IMAGE":
                resultEntity = new KnowledgeImage();
                break;
            case "DOCUMENT":
                resultEntity = new KnowledgeDocument();
                break;
            case "AUDIO":
                resultEntity = new KnowledgeAudio();
                break;
            case "VIDEO":
                resultEntity = new KnowledgeVideo();
                break;
            case "TEXT":
                resultEntity = new KnowledgeText();
                break;
            case "SNIPPET":
                resultEntity = new KnowledgeSnippet();
                break;
            case "PROCEDURE":
                resultEntity = new KnowledgeProcedure();
                break;
            case "PROCEDURE_STEP":
                resultEntity = new KnowledgeProcedureStep();
                break;
            case "PROCEDURE_ACTION":
                resultEntity = new KnowledgeProcedureAction();
                break;
            case "ASSET":
                resultEntity = new KnowledgeAsset();
                break;
            case "SPATIAL_SCENE":
                resultEntity = new KnowledgeAssetArScene();
                break;
            case "SPATIAL_NODE":
                resultEntity = new KnowledgeArSceneNode();
                break;
            // As in the DB factory, DATAPULSE falls through to the default base class.
            case "DATAPULSE":
            default:
                resultEntity = new KnowledgeBaseEntity();
                break;
        }
        return resultEntity;
    }
}
