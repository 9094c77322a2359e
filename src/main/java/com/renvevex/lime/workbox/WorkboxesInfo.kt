/*
 * Immutable value holding total, open and closed counts, matching unread counts, and a
 * last-activity date.
 */
package com.renvevex.lime.workbox

import java.util.Date

data class WorkboxesInfo(
    val total: Int,
    val open: Int,
    val closed: Int,
    val unreadCountTotal: Int,
    val unreadCountOpen: Int,
    val unreadCountClosed: Int,
    val lastActiveAt: Date
)
