/*
 * Describes the media attached to a chat message. Each record is linked to its message by the
 * message's workbox id and uuid, and holds both remote and local locations for the file and its
 * placeholder.
 */
package com.renvevex.lime.data.database.entities.message.media

/**
 * The remote url, filename and mime type are always present. The description, the placeholder and
 * both local copies may be null.
 */
data class MediaChatMessageDataDbEntity(
    val messageWorkboxId: Int,
    val messageUuid: String,
    val url: String,
    val description: String?,
    val filename: String,
    val mimeType: String,
    val placeholderUrl: String?,
    val localUri: String?,
    val localPlaceholderUri: String?,
    val isUrlCopied: Boolean,
    val isPlaceholderUrlCopied: Boolean,
) {
    /**
     * Keeps the table and column names as constants so that queries and the schema refer to the
     * same strings.
     */
    companion object {
        const val TABLE_NAME = "media_chat_message_data"

        const val COLUMN_MESSAGE_WORKBOX_ID = "message_workbox_id"
        const val COLUMN_MESSAGE_UUID = "message_uuid"
        const val COLUMN_URL = "url"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_FILENAME = "filename"
        const val COLUMN_MIME_TYPE = "mime_type"
        const val COLUMN_PLACEHOLDER_URL = "placeholder_url"
        const val COLUMN_LOCAL_URI = "local_uri"
        const val COLUMN_LOCAL_PLACEHOLDER_URI = "local_placeholderuri"
        const val COLUMN_IS_URL_COPIED = "is_url_copied"
        const val COLUMN_IS_PLACEHOLDER_URL_COPIED = "is_placeholder_url_copied"
    }
}
