/*
 * Full workbox row as an immutable value, paired with string constants naming the workbox table
 * and its columns; closedAt and title may be null.
 */
package com.renvevex.lime.data.database.entities.workbox

import java.util.Date

data class WorkboxDbEntity(
	val workboxId: Int,
	val workspaceId: Int,
	val lastActiveAt: Date,
	val reportedAt: Date,
	val creatorId: Int,
	val unreadMessageCount: Int,
	val status: String,
	val closedAt: Date?,
	val proceduresCount: Int,
	val title: String?, // title of workbox
	val synced: Boolean
) {
	/**
	 * Declared const val, so these strings are compile-time constants usable in annotations and
	 * query strings.
	 */
	companion object {
		const val TABLE_NAME = "workbox"
		const val COLUMN_ID = "id"
		/**
		 * Same value as COLUMN_CREATOR_ID, so both constants name one column.
		 */
		const val COLUMN_CREATED_BY = "creator_id"
		const val COLUMN_WORKSPACE_ID = "workspace_id"
		const val COLUMN_LAST_ACTIVE_AT = "last_active_at"
		const val COLUMN_REPORTED_AT = "reported_at"
		const val COLUMN_CREATOR_ID = "creator_id"
		const val COLUMN_UNREAD_MESSAGE_COUNT = "unread_message_count"
		const val COLUMN_STATUS = "status"
		const val COLUMN_CLOSED_AT = "closed_at"
		const val COLUMN_PROCEDURES_COUNT = "procedures_count"
		const val COLUMN_TITLE = "title"
		const val COLUMN_IS_SYNCED = "is_synced"
	}
}
