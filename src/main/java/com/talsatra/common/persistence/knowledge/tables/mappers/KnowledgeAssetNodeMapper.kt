/*
 * Converts AR scene node records between the raw node object, its database entity and SQLite rows.
 * The shared base knowledge mapper handles the common fields, and the node columns are added on
 * top. getContentValues writes every node column at once, and small helpers build single-column
 * updates. Tag ids are stored as a serialized object column and read back as a list of strings. A
 * null color is replaced by the same default string on both the entity path and the row path.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers

import android.content.ContentValues
import android.database.Cursor

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable
import com.google.gson.reflect.TypeToken

@Suppress("UNCHECKED_CAST")
open class KnowledgeAssetNodeMapper<From : KnowledgeArSceneNode, To : KnowledgeAssetSceneNodeEntityDB> : AbsKnowledgeMapper<From, To>() {

    /**
     * Populates the passed entity in place and returns it. The tag list is restored by
     * getObjectColumn, the counterpart of putObject in getContentValues.
     */
    override fun createEntity(cursor: Cursor, entity: To): To {

        entity.assetParent = getIntColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_ASSET_PARENT)
        entity.color = getStringColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_COLOR)
        entity.healthLevel = getIntColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_HEALTH_LEVEL)
        entity.healthStatus = getStringColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_HEALTH_STATUS)
        entity.mobileIdentifier = getStringColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_MOBILE_IDENTIFIER)
        entity.uri = getStringColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_URL)
        entity.alert = getBooleanColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_ALERT)
        entity.commentsId = getLongColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_COMMENTS_ID)
        // The anonymous TypeToken subclass keeps the List<String> element type at runtime, which
        // Gson needs because generic arguments are erased.
        entity.tagIds = getObjectColumn(cursor, KnowledgeArSceneNodeTable.COLUMN_REALTIME_TAGS_IDS, object : TypeToken<List<String>>() {})

        return entity
    }

    override fun fromRawEntityToDB(fromEntity: From): To {

        // The base mapper's result must be a KnowledgeAssetSceneNodeEntityDB, or this cast throws.
        val entity = DataBaseManager.getInstance().knowledgeEntitiesDbManager.knowledgeBaseEntityMapper.fromRawEntityToDB(fromEntity) as KnowledgeAssetSceneNodeEntityDB
        entity.assetParent = fromEntity.assetParent
        entity.color = fromEntity.color
        // This matches the default in getContentValues, so a colorless node stores the same value
        // on either path.
        if (entity.color == null) {
            entity.color = "0493ff"
        }
        entity.healthLevel = fromEntity.healthLevel
        entity.healthStatus = fromEntity.healthStatus
        entity.mobileIdentifier = fromEntity.mobileIdentifier
        entity.uri = fromEntity.uri
        // The raw class names these isAlert and tagsIds, while the entity names them alert and
        // tagIds.
        entity.alert = fromEntity.isAlert
        entity.commentsId = fromEntity.commentsId
        entity.tagIds = fromEntity.tagsIds

        return entity as To
    }

    /**
     * Unlike the scene mapper, this writes every node column with no upload check, so an update
     * overwrites all stored node fields.
     */
    override fun getContentValues(model: From): ContentValues {
        val values = ContentValues()

        values.put(KnowledgeArSceneNodeTable.COLUMN_ITEM_ID.COLUMN_NAME, model.id)
        values.put(KnowledgeArSceneNodeTable.COLUMN_ASSET_PARENT.COLUMN_NAME, model.assetParent)

        if (model.color == null) {
            values.put(KnowledgeArSceneNodeTable.COLUMN_COLOR.COLUMN_NAME, "0493ff")
        } else {
            values.put(KnowledgeArSceneNodeTable.COLUMN_COLOR.COLUMN_NAME, model.color)
        }

        values.put(KnowledgeArSceneNodeTable.COLUMN_HEALTH_LEVEL.COLUMN_NAME, model.healthLevel)
        values.put(KnowledgeArSceneNodeTable.COLUMN_HEALTH_STATUS.COLUMN_NAME, model.healthStatus)
        values.put(KnowledgeArSceneNodeTable.COLUMN_MOBILE_IDENTIFIER.COLUMN_NAME, model.mobileIdentifier)
        values.put(KnowledgeArSceneNodeTable.COLUMN_URL.COLUMN_NAME, model.uri)
        values.put(KnowledgeArSceneNodeTable.COLUMN_ALERT.COLUMN_NAME, model.isAlert)
        values.put(KnowledgeArSceneNodeTable.COLUMN_COMMENTS_ID.COLUMN_NAME, model.commentsId)
        putObject(values, KnowledgeArSceneNodeTable.COLUMN_REALTIME_TAGS_IDS, model.tagsIds)

        return values
    }

    fun getContentValuesForImageUpdate(imageUrl: String): ContentValues {
        val values = ContentValues()
        // The image URL goes into the same URL column that holds the node's uri, replacing it.
        values.put(KnowledgeArSceneNodeTable.COLUMN_URL.COLUMN_NAME, imageUrl)

        return values
    }

    fun getContentValuesForIdUpdate(itemId: Int): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeArSceneNodeTable.COLUMN_ITEM_ID.COLUMN_NAME, itemId)

        return values
    }

    fun getContentValuesForAlertUpdate(alert: Boolean): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeArSceneNodeTable.COLUMN_ALERT.COLUMN_NAME, alert)

        return values
    }

    /**
     * From Entity to Raw Entity.
     * @param fromEntity  entity to map to Raw Entity.
     * @return Raw Entity
     */
    open fun fromDBEntityToRaw(fromEntity: To): From {

        // The shared mapper's result must be a KnowledgeArSceneNode. The final cast to From is
        // unchecked, so a mismatched type argument fails only at the caller.
        val entity = DataBaseManager.getInstance().knowledgeEntitiesDbManager.knowledgeBaseEntityMapper.fromDbEntityToRaw(fromEntity)
        val model = entity as KnowledgeArSceneNode

        model.color = fromEntity.color
        model.assetParent = fromEntity.assetParent
        model.healthLevel = fromEntity.healthLevel
        model.healthStatus = fromEntity.healthStatus
        model.mobileIdentifier = fromEntity.mobileIdentifier
        model.uri = fromEntity.uri
        model.fields = fromEntity.fields
        model.isAlert = fromEntity.alert
        model.commentsId = fromEntity.commentsId
        model.tagsIds = fromEntity.tagIds

        return model as From
    }
}
