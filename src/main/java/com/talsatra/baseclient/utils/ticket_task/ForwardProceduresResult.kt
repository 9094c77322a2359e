/*
 * Holds a success flag and the returned tasks, and maps a procedure id to its task uuid.
 */
package com.talsatra.baseclient.utils.ticket_task

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask

class ForwardProceduresResult(val success: Boolean, val tasks: List<TicketTask>? = null) {
    fun getTaskUidForProcedure(procedureId: Int): String? {
        // If tasks is non-null and no task matches, first throws NoSuchElementException. If tasks
        // is null, the result is null.
        return tasks?.first { it.procedureId == procedureId }?.taskUuid
    }
}
