/*
 * Maps augmented-reality scene records between the raw scene object, its database entity and
 * SQLite rows read from a Cursor or written as ContentValues. Each conversion first lets the
 * shared knowledgeBaseEntityMapper from DataBaseManager handle the common knowledge fields, then
 * layers the scene columns on top. getContentValues builds a whole row, while the getValuesFor
 * helpers build partial ContentValues, so an update with them leaves every other column as stored.
 * While an upload runs for the same mobile identifier, the row writer omits the health, image,
 * count, alert, migration and QR columns.
 */
package com.talsatra.common.persistence.knowledge.tables.mappers

import android.content.ContentValues
import android.database.Cursor

import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene
import com.talsatra.common.communication.knowledgeServerInterface.entity.QRCodeEntity
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable

/**
 * The suppression covers the erased casts to To, which always succeed at runtime, so a mismatched
 * entity type only fails where a caller uses the result.
 */
@Suppress("UNCHECKED_CAST")
open class KnowledgeAssetArSceneMapper<From: KnowledgeAssetArScene, To: KnowledgeAssetArSceneEntityDB<*>> : AbsKnowledgeMapper<From, To>() {

    /**
     * Fills the caller-supplied entity in place and returns that same instance. When the QR data
     * column is NULL, entity.qrCode is not assigned and keeps whatever the passed entity held.
     */
    override fun createEntity(cursor: Cursor, entity: To): To {

        entity.healthLevel = getIntColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_HEALTH_LEVEL)
        entity.healthStatus = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_HEALTH_STATUS)
        entity.uri = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_URI)
        entity.coreSceneUrl = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_CORE_SCENE_URL)

        // isNull is checked by COLUMN_INDEX, so the cursor's column order must match the table's
        // declared indexes. For example, a row with QR data and a NULL QR URL yields a
        // QRCodeEntity whose imageUrl is never set.
        if (!cursor.isNull(KnowledgeAssetArSceneTable.COLUMN_QR_DATA.COLUMN_INDEX)) {
            val qrCode = QRCodeEntity()
            qrCode.data = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_QR_DATA)

            if (!cursor.isNull(KnowledgeAssetArSceneTable.COLUMN_QR_URL.COLUMN_INDEX)) {
                qrCode.imageUrl = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_QR_URL)
            }

            entity.qrCode = qrCode
        }

        entity.imageUrl = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_IMAGE_URL)
        entity.mobileIdentifier = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_MOBILE_IDENTIFIER)
        entity.nodeCount = getIntColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_NODES_COUNT)
        entity.commentsAlertCount = getIntColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_COMMENTS_COUNT)
        entity.isAlert = getBooleanColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_ALERT)
        entity.migrationNeeded = getStringColumn(cursor, KnowledgeAssetArSceneTable.COLUMN_MIGRATION_NEEDED)

        return entity
    }

    override fun fromRawEntityToDB(fromEntity: From): To {

        // The base mapper must return a KnowledgeAssetArSceneEntityDB, otherwise this cast throws
        // before any scene field is copied.
        val entity = DataBaseManager.getInstance().knowledgeEntitiesDbManager.knowledgeBaseEntityMapper.fromRawEntityToDB(fromEntity) as KnowledgeAssetArSceneEntityDB<*>

        entity.uri = fromEntity.uri
        entity.coreSceneUrl = fromEntity.coreSceneUrl
        entity.healthLevel = fromEntity.healthLevel
        entity.healthStatus = fromEntity.healthStatus
        entity.qrCode = fromEntity.qrCode
        entity.imageUrl = fromEntity.imageUrl
        entity.mobileIdentifier = fromEntity.mobileIdentifier
        entity.nodeCount = fromEntity.nodeCount
        entity.commentsAlertCount = fromEntity.commentsAlertCount
        entity.isAlert = fromEntity.isAlert
        entity.migrationNeeded = fromEntity.migrationNeeded

        return entity as To
    }

    override fun getContentValues(model: From): ContentValues {

        val values = ContentValues()

        // Identity and location columns are always written, even while an upload for this scene is
        // running.
        values.put(KnowledgeAssetArSceneTable.COLUMN_ITEM_ID.COLUMN_NAME, model.id)
        values.put(KnowledgeAssetArSceneTable.COLUMN_URI.COLUMN_NAME, model.uri)
        values.put(KnowledgeAssetArSceneTable.COLUMN_CORE_SCENE_URL.COLUMN_NAME, model.coreSceneUrl)
        values.put(KnowledgeAssetArSceneTable.COLUMN_MOBILE_IDENTIFIER.COLUMN_NAME, model.mobileIdentifier)

        // During an upload the remaining columns are left out entirely. An SQLite update then
        // keeps their stored values rather than overwriting them, and an insert gives them their
        // column defaults.
        if (!BaseTalsaTraApplication.getInstance().isArSceneUploadRunning(model.mobileIdentifier)) {
            values.put(KnowledgeAssetArSceneTable.COLUMN_HEALTH_LEVEL.COLUMN_NAME, model.healthLevel)
            values.put(KnowledgeAssetArSceneTable.COLUMN_HEALTH_STATUS.COLUMN_NAME, model.healthStatus)
            values.put(KnowledgeAssetArSceneTable.COLUMN_IMAGE_URL.COLUMN_NAME, model.imageUrl)
            values.put(KnowledgeAssetArSceneTable.COLUMN_NODES_COUNT.COLUMN_NAME, model.nodeCount)
            values.put(KnowledgeAssetArSceneTable.COLUMN_MIGRATION_NEEDED.COLUMN_NAME, model.migrationNeeded)
            values.put(KnowledgeAssetArSceneTable.COLUMN_COMMENTS_COUNT.COLUMN_NAME, model.commentsAlertCount)
            values.put(KnowledgeAssetArSceneTable.COLUMN_ALERT.COLUMN_NAME, model.isAlert)

            // A missing QR code is written as explicit NULLs, so a previously stored code is
            // cleared rather than kept.
            if (model.qrCode == null) {
                values.putNull(KnowledgeAssetArSceneTable.COLUMN_QR_DATA.COLUMN_NAME)
                values.putNull(KnowledgeAssetArSceneTable.COLUMN_QR_URL.COLUMN_NAME)
            } else {
                values.put(KnowledgeAssetArSceneTable.COLUMN_QR_DATA.COLUMN_NAME, model.qrCode.data)
                values.put(KnowledgeAssetArSceneTable.COLUMN_QR_URL.COLUMN_NAME, model.qrCode.imageUrl)
            }
        }

        return values
    }

    /**
     * Builds fixed reset values that do not depend on any model. URI and core scene URL become
     * empty strings, QR and image columns become NULL, and health, count, alert and migration
     * columns get literals. Item id and mobile identifier are not included, so the row keeps its
     * identity.
     */
    fun getValuesForSceneReset(): ContentValues {
        val values = ContentValues()

        values.put(KnowledgeAssetArSceneTable.COLUMN_URI.COLUMN_NAME, "")
        values.put(KnowledgeAssetArSceneTable.COLUMN_CORE_SCENE_URL.COLUMN_NAME, "")

        values.putNull(KnowledgeAssetArSceneTable.COLUMN_QR_DATA.COLUMN_NAME)
        values.putNull(KnowledgeAssetArSceneTable.COLUMN_QR_URL.COLUMN_NAME)

        values.put(KnowledgeAssetArSceneTable.COLUMN_HEALTH_LEVEL.COLUMN_NAME, 100)
        values.put(KnowledgeAssetArSceneTable.COLUMN_HEALTH_STATUS.COLUMN_NAME, "HIGH")
        values.putNull(KnowledgeAssetArSceneTable.COLUMN_IMAGE_URL.COLUMN_NAME)
        values.put(KnowledgeAssetArSceneTable.COLUMN_NODES_COUNT.COLUMN_NAME, 0)
        values.put(KnowledgeAssetArSceneTable.COLUMN_COMMENTS_COUNT.COLUMN_NAME, 0)
        values.put(KnowledgeAssetArSceneTable.COLUMN_ALERT.COLUMN_NAME, false)
        values.put(KnowledgeAssetArSceneTable.COLUMN_MIGRATION_NEEDED.COLUMN_NAME, "NONE")

        return values
    }

    fun getValuesForQrUpdate(qrData: String): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeAssetArSceneTable.COLUMN_QR_DATA.COLUMN_NAME, qrData)

        return values
    }

    fun getValuesForIdUpdate(itemId: Int): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeAssetArSceneTable.COLUMN_ITEM_ID.COLUMN_NAME, itemId)

        return values
    }

    /**
     * A null imageUrl is stored as SQL NULL, clearing the image alongside the new node count.
     */
    fun getValuesForImageAndNodesCountUpdate(nodesCount: Int, imageUrl: String?): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeAssetArSceneTable.COLUMN_NODES_COUNT.COLUMN_NAME, nodesCount)
        values.put(KnowledgeAssetArSceneTable.COLUMN_IMAGE_URL.COLUMN_NAME, imageUrl)

        return values
    }

    fun getValuesForSceneFileUrlUpdate(url: String): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeAssetArSceneTable.COLUMN_CORE_SCENE_URL.COLUMN_NAME, url)

        return values
    }

    fun getValuesAlertStatusUpdate(alert: Boolean): ContentValues {
        val values = ContentValues()
        values.put(KnowledgeAssetArSceneTable.COLUMN_ALERT.COLUMN_NAME, alert)

        return values
    }

    /**
     * For any status other than the one checked below, only the migration column is included and
     * the stored URI stays unchanged.
     */
    fun getValuesForMigrationUpdate(migrationStatus: String): ContentValues {

        val values = ContentValues()
        values.put(KnowledgeAssetArSceneTable.COLUMN_MIGRATION_NEEDED.COLUMN_NAME, migrationStatus)

        if (migrationStatus == "ANDROID_TO_IOS") {
            // The stored Android URI is dropped when the scene migrates to iOS
            values.putNull(KnowledgeAssetArSceneTable.COLUMN_URI.COLUMN_NAME)
        }

        return values
    }

    /**
     * From Entity to Raw Entity.
     * @param fromEntity  entity to map to Raw Entity.
     * @return Raw Entity
     */
    open fun fromDbEntityToRaw(fromEntity: To): KnowledgeAssetArScene {

        // The shared base mapper must produce a KnowledgeAssetArScene; the scene fields, including
        // fields, are copied onto it. The method returns the concrete scene type rather than From.
        val entity = DataBaseManager.getInstance().knowledgeEntitiesDbManager.knowledgeBaseEntityMapper.fromDbEntityToRaw(fromEntity)
        val model = entity as KnowledgeAssetArScene

        model.healthLevel = fromEntity.healthLevel
        model.healthStatus = fromEntity.healthStatus
        model.qrCode = fromEntity.qrCode
        model.uri = fromEntity.uri
        model.coreSceneUrl = fromEntity.coreSceneUrl
        model.fields = fromEntity.fields
        model.imageUrl = fromEntity.imageUrl
        model.mobileIdentifier = fromEntity.mobileIdentifier
        model.nodeCount = fromEntity.nodeCount
        model.commentsAlertCount = fromEntity.commentsAlertCount
        model.isAlert = fromEntity.isAlert
        model.migrationNeeded = fromEntity.migrationNeeded
        return model
    }
}
