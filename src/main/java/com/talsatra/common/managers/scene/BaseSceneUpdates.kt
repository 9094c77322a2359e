/*
 * Collects local edits to one scene's nodes and QR code, and after each change saves itself as a
 * temporary update through PersistenceManager. applyToScene merges the pending nodes into an
 * in-memory scene. save writes them to the database and then clears the pending state. Both set
 * the scene's migration flag to "ANDROID_TO_IOS" when a QR code was set or any node was moved,
 * added or deleted, and neither ever downgrades a scene already marked that way.
 */
package com.talsatra.common.managers.scene

import android.text.TextUtils
import com.talsatra.common.communication.knowledgeServerInterface.entity.QRCodeEntity
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB
import com.talsatra.common.managers.PersistenceManager
import com.talsatra.common.persistence.DataBaseManager
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Collections
import java.util.HashSet

/**
 * This class should save any changes that happen locally.
 */
open class BaseSceneUpdates<T : KnowledgeAssetSceneNodeEntityDB>(sceneId: String) : Serializable {

    @SerializedName("sceneId")
    val sceneId: String = sceneId

    @SerializedName("updated_nodes")
    val nodes: HashSet<T> = HashSet()

    @SerializedName("scene_qr_code")
    var qrCode: String? = null
        set(value) {
            field = value
            PersistenceManager.getInstance().setTempSceneUpdate(this)
        }

    fun onNodeDeleted(node: T) {
        // Stamps the deletion time before the node is queued.
        node.deleted = System.currentTimeMillis()
        nodes.add(node)
        PersistenceManager.getInstance().setTempSceneUpdate(this)
    }

    fun onNodeUpdated(node: T) {
        nodes.add(node)
        PersistenceManager.getInstance().setTempSceneUpdate(this)
    }

    fun isEmpty(): Boolean {
        // Empty only when no nodes are pending and the QR code is null or empty.
        return nodes.isEmpty() && TextUtils.isEmpty(qrCode)
    }

    fun clear() {
        nodes.clear()
        // This goes through the qrCode setter, which persists the update, and the next line
        // persists it again.
        qrCode = null
        PersistenceManager.getInstance().setTempSceneUpdate(this)
    }

    fun wasNodesUpdated(): Boolean {
        return !nodes.isEmpty()
    }

    open fun applyToScene(scene: KnowledgeAssetArSceneEntityDB<T>) {

        // Keeps an existing ANDROID_TO_IOS flag and otherwise recomputes it from the pending
        // changes.
        if (scene.migrationNeeded != "ANDROID_TO_IOS") {
            scene.migrationNeeded = getMigrationStatus()
        }

        for (node in nodes) {
            // Deleted nodes are removed and new ones appended, while any other node replaces the
            // equal node in place; an existing node not found in the scene is ignored.
            if (node.isDeleted) {
                scene.nodes?.remove(node)
            } else if (node.isNew) {
                scene.nodes?.add(node)
            } else {
                val index = scene.nodes.indexOf(node)
                if (index >= 0) {
                    scene.nodes[index] = node
                }
            }
        }

        qrCode?.let {
            // Only a non-null pending QR code overwrites the scene's QR code.
            val qrCode = QRCodeEntity(it)
            scene.qrCode = qrCode
        }

    }

    fun save(migration: String?) {
        // Same rule as applyToScene, but based on the migration value the caller passes in.
        if (migration == "ANDROID_TO_IOS") {
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateSceneMigration(sceneId,
                    "ANDROID_TO_IOS")
        } else {
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateSceneMigration(sceneId, getMigrationStatus())
        }

        // Sorting by createdOn makes new nodes receive their temp ids in creation order.
        for (node in nodes.sortedBy { it.createdOn }) {
            if (node.isDeleted) {
                DataBaseManager.getInstance().knowledgeEntitiesDbManager.deleteKnowledgeEntitiesSync(Collections.singletonList(node))
            } else {
                if (node.isNew) {
                    // this is needed because all new objects have id 0.
                    node.generateTempIdForDb()
                }
                DataBaseManager.getInstance().knowledgeEntitiesDbManager.insertAssetNodeEntityDBSync(node)
            }

        }

        // Called after the loop so every new node in this save gets its temp id before the reset.
        KnowledgeAssetSceneNodeEntityDB.resetTempId()

        qrCode?.let {
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.updateSceneQrCode(sceneId, it)
        }

        // Empties the pending set and persists the now empty update.
        clear()
    }

    private fun getMigrationStatus(): String {
        return if (wasARChanged()) "ANDROID_TO_IOS" else "NONE"
    }

    private fun wasARChanged(): Boolean {
        // A pending QR code alone counts as an AR change.
        if (qrCode != null) {
            return true
        }
        nodes.any { it.wasMoved || it.isNew || it.isDeleted }.let {
            return it
        }
    }
}
