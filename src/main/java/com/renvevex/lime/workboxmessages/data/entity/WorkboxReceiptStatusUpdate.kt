/*
 * Holds four integer markers, one for each mix of partial or all with received or read, and does
 * not check them.
 */
package com.renvevex.lime.workboxmessages.data.entity

data class WorkboxReceiptStatusUpdate(val mostRecentPartialReceived: Int,
                                      val mostRecentAllReceived: Int,
                                      val mostRecentPartialRead: Int,
                                      val mostRecentAllRead: Int)
