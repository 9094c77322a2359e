/*
 * Turns an array of untyped procedure maps into TicketTask objects that all share the caller's
 * taskId. deserialize walks the array and passes each HashMap entry to deserializeProcedure.
 * deserializeProcedure reads fixed keys with unchecked casts, so a missing or wrongly typed
 * required value throws and ends the whole call.
 */
package com.renvevex.lime.workbox.data

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask
import timber.log.Timber
import java.util.Date

object ProceduresSerializer {
    private fun deserializeProcedure(procedure: HashMap<*, *>, taskId: Int): TicketTask {
        val procedureId = procedure["procedureId"] as Int
        val version = procedure["version"] as Int
        val isOffline = procedure["offline"] as Boolean
        val valuesUrl = procedure["valuesUrl"] as String
        val started = procedure["started"] as Date
        val executionId = procedure["id"] as Int
        // valueOf throws if the string is not exactly the name of a ProcedureState constant.
        val state = ProcedureState.valueOf(procedure["state"] as String)
        val uuid = procedure["task_uuid"] as String
        val taskAddTime = procedure["attached_time"] as Date
        val url = procedure["url"] as String
        // Only these three dates may be absent; each becomes 0 below.
        val lastSync = procedure["last_sync_time"] as Date?
        val lastStateUpdateTime = procedure["state_update_time"] as Date?
        val ended = procedure["ended"] as Date?
        val ownerKSId = procedure["ownerId"] as Int

        // Dates become epoch milliseconds via Date.time, so an absent ended date gives 0. Fields
        // with no key in the map get empty lists, empty strings or false.
        return TicketTask(taskId,
                procedureId,
                version,
                url,
                valuesUrl,
                state,
                emptyList(),
                uuid,
                "",
                started.time,
                ended?.time ?: 0,
                "",
                emptyList(),
                lastSync?.time ?: 0,
                lastStateUpdateTime?.time ?: 0,
                isOffline,
                taskAddTime.time,
                false,
                "",
                executionId,
                ownerKSId
        )
    }

    fun deserialize(data: Array<Any>, taskId: Int): List<TicketTask> {
        val procedures = ArrayList<TicketTask>()
        for (proc in data) {
            if (proc is HashMap<*, *>) {
                procedures.add(deserializeProcedure(proc, taskId))
            }
            else {
                // Non-map entries are logged and dropped, so the result can be shorter than the
                // input; the remaining entries keep their order.
                Timber.e("Invalid entity in procedures list: %s", proc)
            }
        }
        return procedures
    }
}
