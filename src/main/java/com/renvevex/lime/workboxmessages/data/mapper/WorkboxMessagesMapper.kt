/*
 * Converts chat messages between their database rows and the message model, in both directions.
 * Reading goes through fromDatabaseEntity. It takes a joined query result, picks a concrete
 * message class from the stored type name, and pulls the type-specific fields from whichever
 * detail row the query attached. Writing is split in two: toDatabaseEntity builds the common row,
 * and each to...DataDbEntity function builds one detail row, so a caller must store both for a
 * message to be readable again. Enum values are stored as their name strings and parsed back by
 * name, which keeps the write side and the read side paired.
 */
package com.renvevex.lime.workboxmessages.data.mapper

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.renvevex.lime.data.database.entities.message.WorkboxChatMessageDbEntity
import com.renvevex.lime.data.database.entities.message.WorkboxChatMessageQueryEntity
import com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDbEntity
import com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDbEntity
import com.renvevex.lime.workboxmessages.data.entity.AudioWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.DocumentWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxMessageSubtype
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.VideoWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.metadata.SystemMessageMetadata
import com.renvevex.lime.workboxmessages.data.entity.system.GuestAddedWorkboxChatMessage

/**
 * A stateless object: every function builds a new entity from its argument and keeps nothing
 * between calls, so the functions can be called in any order.
 */
object WorkboxMessagesMapper {

