/*
 * Holds the fields every workbox message shares, plus enums for message type, send status and
 * delivery status. Subclasses supply the content and metadata strings, and toString calls the
 * content getter each time it runs.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.renvevex.libballyhooj.client.models.BriefContact
import java.util.Date
import java.util.UUID

/**
 * Base class for messages related to a workbox (in pretty much all forms)
 */
abstract class BaseWorkboxChatMessage (
    val id: Int,
    val workboxId: Int,
    val sender: BriefContact?,
    val senderName: String,
    val type: Type,
    val status: Status,
    val sentTime: Date,
    val editedTime: Date,
    val deleted: Boolean,
    val edited: Boolean,
    val version: Int,
    val uuid: String,
    val receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    val readStatus: DeliveryStatus = DeliveryStatus.INVALID
) {
    /**
     * The main text of the message; the media subclass returns its remote url here.
     */
    abstract val content: String

    /**
     * Extra data as a string; the media subclass returns a JSON object here.
     */
    abstract val metadata: String

    override fun toString(): String {
        return "BaseWorkboxChatMessage(id=$id, workboxId=$workboxId, senderName='$senderName', status=$status, deleted=$deleted, edited=$edited, type=$type, content='$content')"
    }

    enum class Type {
        Text,
        System,
        Image,
        Video,
        Audio,
        Document,
        ProcedureState,
        QRMessage
    }

    enum class Status {
        Unsent,
        SentSuccessfully,
        Failed
    }

    /**
     * INVALID is the constructor default whenever a receipt or read status is not given.
     */
    enum class DeliveryStatus {
        NONE,
        PARTIAL,
        ALL,
        INVALID
    }

    companion object {
        /**
         * Helper function to generate a client side UUID for a message
         */
        fun generateUuid(): String = UUID.randomUUID().toString()
    }
}
