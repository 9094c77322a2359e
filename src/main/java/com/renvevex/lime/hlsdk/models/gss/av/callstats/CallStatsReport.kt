/*
 * Carries preformatted stat strings for one stream and renders them as tab-separated label and
 * value lines. Bitrate comes before the two packet-loss lines, which differs from the constructor
 * order, and each call returns a new list.
 */
package com.renvevex.lime.hlsdk.models.gss.av.callstats

class CallStatsReport internal constructor(
    val title: String,
    val resolution: String,
    val fps: String,
    val totalPacketLoss: String,
    val recentPacketLoss: String,
    val recentVideoKbps: String) {

  fun toLines(): MutableList<String> {
    val list = ArrayList<String>()
    list.add("Stream:\t$title")
    list.add("Resolution:\t$resolution")
    list.add("FPS:\t$fps")
    list.add("Bitrate (kbps):\t$recentVideoKbps")
    list.add("Packet loss (total):\t$totalPacketLoss")
    list.add("Packet loss (recent):\t$recentPacketLoss")

    return list
  }
}
