/*
 * Turns maps of field names to values into typed workbox chat messages and per-user receipt lists.
 * deserialize first reads the fields every message shares, then branches on the type string. Each
 * branch parses the metadata JSON string with Gson into the matching metadata class and builds the
 * concrete subclass from both. System messages are further split by subtype, and GuestAdded gets
 * its own class. deserializeReceiptStatus is independent, the object keeps no state between calls,
 * and each parse creates its own Gson.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.google.gson.Gson
import com.renvevex.libballyhooj.comm.Deserializer
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.DeliveryStatus
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Type
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient
import com.renvevex.lime.workboxmessages.data.entity.metadata.MediaMessageMetadata
import com.renvevex.lime.workboxmessages.data.entity.metadata.ProcedureStateMessageMetadata
import com.renvevex.lime.workboxmessages.data.entity.metadata.QRMessageMetadata
import com.renvevex.lime.workboxmessages.data.entity.metadata.SystemMessageMetadata
import com.renvevex.lime.workboxmessages.data.entity.metadata.TextMessageMetadata
import com.renvevex.lime.workboxmessages.data.entity.system.GuestAddedWorkboxChatMessage
import java.util.Date
import org.json.JSONObject
import timber.log.Timber

object WorkboxMessagesSerializer {

    /**
     * Every common key must be present with the exact runtime type cast below: Int, String, Date,
     * Boolean, and a map for user. A missing key or a different type makes the cast throw. An
     * unknown type or delivery status name makes valueOf throw IllegalArgumentException. Only the
     * two status keys may be absent or null.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalArgumentException::class)
    fun deserialize(
        data: Map<*, *>,
        defaultReceiveStatus: DeliveryStatus = DeliveryStatus.INVALID,
        defaultReadStatus: DeliveryStatus = DeliveryStatus.INVALID
    ): BaseWorkboxChatMessage {
        // Values must be boxed Int; a Long in the map fails this cast.
        val id = data["id"] as Int
        val workboxId = data["workbox_id"] as Int
        // The user value must be a non-null map. Its key and value types are not checked here and
        // only matter inside deserializeBriefContact.
        val user = Deserializer.deserializeBriefContact(data["user"] as MutableMap<String, Any?>)
        val name = data["user_name"] as String
        // Metadata stays a raw JSON string here; each branch below parses it into its own class.
        val metadata = data["metadata"] as String
        val type = Type.valueOf(data["type"] as String)
        // Status is not read from data, so every message deserialized here is marked as sent
        // successfully.
        val status = Status.SentSuccessfully
        // Dates must arrive as java.util.Date objects; a timestamp string or number fails the
        // cast.
        val sent_at = data["sent_at"] as Date
        val edited_at = data["edited_at"] as Date
        val deleted = data["deleted"] as Boolean
        val edited = data["edited"] as Boolean
        val version = data["version"] as Int
        val msg_uuid = (data["uuid"] as String)
        // A missing or null received_status falls back to the default's name, which valueOf turns
        // straight back into that constant. For example, with no key and the INVALID default,
        // receivedStatus is DeliveryStatus.INVALID.
        val received_status = ((data["received_status"] as String?) ?: defaultReceiveStatus.name)
        val receivedStatus = DeliveryStatus.valueOf(received_status)
        // Same fallback for read_status, using defaultReadStatus.
        val read_status = ((data["read_status"] as String?) ?: defaultReadStatus.name)
        val readStatus = DeliveryStatus.valueOf(read_status)

        // This when is the returned expression, so it must cover every Type constant. A new Type
        // therefore needs a new branch here.
        return when (type) {
            Type.Text -> {
                // Only message and procedureInfo come from the metadata; everything else comes
                // from the shared fields above.
                val textMetadata = Gson().fromJson(metadata, TextMessageMetadata::class.java)
                TextWorkboxChatMessage(
                    message = textMetadata.message,
                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    contact = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    info = textMetadata.procedureInfo,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
            Type.Image -> {
                val mediaMessageMetadata = Gson().fromJson(metadata, MediaMessageMetadata::class.java)
                // Image, Audio and Document take the contact as sender, while the other kinds name
                // it contact. Local-only state starts empty: no local URIs and no URL marked as
                // copied.
                ImageWorkboxChatMessage(
                    url = mediaMessageMetadata.url,
                    description = mediaMessageMetadata.description,
                    placeholderUrl = mediaMessageMetadata.placeholderUrl,
                    filename = mediaMessageMetadata.filename,
                    mimeType = mediaMessageMetadata.mimeType,
                    localUri = null,
                    localPlaceholderUri = null,
                    isUrlCopied = false,
                    isPlaceholderUrlCopied = false,

                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    sender = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    info = mediaMessageMetadata.procedureInfo,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
            Type.Video -> {
                // Uses the same media metadata as images, but the video-only display fields start
                // null or false.
                val mediaMessageMetadata = Gson().fromJson(metadata, MediaMessageMetadata::class.java)
                VideoWorkboxChatMessage(
                    url = mediaMessageMetadata.url,
                    description = mediaMessageMetadata.description,
                    placeholderUrl = mediaMessageMetadata.placeholderUrl,
                    filename = mediaMessageMetadata.filename,
                    mimeType = mediaMessageMetadata.mimeType,
                    thumbnailUrl = null,
                    posterUrl = null,
                    isAnimated = false,
                    isCached = false,

                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    contact = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    info = mediaMessageMetadata.procedureInfo,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
            Type.Audio -> {
                val mediaMessageMetadata = Gson().fromJson(metadata, MediaMessageMetadata::class.java)
                // Unlike image and document, audio has no localPlaceholderUri.
                AudioWorkboxChatMessage(
                    url = mediaMessageMetadata.url,
                    description = mediaMessageMetadata.description,
                    placeholderUrl = mediaMessageMetadata.placeholderUrl,
                    filename = mediaMessageMetadata.filename,
                    mimeType = mediaMessageMetadata.mimeType,
                    localUri = null,
                    isUrlCopied = false,
                    isPlaceholderUrlCopied = false,

                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    sender = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    info = mediaMessageMetadata.procedureInfo,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
            Type.Document -> {
                val mediaMessageMetadata = Gson().fromJson(metadata, MediaMessageMetadata::class.java)
                DocumentWorkboxChatMessage(
                    url = mediaMessageMetadata.url,
                    description = mediaMessageMetadata.description,
                    placeholderUrl = mediaMessageMetadata.placeholderUrl,
                    filename = mediaMessageMetadata.filename,
                    mimeType = mediaMessageMetadata.mimeType,
                    localUri = null,
                    localPlaceholderUri = null,
                    isUrlCopied = false,
                    isPlaceholderUrlCopied = false,

                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    sender = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    info = mediaMessageMetadata.procedureInfo,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
            Type.System -> {
                // The same metadata string is parsed three ways: by Gson into
                // SystemMessageMetadata, for its subtype, and as a JSONObject for raw key lookups.
                val systemMessageMetadata = Gson().fromJson(metadata, SystemMessageMetadata::class.java)
                val subtype = SystemWorkboxChatMessage.extractSubtypeFromMetadata(metadata)
                val metadataObject = JSONObject(metadata)
                when (subtype) {
                    SystemWorkboxMessageSubtype.GuestAdded -> {
                        // org.json's getString throws JSONException when the key is absent.
                        // GuestAdded metadata must therefore contain both action and invite_type,
                        // or the whole call fails.
                        val action = metadataObject.getString("action") ?: ""
                        val inviteType = metadataObject.getString("invite_type") ?: ""
                        GuestAddedWorkboxChatMessage(
                            action = action,
                            inviteType = inviteType,
                            innerMetadata = systemMessageMetadata,
                            id = id,
                            workboxId = workboxId,
                            senderName = name,
                            contact = user,
                            sentTime = sent_at,
                            editedTime = edited_at,
                            status = status,
                            deleted = deleted,
                            edited = edited,
                            version = version,
                            uuid = msg_uuid,
                            receivedStatus = receivedStatus,
                            readStatus = readStatus
                        )
                    }
                    else -> {
                        // Every other subtype becomes a plain SystemWorkboxChatMessage carrying
                        // the subtype and the parsed metadata. System messages get no procedure
                        // info.
                        SystemWorkboxChatMessage(
                            subtype = subtype,
                            systemMessageData = systemMessageMetadata,

                            id = id,
                            workboxId = workboxId,
                            senderName = name,
                            contact = user,
                            sentTime = sent_at,
                            editedTime = edited_at,
                            status = status,
                            deleted = deleted,
                            edited = edited,
                            version = version,
                            uuid = msg_uuid,
                            receivedStatus = receivedStatus,
                            readStatus = readStatus
                        )
                    }
                }
            }
            Type.ProcedureState -> {
                val procedureStateMessageMetadata = Gson().fromJson(metadata, ProcedureStateMessageMetadata::class.java)
                // The procedureState text must match a ProcedureState constant name exactly, or
                // valueOf throws IllegalArgumentException.
                val state = ProcedureState.valueOf(procedureStateMessageMetadata.procedureState)
                // Procedure fields are copied one to one from the metadata, and no procedureInfo
                // is attached.
                ProcedureStateWorkboxChatMessage(
                    procedureName = procedureStateMessageMetadata.procedureName,
                    procedureState = state,
                    comment = procedureStateMessageMetadata.comment,
                    procedureId = procedureStateMessageMetadata.procedureId,
                    procedureUuid = procedureStateMessageMetadata.procedureUuid,
                    knowledgeProcedureId = procedureStateMessageMetadata.knowledgeProcedureId,
                    assigneeId = procedureStateMessageMetadata.assigneeId,
                    assigneeName = procedureStateMessageMetadata.assigneeName,

                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    contact = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
            Type.QRMessage -> {
                // QR messages keep message, title and procedureInfo from their metadata.
                val qrMessageMetadata = Gson().fromJson(metadata, QRMessageMetadata::class.java)
                QRWorkboxChatMessage(
                    message = qrMessageMetadata.message,
                    title = qrMessageMetadata.title,

                    id = id,
                    workboxId = workboxId,
                    senderName = name,
                    contact = user,
                    sentTime = sent_at,
                    editedTime = edited_at,
                    status = status,
                    deleted = deleted,
                    edited = edited,
                    version = version,
                    uuid = msg_uuid,
                    info = qrMessageMetadata.procedureInfo,
                    receivedStatus = receivedStatus,
                    readStatus = readStatus
                )
            }
        }
    }

    /**
     * Each HashMap element must hold user_id as an Int and read and received as Booleans, and
     * yields one WorkboxMessageRecipient. Other elements are logged and skipped. Any exception,
     * such as a missing key, is logged and returns an empty list, dropping entries already parsed.
     * Example: [{user_id=5, read=true, received=false}, "x"] gives one recipient (5, true, false)
     * plus one error log.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalArgumentException::class)
    fun deserializeReceiptStatus(data: Array<Any>): List<WorkboxMessageRecipient> {
        try {
            val mutableData = data.toMutableList()
            val result = mutableListOf<WorkboxMessageRecipient>()
            mutableData.forEach { receipt ->
                when (receipt) {
                    is HashMap<*, *> -> {
                        // The generic cast is unchecked. A map without String keys makes the
                        // lookups below return null, and the non-null casts then throw.
                        val receiptMap = (receipt as HashMap<String, Any>)
                        val userId = receiptMap["user_id"] as Int
                        val userReadStatus = receiptMap["read"] as Boolean
                        val userReceived = receiptMap["received"] as Boolean
                        // Constructor order is user id, read, then received, not the order of the
                        // map keys.
                        result.add(WorkboxMessageRecipient(userId, userReadStatus, userReceived))
                    }
                    else -> Timber.e("Invalid entity in workbox message receipt status $receipt")
                }
            }
            return result
        } catch (e: Exception) {
            Timber.e(e, "Failed to deserialize message receipt status")
            return listOf()
        }
    }
}
