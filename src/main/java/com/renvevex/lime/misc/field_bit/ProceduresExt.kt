/*
 * Extension helpers that turn ticket task actions and procedure state changes into workbox chat
 * content. getProcedureInfo builds a chat message from an action and converts its procedure info
 * through toV2. getMessageFormatted renders a state change as a localized sentence with bold
 * parts. Delete notifications are limited to two action types.
 */
package com.renvevex.lime.misc.field_bit

import android.content.Context
import android.text.SpannableString
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.CheckBoxTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SelectOptionTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction
import com.talsatra.common.utils.DateUtils
import com.talsatra.common.utils.TextUtils
import com.renvevex.lime.R
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage

fun TicketTaskAction<*>.getProcedureInfo(
    stepNumber: Int,
    stepCaption: String,
    actionNumber: Int,
    actionCount: Int,
    taskUuid: String,
    jobId: Int,
    procedureId: Int,
    procedureName: String
) = this.generateChatMessage(
    stepNumber,
    stepCaption,
    actionNumber,
    actionCount,
    taskUuid,
    jobId,
    procedureId,
    procedureName
).procedureInfo.toV2()

/**
 * Copies fields positionally into the workbox ProcedureInfo, so the order must match that
 * constructor; an actionTime of zero or below is replaced by the current time.
 */
fun com.talsatra.common.quickBlox.messages.ticket_procedure.ProcedureInfo.toV2(): ProcedureInfo {
    return ProcedureInfo(
        type,
        subtype,
        comment,
        name,
        stepCaption,
        stepNumber,
        actionNumber,
        taskUuid,
        taskId,
        procedureName,
        id,
        if (actionTime > 0) actionTime else System.currentTimeMillis(),
        valueInfo,
        isStepMandatory,
        knowledgeProcedureId,
        isForwarded
    )
}

fun ProcedureStateWorkboxChatMessage.getMessageFormatted(context: Context): SpannableString {
    // As a when expression with no else branch, it must name every ProcedureState, so a new state
    // needs its own template here.
    val targetString = when (this.procedureState) {
        ProcedureState.NEW -> context.getString(R.string.ticket_procedure_state_chat_message_added)
        ProcedureState.CANCELED -> context.getString(R.string.ticket_procedure_state_chat_message_canceled)
        ProcedureState.DELETED -> context.getString(R.string.ticket_procedure_state_chat_message_deleted)
        ProcedureState.ENDED -> context.getString(R.string.ticket_procedure_state_chat_message_ended)
        ProcedureState.PAUSED -> context.getString(R.string.ticket_procedure_state_chat_message_paused)
        ProcedureState.STARTED -> context.getString(R.string.ticket_procedure_state_chat_message_started)
        ProcedureState.RESUMED -> context.getString(R.string.ticket_procedure_state_chat_message_resumed)
    }
    var positions: Array<Int>? = null
    var argsList: Array<Any?>? = null
    // Cancellation templates get three arguments (name, sender, time) and bold two parts; other
    // states get name and time and bold only the name.
    if (this.procedureState == ProcedureState.CANCELED) {
        argsList = arrayOfNulls(3)
        argsList[0] = this.procedureName
        // Falls back to the stored senderName when no sender object is attached.
        val senderName = this.sender?.name ?: this.senderName
        argsList[1] = senderName
        argsList[2] = DateUtils.toTimeLocalized(this.sentTime.time)
        // Example: for the template "%s canceled by %s at %s" and the name "Pump", the first start
        // is 0, and the second %s at 15 moves to 15 + 4 - 2 = 17 once "Pump" replaces the
        // two-character "%s".
        val firstPlaceholderStart = targetString.indexOf("%s", 0)
        // Start/length pairs of the bold parts; the second start is shifted by the inserted procedure name
        positions = arrayOf(
            firstPlaceholderStart,
            this.procedureName.length,
            targetString.indexOf("%s", firstPlaceholderStart + 1) + this.procedureName.length - 2,
            senderName.length
        )
    } else {
        argsList = arrayOfNulls(2)
        argsList[0] = this.procedureName
        argsList[1] = DateUtils.toTimeLocalized(this.sentTime.time)
        positions = arrayOf(
            targetString.indexOf("%s", 0),
            this.procedureName.length
        )
    }
    // The positions refer to the formatted string, so they must be computed against the same
    // template and arguments.
    return TextUtils.spanBoldText(String.format(targetString, *argsList), *positions.toIntArray())
}

/**
 * Checkbox and select-option actions return true; every other type returns false.
 */
fun TicketTaskAction<*>.shouldSendMessageForActionDelete(): Boolean {
    return this is CheckBoxTaskAction || this is SelectOptionTaskAction
}
