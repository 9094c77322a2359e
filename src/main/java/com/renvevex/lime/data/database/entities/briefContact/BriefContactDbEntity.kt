/*
 * Describes one brief contact record as a data class holding an id, name, username, favorite flag
 * and optional avatar details. Its companion gives constant names for the table and its columns.
 */
package com.renvevex.lime.data.database.entities.briefContact

import java.util.Date

data class BriefContactDbEntity(
    val contactId: Int,

    val name: String,

    val username: String,

    val favorite: Boolean,

    val avatarIsDefault: Boolean?,

    val avatarUrl: String?,

    val avatarTime: Date?

) {
    companion object {
        const val TABLE_NAME = "brief_contact"

        /**
         * The column is named id while the property is contactId, so any row mapping cannot pair
         * them by name alone.
         */
        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
        const val COLUMN_USERNAME = "username"
        const val COLUMN_FAVORITE = "favorite"
        const val COLUMN_AVATAR_IS_DEFAULT = "avatar_is_default"
        const val COLUMN_AVATAR_URL = "avatar_url"
        const val COLUMN_AVATAR_TIME = "avatar_time"
    }
}
