package com.talsatra.baseclient.utils

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import timber.log.Timber

object ForwardUtil {

    /**
     * Procedures can be forwarded to a workbox only when there is at least one and each has its
     * steps loaded; a procedure without steps could not be run there.
     */
    @JvmStatic
    fun doProceduresValidForForward(procedures: List<KnowledgeProcedureEntityDB>?): Boolean {
        if (procedures.isNullOrEmpty()) {
            Timber.w("No procedures to forward")
            return false
        }
        val withoutSteps = procedures.filter { it.procedureSteps.isNullOrEmpty() }
        if (withoutSteps.isNotEmpty()) {
            Timber.w("Procedures without steps can't be forwarded: ${withoutSteps.map { it.name }}")
            return false
        }
        return true
    }
}
