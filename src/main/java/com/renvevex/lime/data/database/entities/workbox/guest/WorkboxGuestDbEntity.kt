package com.renvevex.lime.data.database.entities.workbox.guest

import java.util.Date

/**
 * One row of the guests table. As a data class, its equality and hashCode cover every field, so
 * two rows that differ only in unreadCount or avatar data are not equal.
 */
data class WorkboxGuestDbEntity(

    // unique identifier for the Guest
    val id: Int,

    // unique identifier for the guest
    val uuid: String,

    // unique identifier for the workbox the guest is part of
    val workboxId: Int,

    // name of the guest
    val name: String,

    // whether the guest has joined the workbox or not
    val joined: Boolean,

    val unreadCount: Int,

    val avatarUrl: String?,

    // time when the avatar url last changed
    val avatarTime: Date?,

    // whether the user has a default avatar or an actual one
    val avatarIsDefault: Boolean?,

    val lastReadMessage: Int?

) {
    /**
     * Table and column names, one per property in snake_case, so each spelling lives in one place.
     */
    companion object {
        const val TABLE_NAME = "guests"
        const val COLUMN_ID = "id"
        const val COLUMN_UUID = "uuid"
        const val COLUMN_WORKBOX_ID = "workbox_id"
        const val COLUMN_NAME = "name"
        const val COLUMN_JOINED = "joined"
        const val COLUMN_UNREAD_COUNT = "unread_count"
        const val COLUMN_AVATAR_URL = "avatar_url"
        const val COLUMN_AVATAR_TIME = "avatar_time"
        const val COLUMN_AVATAR_IS_DEFAULT = "avatar_is_default"
        const val COLUMN_LAST_READ_MESSAGE = "last_read_message"
    }
}
