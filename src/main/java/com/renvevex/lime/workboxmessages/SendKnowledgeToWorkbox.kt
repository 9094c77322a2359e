/*
 * Turns stored knowledge items into outgoing attachment messages for one workbox. It loads the
 * full entities for the given items, keeps only the URI-backed ones that have a remote URI and a
 * resolvable MIME type, and enqueues each of those as an attachment.
 */
package com.renvevex.lime.workboxmessages

import android.net.Uri

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB
import com.talsatra.common.persistence.DataBaseManager

import java.util.UUID

suspend fun WorkboxMessagesRepositoryImpl.sendKnowledgeToWorkboxItems(
        items: List<KnowledgeBaseEntityDB>,
        workboxId: Int,
        workspaceId: Int
){
    val fullItems = DataBaseManager.getInstance().knowledgeEntitiesDbManager.getFullEntitiesSync(items)!!
    fullItems.forEach {
        // Entities of other subtypes are skipped without notice, since only URI entities carry the
        // remote link and thumbnail an attachment needs.
        if (it is KnowledgeBaseUriEntityDB){
            val docUrl = it.remoteUri
            val thumbnailUrl = it.thumbnailUrl
            val fileName = it.name
            val mimeType = it.type

            val actualMimetype = this.guessMimeTypeFromUrl(docUrl, fileName, mimeType)

            // return@forEach moves on to the next item instead of leaving the function, so one bad
            // item does not stop the rest.
            if (docUrl.isNullOrEmpty() ||
                    actualMimetype.isNullOrEmpty())
                return@forEach
            // A missing name becomes a random UUID string, and an empty thumbnail URL becomes no
            // preview.
            enqueueAttachmentMessage(Uri.parse(docUrl),
                                     fileName ?: UUID.randomUUID().toString(),
                                     actualMimetype,
                                     workboxId,workspaceId,
                                     if (thumbnailUrl.isNullOrEmpty()) null else Uri.parse(thumbnailUrl),
                                     isDocumentsProvider = true)
        }
    }
}
