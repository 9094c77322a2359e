/*
 * Scene updates for plain KnowledgeAssetSceneNodeEntityDB nodes that, after the base merge, have
 * the scene bring itself in line with its node list.
 */
package com.talsatra.common.managers.scene

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB

/**
 * This class should save any changes that happen locally.
 */
class SpatialSceneUpdates(sceneId: String) : BaseSceneUpdates<KnowledgeAssetSceneNodeEntityDB>(sceneId) {

    override fun applyToScene(scene: KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>) {
        super.applyToScene(scene)
        // Runs after the merge, so it sees the final node list.
        scene.updateSceneAccordingToNodes()
    }
}
