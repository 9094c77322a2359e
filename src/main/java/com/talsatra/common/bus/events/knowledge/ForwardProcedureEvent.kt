package com.talsatra.common.bus.events.knowledge

/**
 * Bus event carrying a ticket id, a procedure id and a job status string.
 */
data class ForwardProcedureEvent(val ticketId: Int, val procedureId: Int, val jobStatus: String)