    /**
     * Dispatches on the stored type string. Every branch fills the common fields (id, workbox,
     * sender, sender name, status, times, deleted and edited flags, version, uuid and both
     * delivery states) the same way, and each branch adds the fields of its own detail row. The
     * sender object comes from the joined sender through BriefContactMapper, not from the stored
     * senderId. A status, type or delivery string that does not exactly match a constant name
     * makes valueOf throw IllegalArgumentException. For example, a row with type "image" fails
     * even though "Image" would succeed.
     */
    fun fromDatabaseEntity(messageQuery: WorkboxChatMessageQueryEntity): BaseWorkboxChatMessage{
        // The when has no else branch, so as an expression it must cover every Type constant, and
        // adding a constant to Type forces a new branch here. The string it parses is whatever
        // toDatabaseEntity wrote from message.type.name.
        return when(BaseWorkboxChatMessage.Type.valueOf(messageQuery.message.type)){
            BaseWorkboxChatMessage.Type.Text -> {
                // Text needs no detail row because its body is the content column. It is one of
                // the types, along with the media types and QR, that also receives procedure info
                // from MessageProcedureInfoMapper.
                TextWorkboxChatMessage(
                    messageQuery.message.content,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    MessageProcedureInfoMapper.fromDbEntity(messageQuery.messageProcedureInfo),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }

            // Every System message needs the system detail row. The GuestAdded subtype also needs
            // its guest row, so a GuestAdded message missing either row throws before any object
            // is built.
            BaseWorkboxChatMessage.Type.System -> {
                val systemData = messageQuery.systemData ?: throw IllegalArgumentException("Media data is null")
                // The subtype name lives in the common row's content column, not in the system
                // row. A System row's content must therefore be exactly a
                // SystemWorkboxMessageSubtype name, or valueOf throws.
                val systemMessageSubtype = SystemWorkboxMessageSubtype.valueOf(
                    messageQuery.message.content
                )
                // The metadata is built once and shared by both subtype branches below, so
                // GuestAdded and generic system messages carry the same participant, actor, action
                // time and duration fields.
                val systemMessageData = SystemMessageMetadata(
                    systemData.participantId,
                    systemData.participantName,
                    systemData.actionTime,
                    systemData.duration,
                    systemData.byParticipantId,
                    systemData.byParticipantName,
                )

                // Only GuestAdded gets a dedicated class. Every other subtype falls to the generic
                // SystemWorkboxChatMessage, which keeps the subtype value so that callers can
                // still tell those messages apart.
                when(systemMessageSubtype){
                    SystemWorkboxMessageSubtype.GuestAdded -> {
                        val guestData = messageQuery.guestAddedMessageData
                            ?: throw IllegalArgumentException("Guest data is null")
                        // The guest action and invite type from the guest row come first, followed
                        // by the shared metadata and then the common fields. Neither system branch
                        // passes procedure info, unlike Text, the media types and QR.
                        GuestAddedWorkboxChatMessage(
                            guestData.action,
                            guestData.inviteType,
                            systemMessageData,
                            messageQuery.message.messageId,
                            messageQuery.message.workboxId,
                            BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                            messageQuery.message.senderName,
                            BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                            messageQuery.message.sentTime,
                            messageQuery.message.editedTime,
                            messageQuery.message.deleted,
                            messageQuery.message.edited,
                            messageQuery.message.version,
                            messageQuery.message.uuid,
                            BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                            BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                        )
                    }

                    else -> {
                        // Generic subtypes are rebuilt from the system row alone. Any
                        // subtype-specific data beyond what SystemMessageMetadata holds is not
                        // read here.
                        SystemWorkboxChatMessage(
                            systemMessageSubtype,
                            systemMessageData,
                            messageQuery.message.messageId,
                            messageQuery.message.workboxId,
                            BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                            messageQuery.message.senderName,
                            BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                            messageQuery.message.sentTime,
                            messageQuery.message.editedTime,
                            messageQuery.message.deleted,
                            messageQuery.message.edited,
                            messageQuery.message.version,
                            messageQuery.message.uuid,
                            BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                            BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                        )
                    }
                }
            }

            // Image, Video, Audio and Document share one media detail row and differ only in the
            // class built from it. A missing media row throws before any object is made.
            BaseWorkboxChatMessage.Type.Image -> {
                val mediaData = messageQuery.mediaData ?: throw IllegalArgumentException("Media data is null")
                ImageWorkboxChatMessage(
                    mediaData.url,
                    mediaData.description,
                    mediaData.filename,
                    mediaData.mimeType,
                    mediaData.placeholderUrl,
                    mediaData.localUri,
                    mediaData.localPlaceholderUri,
                    mediaData.isUrlCopied,
                    mediaData.isPlaceholderUrlCopied,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    MessageProcedureInfoMapper.fromDbEntity(messageQuery.messageProcedureInfo),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }

            // Video copies the same media fields in the same order as Image, including both
            // placeholder locations and the two copied flags.
            BaseWorkboxChatMessage.Type.Video -> {
                val mediaData = messageQuery.mediaData ?: throw IllegalArgumentException("Media data is null")
                VideoWorkboxChatMessage(
                    mediaData.url,
                    mediaData.description,
                    mediaData.filename,
                    mediaData.mimeType,
                    mediaData.placeholderUrl,
                    mediaData.localUri,
                    mediaData.localPlaceholderUri,
                    mediaData.isUrlCopied,
                    mediaData.isPlaceholderUrlCopied,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    MessageProcedureInfoMapper.fromDbEntity(messageQuery.messageProcedureInfo),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }

            // Audio's constructor takes the media fields without localPlaceholderUri. Its
            // positional arguments after localUri are therefore shifted by one compared with
            // Image, Video and Document, so keep this order when editing.
            BaseWorkboxChatMessage.Type.Audio -> {
                val mediaData = messageQuery.mediaData ?: throw IllegalArgumentException("Media data is null")
                AudioWorkboxChatMessage(
                    mediaData.url,
                    mediaData.description,
                    mediaData.filename,
                    mediaData.mimeType,
                    mediaData.placeholderUrl,
                    mediaData.localUri,
                    mediaData.isUrlCopied,
                    mediaData.isPlaceholderUrlCopied,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    MessageProcedureInfoMapper.fromDbEntity(messageQuery.messageProcedureInfo),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }

            // Document uses the same nine media fields as Image and Video. All arguments are
            // positional, so a reordered constructor parameter could silently swap values of the
            // same type, such as url and placeholderUrl.
            BaseWorkboxChatMessage.Type.Document -> {
                val mediaData = messageQuery.mediaData ?: throw IllegalArgumentException("Media data is null")
                DocumentWorkboxChatMessage(
                    mediaData.url,
                    mediaData.description,
                    mediaData.filename,
                    mediaData.mimeType,
                    mediaData.placeholderUrl,
                    mediaData.localUri,
                    mediaData.localPlaceholderUri,
                    mediaData.isUrlCopied,
                    mediaData.isPlaceholderUrlCopied,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    MessageProcedureInfoMapper.fromDbEntity(messageQuery.messageProcedureInfo),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }

            // Procedure state messages are rebuilt from the procedure detail row and throw when it
            // is missing. The state is stored as a ProcedureState name by
            // toProcedureStateMessageDataDbEntity and parsed back with valueOf, so an unknown
            // state name throws. This branch passes no procedure info.
            BaseWorkboxChatMessage.Type.ProcedureState -> {
                val procedureStateData = messageQuery.procedureStateData ?: throw IllegalArgumentException("Procedure data is null")
                ProcedureStateWorkboxChatMessage(
                    procedureStateData.procedureName,
                    ProcedureState.valueOf(procedureStateData.procedureState),
                    procedureStateData.comment,
                    procedureStateData.procedureId,
                    procedureStateData.procedureUuid,
                    procedureStateData.knowledgeProcedureId,
                    procedureStateData.assigneeId,
                    procedureStateData.assigneeName,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }

            // QR keeps its payload in the common row's content column and only the title in the QR
            // detail row, so both rows are needed to rebuild it.
            BaseWorkboxChatMessage.Type.QRMessage -> {
                val qrMessageData = messageQuery.qrMessageData ?: throw IllegalArgumentException("QR data is null")
                QRWorkboxChatMessage(
                    messageQuery.message.content,
                    qrMessageData.title,
                    messageQuery.message.messageId,
                    messageQuery.message.workboxId,
                    BriefContactMapper.fromDatabaseEntity(messageQuery.sender),
                    messageQuery.message.senderName,
                    BaseWorkboxChatMessage.Status.valueOf(messageQuery.message.status),
                    messageQuery.message.sentTime,
                    messageQuery.message.editedTime,
                    messageQuery.message.deleted,
                    messageQuery.message.edited,
                    messageQuery.message.version,
                    messageQuery.message.uuid,
                    MessageProcedureInfoMapper.fromDbEntity(messageQuery.messageProcedureInfo),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.receivedStatus),
                    BaseWorkboxChatMessage.DeliveryStatus.valueOf(messageQuery.message.readStatus),
                )
            }
        }
    }

    /**
     * Writes only the common row. Type-specific data goes into separate rows through the
     * to...DataDbEntity functions. Without the matching detail row, fromDatabaseEntity throws for
     * System, media, ProcedureState and QR types. The caller supplies synced because the
     * message model itself does not carry it.
     */
    fun toDatabaseEntity(
        message: BaseWorkboxChatMessage,
        synced : Boolean,
    ): WorkboxChatMessageDbEntity {
        // A null sender is stored as senderId = 0. The shown code does not read senderId back; the
        // sender object comes from the joined sender column instead.
        return WorkboxChatMessageDbEntity(
            messageId = message.id,
            content = message.content,
            workboxId = message.workboxId,
            senderId = message.sender?.id as Int? ?: 0,
            senderName = message.senderName,
            status = message.status.name,
            sentTime = message.sentTime,
            editedTime = message.editedTime,
            deleted = message.deleted,
            edited = message.edited,
            version = message.version,
            uuid = message.uuid,
            synced = synced,
            type = message.type.name,
            receivedStatus = message.receivedStatus.name,
            readStatus = message.readStatus.name,
        )
    }

    /**
     * Builds the QR detail row. The QR payload is not stored here because toDatabaseEntity already
     * stores it as the common row's content. The row is linked only by the message's workboxId and
     * uuid, copied into messageWorkboxId and messageUuid.
     */
    fun toQrMessageDataDbEntity(message: QRWorkboxChatMessage): QRMessageDataDbEntity {
        return QRMessageDataDbEntity(
            messageWorkboxId = message.workboxId,
            messageUuid = message.uuid,
            title = message.title,
        )
    }

    /**
     * Copies every procedure field and stores procedureState as its enum name, which is the form
     * ProcedureState.valueOf expects on the read side. Any state written here therefore parses
     * back to the same constant.
     */
    fun toProcedureStateMessageDataDbEntity(message: ProcedureStateWorkboxChatMessage): ProcedureStateMessageDataDbEntity {
        return ProcedureStateMessageDataDbEntity(
            messageWorkboxId = message.workboxId,
            messageUuid = message.uuid,
            assigneeName = message.assigneeName,
            assigneeId = message.assigneeId,
            knowledgeProcedureId = message.knowledgeProcedureId,
            procedureUuid = message.procedureUuid,
            procedureId = message.procedureId,
            comment = message.comment,
            procedureState = message.procedureState.name,
            procedureName = message.procedureName,
        )
    }

    /**
     * Builds the system detail row from systemMessageData. The subtype is not stored here, because
     * the read side takes it from the common row's content. That content must hold the subtype
     * name for fromDatabaseEntity to succeed.
     */
    fun toSystemChatMessageDataDbEntity(message: SystemWorkboxChatMessage): SystemChatMessageDataDbEntity{
        return SystemChatMessageDataDbEntity(
            messageWorkboxId = message.workboxId,
            messageUuid = message.uuid,
            participantId = message.systemMessageData.participantId,
            participantName = message.systemMessageData.participantName,
            actionTime = message.systemMessageData.actionTime,
            duration = message.systemMessageData.duration,
            byParticipantId = message.systemMessageData.byParticipantId,
            byParticipantName = message.systemMessageData.byParticipantName,
        )
    }

    /**
     * Builds the guest row, which holds only action and inviteType. Reading a GuestAdded message
     * also needs a system detail row for the same workboxId and uuid, because fromDatabaseEntity
     * throws when either row is missing.
     */
    fun toAddGuestMessageDataDbEntity(message: GuestAddedWorkboxChatMessage): GuestAddedMessageDataDbEntity{
        return GuestAddedMessageDataDbEntity(
            messageWorkboxId = message.workboxId,
            messageUuid = message.uuid,
            action = message.action,
            inviteType = message.inviteType
        )
    }

    /**
     * One function serves Image, Video, Audio and Document through their shared
     * MediaWorkboxChatMessage type, so the media row has the same shape for all four. The stored
     * type name in the common row is what decides which class the read side rebuilds.
     */
    fun toMediaChatMessageDataDbEntity(message: MediaWorkboxChatMessage): MediaChatMessageDataDbEntity{
        return MediaChatMessageDataDbEntity(
            messageWorkboxId = message.workboxId,
            messageUuid = message.uuid,
            url = message.url,
            description = message.description,
            filename = message.filename,
            mimeType = message.mimeType,
            placeholderUrl = message.placeholderUrl,
            localUri = message.localUri,
            localPlaceholderUri = message.localPlaceholderUri,
            isUrlCopied = message.isUrlCopied,
            isPlaceholderUrlCopied = message.isPlaceholderUrlCopied,
        )
    }

}
