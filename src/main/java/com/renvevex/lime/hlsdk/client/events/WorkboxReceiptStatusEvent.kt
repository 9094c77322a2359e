/*
 * Holds the latest partial and full received and read markers for a workbox.
 */
package com.renvevex.lime.hlsdk.client.events

data class WorkboxReceiptStatusEvent(
  val userId: Int, val workboxId: Int, val mostRecentPartialReceived: Int, val mostRecentAllReceived: Int,
  val mostRecentPartialRead: Int, val mostRecentAllRead: Int)
