/*
 * Workbox hooks for shared code. Starting a procedure creates a new workbox titled after it,
 * forwards the procedure into it, and then opens that workbox's display. Sharing procedures or
 * knowledge returns an intent for choosing a workbox. The instance is injected and app-scoped.
 */
package com.renvevex.lime.misc.field_bit

import android.content.Context
import android.content.Intent

import androidx.work.WorkManager

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.help_lightning.TorvaTorWorkboxManager
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.di.AppScope
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

import javax.inject.Inject

@AppScope
class HLWorkboxManager @Inject constructor(
    private val workboxClient: HLWorkboxClient,
    private val scope: CoroutineScope,
    private val context: Context,
    private val pictureWorker: PictureWorker
) : TorvaTorWorkboxManager {
    /**
     * These three fields are not constructor-injected. They must be set before
     * createWorkboxForProcedureStart runs; if one is unset, the error is thrown inside the
     * coroutine and then caught and logged.
     */
    lateinit var workManager: WorkManager
    lateinit var chatRepository: WorkboxMessagesRepository
    lateinit var workboxRepository: WorkboxRepository


    override fun createWorkboxForProcedureStart(context: Context, procedure: KnowledgeProcedureEntityDB) {
        // Runs asynchronously on the injected scope, so this method returns before the workbox
        // exists.
        scope.launch {
            try {
                // A null result from creation throws here and ends up in the catch below.
                val workbox = workboxRepository.createWorkbox(context.getString(R.string.workbox_title_procedure, procedure.name))!!
                val workboxProceduresHandler = createWorkboxProcedureHandler(workbox.id, workboxClient.workspaceId)
                // Forwards a single procedure under the workbox client's current user. Its task
                // uid is then looked up by the procedure's item id converted to Int.
                val result = workboxProceduresHandler.forwardProceduresToWorkbox(workbox, listOf(procedure), workboxClient.currentUserId, workboxClient.currentUserName)
                context.startActivity(
                    ContainerActivity.createProcedureStartWorkboxDisplayIntent(
                        context, workbox.id, result.getTaskUidForProcedure(procedure.itemId.toInt())
                    )
                )
            } catch (e: Exception) {
                // Every failure in these steps is only logged, and no screen opens.
                Timber.e(e, "Failed to create workbox for starting procedure")
            }
        }
    }

    /**
     * Builds a new handler for each workbox with an empty starting list. It uses the injected
     * context, not the caller's.
     */
    private fun createWorkboxProcedureHandler(workboxId: Int, workspaceId: Int): WorkboxProceduresHandler {
        return WorkboxProceduresHandler(
            workboxId, ArrayList(), workboxRepository,
            chatRepository, scope, workManager, context, pictureWorker, workspaceId, workboxClient
        )
    }

    override fun getIntentForProceduresShare(context: Context, procedures: ArrayList<KnowledgeProcedureEntityDB>): Intent {
        return ContainerActivity.createSelectWorkboxForProceduresShareIntent(context, procedures)
    }

    override fun getIntentForKnowledgeShare(context: Context, knowledge: ArrayList<KnowledgeBaseEntityDB>): Intent {
        return ContainerActivity.createSelectWorkboxForKnowledgeShareIntent(context, knowledge)
    }
}
