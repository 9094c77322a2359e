package com.renvevex.lime.workbox

/**
 * Nothing here enforces any ordering between the partial and all values.
 */
data class WorkboxReceiptStatus(
    val mostRecentPartialReceived: Int,
    val mostRecentAllReceived: Int,
    val mostRecentPartialRead: Int,
    val mostRecentAllRead: Int
)
