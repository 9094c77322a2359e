package com.renvevex.lime.fragments.workbox.chat

import com.talsatra.baseclient.utils.ForwardUtil
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.help_lightning.TicketTaskHandlerProvider
import com.talsatra.common.persistence.DataBaseManager
import com.renvevex.lime.misc.field_bit.WorkboxProceduresHandler
import com.renvevex.lime.workbox.Workbox

import timber.log.Timber

internal suspend fun WorkboxChatViewModel.forwardProcedures(
    proceduresHandlerProvider: TicketTaskHandlerProvider?,
    procedures: List<KnowledgeProcedureEntityDB>,
    workbox: Workbox,
    assigneeId: Int,
    assigneeName: String?
) {
    // Without a provider there is no handler to forward through, so this only logs and returns.
    if (proceduresHandlerProvider == null) {
        Timber.e("Trying to forward procedures with proceduresHandlerProvider being null")
        return
    }

    // The validity check and the forward both use these loaded entities, not the passed list.
    val fullProceduresEntities =
        DataBaseManager.getInstance().knowledgeEntitiesDbManager.getFullProceduresEntities(procedures)
	// Stops silently when the loaded entities fail the forward check.
	if (!ForwardUtil.doProceduresValidForForward(fullProceduresEntities)) return

    (proceduresHandlerProvider.createTicketTaskHandler(workboxId, null, emptyList()) as WorkboxProceduresHandler)
        .forwardProceduresToWorkbox(workbox, fullProceduresEntities, assigneeId, assigneeName)
}
