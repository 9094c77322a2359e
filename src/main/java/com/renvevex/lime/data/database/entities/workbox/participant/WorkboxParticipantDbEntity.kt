package com.renvevex.lime.data.database.entities.workbox.participant

import java.util.Date

/**
 * One row of the participants table. Its equality and hashCode cover every field, so a change to
 * removed, owner or avatar data makes two rows unequal.
 */
data class WorkboxParticipantDbEntity(

    // unique identifier for the participant
    val id: Int,

    // unique identifier for the workbox
    val workboxId: Int,

    // name of the participant
    val name: String,

    // whether the participant is the owner
    val owner: Boolean,

    // whether the participant is removed
    val removed: Boolean,

    // whether the participant has ever participated in the group
    val hasParticipated: Boolean,

    val avatarUrl: String?,

    // time when the avatar url last changed
    val avatarTime: Date?,

    // whether the user has a default avatar or an actual one
    val avatarIsDefault: Boolean?,

    val lastReadMessage: Int?

) {
    /**
     * Table and column names, one per property in snake_case. Unlike guests, there is no uuid or
     * unread_count column.
     */
    companion object {
        const val TABLE_NAME = "participants"
        const val COLUMN_ID = "id"
        const val COLUMN_WORKBOX_ID = "workbox_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_OWNER = "owner"
        const val COLUMN_REMOVED = "removed"
        const val COLUMN_HAS_PARTICIPATED = "has_participated"
        const val COLUMN_AVATAR_URL = "avatar_url"
        const val COLUMN_AVATAR_TIME = "avatar_time"
        const val COLUMN_AVATAR_IS_DEFAULT = "avatar_is_default"
        const val COLUMN_LAST_READ_MESSAGE = "last_read_message"
    }
}
