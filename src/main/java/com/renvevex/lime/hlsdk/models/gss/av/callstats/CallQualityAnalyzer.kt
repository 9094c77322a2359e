/*
 * Turns the local publisher's video stats into a call profile (HD, SD or AUDIO_PLUS) for the
 * listener. start() runs monitorLoop on a new thread, which asks the collector for a video stats
 * difference over the current interval, derives kbps and loss ratio, and posts
 * reportNetworkQuality to the main dispatcher. The collector feeds recordStats with cumulative
 * counters. baselineStats is the first sample after a reset and moves to latestStats after each
 * report, so the recent loss counts only losses since the previous report. stop() clears running
 * and both samples, and the loop exits at its next check.
 */
package com.renvevex.lime.hlsdk.models.gss.av.callstats

import com.torvator.camera.CallProfile
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class CallQualityAnalyzer internal constructor(
        private val listener: CallStatsListener,
        private val receiver: CallStatsCollector) {

  /**
   * Read by the loop thread on every pass, so clearing it in stop() ends the loop after at most
   * one sleep.
   */
  @Volatile var running: Boolean = false

  /**
   * A loop whose thread is no longer this one exits, so stop() then start() during a sleep leaves
   * only the newest loop running.
   */
  @Volatile private var monitorThread: Thread? = null

  /**
   * A timeStamp of 0.0 marks the baseline as unset, and recordStats then adopts the next sample as
   * the baseline.
   */
  private var baselineStats = StreamStats(0.0, 0, 0, 0)
  private var latestStats = StreamStats(0.0, 0, 0, 0)

  private var intervalMs = FAST_INTERVAL_MS

  fun start() {
    Timber.d("andrsdk-150>>> start analyzing")
    if (!running) {
      running = true
      // Reset to waiting for a stable stream to run at the FAST interval.
      intervalMs = FAST_INTERVAL_MS
      val loopThread = thread(start = false) {
        monitorLoop()
      }
      monitorThread = loopThread
      loopThread.start()
    }
  }

  fun stop() {
    Timber.d("andrsdk-150>>> stop analyzing")
    running = false
    baselineStats = StreamStats(0.0, 0, 0, 0)
    latestStats = StreamStats(0.0, 0, 0, 0)
  }

  fun recordStats(openTokRawPublisherStats: StreamStats) {
    if (baselineStats.timeStamp == 0.0) {
      baselineStats = openTokRawPublisherStats
    }
    latestStats = openTokRawPublisherStats
  }

  private fun monitorLoop() {
    // Wait one fast interval before the first comparison.
    Thread.sleep(FAST_INTERVAL_MS)
    var consecTimesCallStable = 0
    while (true) {
      if (!running || monitorThread !== Thread.currentThread()) {
        break
      }

      // One collector snapshot is taken per second, so 5000 ms becomes 5 snapshots back and 10000
      // ms becomes 10; null means there is not enough history yet and nothing is reported.
      val statsDiff = receiver.getVideoStatsDiff((intervalMs / 1000).toInt())
      if (statsDiff != null) {
        val currentKbps = getBitrateKbps(statsDiff)
        val percentPacketLoss: Float = getPacketLossRatio(statsDiff)
        CoroutineScope(Dispatchers.Main).launch {
          reportNetworkQuality(currentKbps, percentPacketLoss)
          // Use the latest stats as the baseline for the next recent packet loss report.
          baselineStats = latestStats
        }
      }

      Thread.sleep(intervalMs)

      // After three iterations at the fast interval, switch to the slower polling interval.
      if (intervalMs == FAST_INTERVAL_MS) {
        consecTimesCallStable++
        if (consecTimesCallStable > 2) {
          intervalMs = SLOW_INTERVAL_MS
          consecTimesCallStable = 0
        }
      }
    }
  }

  private fun reportNetworkQuality(currentKbps: Long, percentPacketLoss: Float) {
    Timber.d("andrsdk-150>>> reportNetworkQuality current kbps: %s current percentPacketLoss: %s", currentKbps, percentPacketLoss)
    // Total loss comes from the cumulative counters, e.g. 20 lost of 1000 sent gives "20 / 2.0%".
    val packetLossPercentageTotal = String.format("%s / %s%%", latestStats.packetsLost, (latestStats.packetsLost.toFloat() / latestStats.packetsSent.toFloat()) * 100f)
    // The count is the losses since the baseline; the percentage uses the window ratio, and a NaN
    // ratio (no packets sent in the window) is shown as 0.
    val packetLossPercentageRecent = String.format("%s / %s%%", latestStats.packetsLost - baselineStats.packetsLost, if (percentPacketLoss.isNaN()) 0 else percentPacketLoss * 100f)

    val report = CallStatsReport(
        "", "",
        "", packetLossPercentageTotal, packetLossPercentageRecent, currentKbps.toString())

    // Checked top down, so the first match wins: 600 kbps at 0.02 loss fails HD and becomes SD;
    // 100 kbps at 0.03 is SD through the last SD branch; 60 kbps, any loss above 0.05, or a NaN
    // loss falls through to AUDIO_PLUS.
    if (currentKbps >= HD_BITRATE_KBPS && percentPacketLoss <= HD_LOSS_LIMIT) {
      listener.onCallProfile(CallProfile.HD, report)
    } else if (currentKbps >= SD_BITRATE_KBPS && percentPacketLoss <= SD_LOSS_LIMIT) {
      listener.onCallProfile(CallProfile.SD, report)
    } else if (currentKbps > MID_BITRATE_KBPS && percentPacketLoss <= SD_LOSS_LIMIT) {
      listener.onCallProfile(CallProfile.SD, report)
    } else if (currentKbps > LOW_BITRATE_KBPS && percentPacketLoss <= SD_LOSS_LIMIT) {
      listener.onCallProfile(CallProfile.SD, report)
    } else {
      listener.onCallProfile(CallProfile.AUDIO_PLUS, report)
    }
  }

  companion object {

    // Minimum kbps for the HD profile.
    private val HD_BITRATE_KBPS = 500

    private val SD_BITRATE_KBPS = 300

    private val MID_BITRATE_KBPS = 150

    private val LOW_BITRATE_KBPS = 75

    // Maximum packet loss ratio for the HD profile.
    private val HD_LOSS_LIMIT = 0.01

    // Maximum packet loss ratio for the SD profile.
    private val SD_LOSS_LIMIT = 0.05

    private val MAX_LOSS_LIMIT = 0.1

    /**
     * The poll starts at 5 s and moves to 10 s once the fast-interval counter passes 2.
     */
    private val SLOW_INTERVAL_MS = 1000L * 10
    private val FAST_INTERVAL_MS = 1000L * 5

    /**
     * Returns a ratio in the range 0–1, not a percent; 0 sent and 0 lost gives NaN.
     */
    fun getPacketLossRatio(statsDiff: StreamStats) =
        statsDiff.packetsLost.toFloat() / statsDiff.packetsSent.toFloat()

    /**
     * Takes timeStamp as elapsed milliseconds, e.g. 640000 bytes over 10000 ms gives 5000 kbit /
     * 10 s = 500 kbps.
     */
    fun getBitrateKbps(statsDiff: StreamStats): Long =
        (statsDiff.bytesSent * 8 / 1024 / (statsDiff.timeStamp / 1000)).toLong()
  }
}
