/*
 * Workbox summary holding the fields of WorkboxDbEntity except proceduresCount, and no table or
 * column names.
 */
package com.renvevex.lime.data.database.entities.workbox

import java.util.Date

data class BriefWorkboxDbEntity(
	val workboxId: Int,
	val workspaceId: Int,
	val lastActiveAt: Date,
	val reportedAt: Date,
	val creatorId: Int,
	val unreadMessageCount: Int,
	val status: String,
	val closedAt: Date?,
	val title: String?, // title of workbox
	val synced: Boolean
)
