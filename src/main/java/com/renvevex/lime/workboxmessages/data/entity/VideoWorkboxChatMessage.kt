/*
 * Video chat message that adds no members of its own. It fixes the type to Type.Video and forwards
 * all media fields and common message fields to MediaWorkboxChatMessage.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.DeliveryStatus
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Type
import java.util.Date

/**
 * WorkboxMessagesSerializer takes only url, description, placeholderUrl, filename, mimeType and
 * procedureInfo from MediaMessageMetadata. It therefore builds these messages with thumbnailUrl
 * and posterUrl null and isAnimated and isCached false. Info defaults to null and both delivery
 * statuses to INVALID.
 */
class VideoWorkboxChatMessage(
    url: String,
    description: String?,
    filename: String,
    mimeType: String,
    placeholderUrl: String?,
    thumbnailUrl: String?,
    posterUrl: String?,
    isAnimated: Boolean,
    isCached: Boolean,
    id: Int,
    workboxId: Int,
    contact: BriefContact?,
    senderName: String,
    status: Status,
    sentTime: Date,
    editedTime: Date,
    deleted: Boolean,
    edited: Boolean,
    version: Int,
    uuid: String,
    info: ProcedureInfo? = null,
    receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : MediaWorkboxChatMessage(
    url, description, filename, mimeType, placeholderUrl,
    thumbnailUrl, posterUrl, isAnimated, isCached,
    id, workboxId, contact, senderName, Type.Video,
    status, sentTime, editedTime, deleted, edited, version, uuid,
    info, receivedStatus, readStatus
)
