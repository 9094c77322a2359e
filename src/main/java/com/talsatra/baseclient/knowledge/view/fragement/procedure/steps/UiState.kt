/*
 * Screen state: the loaded procedure, or null, and whether it came from an update.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure.steps

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB

data class UiState(val procedureEntityDB: KnowledgeProcedureEntityDB? = null,
                   val isUpdate: Boolean = false)
