package com.renvevex.lime.fragments.workbox.chat.model

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.renvevex.lime.workbox.Workbox

/**
 * Asks the chat screen to pick an assignee before the procedures are forwarded from the workbox.
 */
data class SelectProcedureAssigneeEvent(
    val workbox: Workbox,
    val procedures: List<KnowledgeProcedureEntityDB>
)
