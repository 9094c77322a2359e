/*
 * Bundles one stored workbox chat message with the records that may accompany it, so that a single
 * query result carries the message and its attached data together. Only the message is required.
 * Every other part is nullable and stays null when no matching record exists.
 */
package com.renvevex.lime.data.database.entities.message

import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity
import com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDbEntity
import com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDbEntity

/**
 * Callers must null-check each attached part before using it, because any of them, including the
 * sender, can be absent for a given message.
 */
data class WorkboxChatMessageQueryEntity(
    val message: WorkboxChatMessageDbEntity,
    val sender: BriefContactDbEntity?,
    val mediaData: MediaChatMessageDataDbEntity?,
    val systemData: SystemChatMessageDataDbEntity?,
    val procedureStateData: ProcedureStateMessageDataDbEntity?,
    val messageProcedureInfo: MessageProcedureInfoDbEntity?,
    val qrMessageData: QRMessageDataDbEntity?,
    val guestAddedMessageData: GuestAddedMessageDataDbEntity?
)
