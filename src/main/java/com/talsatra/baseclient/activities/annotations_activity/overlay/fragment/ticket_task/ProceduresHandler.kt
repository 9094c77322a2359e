package com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task

/**
 * The screen hosting the procedures (tasks) tab of a workbox: told when procedures finish or are
 * all removed, and asked whether the workbox may be closed.
 */
interface ProceduresHandler {
    /**
     * Returns true when the host took care of the finished procedure.
     */
    fun onSingleProcedureFinished(): Boolean

    fun onWorkboxCloseRequest()

    fun onAllProceduresRemoved()

    val canCloseWorkbox: Boolean
}
