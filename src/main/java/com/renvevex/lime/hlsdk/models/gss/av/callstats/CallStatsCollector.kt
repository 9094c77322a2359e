/*
 * Collects OpenTok publisher audio and video stats from callbacks, plus subscriber stats pushed in
 * by stream id, and keeps only the newest of each. A thread started at construction snapshots
 * those values once a second into rolling histories of up to 30 entries. The get*StatsDiff methods
 * compare the newest snapshot with one some ticks earlier, giving windowed counts to
 * CallQualityAnalyzer and estimateTotalBandwidth. Each video callback also forwards the first
 * stream's raw counters to the analyzer. Each history is guarded by synchronizing on that
 * collection itself, and stopCollecting ends the loop after its current sleep with no way to
 * restart it.
 */
package com.renvevex.lime.hlsdk.models.gss.av.callstats

import com.opentok.android.PublisherKit
import com.opentok.android.SubscriberKit
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import timber.log.Timber

class CallStatsCollector internal constructor() :
    PublisherKit.VideoStatsListener, PublisherKit.AudioStatsListener {

  /**
   * When null, video callbacks skip recordStats and start/stopAnalyzer do nothing.
   */
  var analyzer: CallQualityAnalyzer? = null
  /**
   * Each entry is the list of per-stream stats seen at one tick; an empty list means no callback
   * had arrived yet.
   */
  private val videoHistory = mutableListOf<List<StreamStats>>()
  private val audioHistory = mutableListOf<List<StreamStats>>()
  /**
   * Keyed by stream id; a stream's list grows only while its id is present in the matching latest
   * map.
   */
  private val subscriberVideoHistory = mutableMapOf<String, MutableList<StreamStats>>()
  private val subscriberAudioHistory = mutableMapOf<String, MutableList<StreamStats>>()
  private var latestVideoStats = listOf<StreamStats>()
  private var latestAudioStats = listOf<StreamStats>()
  /**
   * A concurrent map, so putSubscriber* can write from other threads while the loop iterates it
   * without a ConcurrentModificationException.
   */
  var latestSubscriberVideoStats: MutableMap<String, StreamStats> = ConcurrentHashMap()
  var latestSubscriberAudioStats: MutableMap<String, StreamStats> = ConcurrentHashMap()

  @Volatile
  private var collecting = true

  init {
    thread {
      runCollectionLoop()
    }
  }

  /**
   * Sums audio and video kbps over the last 5 ticks for each active participant and returns the
   * smallest sum, e.g. local 800 and remote 450 gives 450; -1 when no participant has both values.
   */
  fun estimateTotalBandwidth(): Long {
    val bandwidthEstimates: MutableList<Long> = mutableListOf()
    val hlGssVideoManager = HLGssVideoManager
    if (isActiveParticipant(hlGssVideoManager.localParticipant)) {
      val localDiffVideo = getVideoStatsDiff(5)
      val localDiffAudio = getAudioStatsDiff(5)
      val videoBitrate = if (localDiffVideo != null) CallQualityAnalyzer.getBitrateKbps(localDiffVideo) else null
      val audioBitrate = if (localDiffAudio != null) CallQualityAnalyzer.getBitrateKbps(localDiffAudio) else null
      // A participant missing either the audio or the video diff adds no estimate.
      if (audioBitrate != null && videoBitrate != null) {
        bandwidthEstimates.add(audioBitrate + videoBitrate)
      }
    }

    for (p in hlGssVideoManager.remoteParticipants) {
      if (isActiveParticipant(p)) {
        val remoteDiffVideo = getSubscriberVideoStatsDiff(5, p.openTokStreamId)
        val remoteDiffAudio = getSubscriberAudioStatsDiff(5, p.openTokStreamId)
        val videoBitrate = if (remoteDiffVideo != null) CallQualityAnalyzer.getBitrateKbps(remoteDiffVideo) else null
        val audioBitrate = if (remoteDiffAudio != null) CallQualityAnalyzer.getBitrateKbps(remoteDiffAudio) else null
        if (audioBitrate != null && videoBitrate != null) {
          bandwidthEstimates.add(audioBitrate + videoBitrate)
        }
      }
    }
    if (bandwidthEstimates.size > 0) {
      bandwidthEstimates.sort()
      Timber.d("total bandwidth numbers %s", bandwidthEstimates)
      return bandwidthEstimates[0]
    }
    return -1
  }

  fun stopCollecting() {
    collecting = false
  }

  fun startAnalyzer() {
    if (analyzer != null) {
      analyzer!!.start()
    }
  }

  /**
   * One tick per HISTORY_INTERVAL; if no new callback arrived, the same latest list is appended
   * again, so diffs across those ticks read zero.
   */
  private fun runCollectionLoop() {
    while (collecting) {
      synchronized(videoHistory) {
      videoHistory.add(latestVideoStats)
      // Dropping from the front keeps the newest 30 ticks, about 30 seconds.
      while (videoHistory.size > MAX_VIDEO_HISTORY) {
        videoHistory.removeAt(0)
      }
      }
      synchronized(audioHistory) {
      audioHistory.add(latestAudioStats)
      while (audioHistory.size > MAX_AUDIO_HISTORY) {
        audioHistory.removeAt(0)
      }
      }
      synchronized(subscriberVideoHistory) {
      for ((streamId, value) in latestSubscriberVideoStats) {
        if (subscriberVideoHistory.containsKey(streamId)) {
          subscriberVideoHistory[streamId]?.add(value)
          while (subscriberVideoHistory[streamId]?.size ?: 0 > MAX_VIDEO_HISTORY) {
            subscriberVideoHistory[streamId]?.removeAt(0)
          }
        } else {
          // The first sighting of a stream id starts its history with a single entry.
          subscriberVideoHistory[streamId] = mutableListOf(value)
        }
      }
      }
      synchronized(subscriberAudioHistory) {
      for ((streamId, value) in latestSubscriberAudioStats) {
        if (subscriberAudioHistory.containsKey(streamId)) {
          subscriberAudioHistory[streamId]?.add(value)
          while (subscriberAudioHistory[streamId]?.size ?: 0 > MAX_AUDIO_HISTORY) {
            subscriberAudioHistory[streamId]?.removeAt(0)
          }
        } else {
          subscriberAudioHistory[streamId] = mutableListOf(value)
        }
      }
      }
      Thread.sleep(HISTORY_INTERVAL)
    }
  }

  fun stopAnalyzer() {
    if (analyzer != null) {
      analyzer!!.stop()
    }
  }

  /**
   * The list reference is swapped whole, so the loop reads either the old or the new list, never a
   * half-built one.
   */
  override fun onAudioStats(publisherKit: PublisherKit?, publisherAudioStats: Array<PublisherKit.PublisherAudioStats>?) {
    if (null != publisherAudioStats) {
      latestAudioStats = publisherAudioStats.map { stats: PublisherKit.PublisherAudioStats ->
        StreamStats.PublisherStatsConverter.convert(stats)
      }
    }
  }

  override fun onVideoStats(publisherKit: PublisherKit?, publisherVideoStats: Array<PublisherKit.PublisherVideoStats>?) {
    if (null != publisherVideoStats) {
      latestVideoStats = publisherVideoStats.map { stats: PublisherKit.PublisherVideoStats ->
        StreamStats.PublisherStatsConverter.convert(stats)
      }
    }
    // Only the first stream's unconverted cumulative counters reach the analyzer.
    if (null != publisherVideoStats && null != publisherVideoStats[0]) {
      val stats = publisherVideoStats[0]
      analyzer?.recordStats(
          StreamStats(
              stats.timeStamp,
              stats.videoBytesSent,
              stats.videoPacketsLost,
              stats.videoPacketsSent))
    }
  }

  /**
   * Diffs the first stream of the newest snapshot against the snapshot timeInterval entries
   * earlier, e.g. size 30 with timeInterval 5 compares index 29 with index 24. Returns null if
   * either snapshot is empty or the history has timeInterval or fewer entries.
   */
  fun getVideoStatsDiff(timeInterval: Int): StreamStats? {
    return synchronized(videoHistory) {
    Timber.d("andrsdk-150 timeInterval: %s list size: %s", timeInterval, videoHistory.size)
    if (videoHistory.last().isEmpty()) {
      return null
    }
    return if (videoHistory.size - timeInterval >= 1) {
      if (videoHistory[videoHistory.size - timeInterval - 1].isNotEmpty()) {
        return StreamStats.PublisherStatsConverter.diff(
            videoHistory.last()[0], videoHistory[videoHistory.size - timeInterval - 1][0])
      } else null
    } else {
      if (videoHistory[0].isNotEmpty()) {
        StreamStats.PublisherStatsConverter.diff(videoHistory.last()[0], videoHistory[0][0])
      }
      return null
    }
    }
  }

  /**
   * Works like getVideoStatsDiff, but over the audio history.
   */
  fun getAudioStatsDiff(timeInterval: Int): StreamStats? {
    return synchronized(audioHistory) {
    Timber.d("andrsdk-150 timeInterval: %s list size: %s", timeInterval, audioHistory.size)
    if (audioHistory.last().isEmpty()) {
      return null
    }
    return if (audioHistory.size - timeInterval >= 1) {
      if (audioHistory[audioHistory.size - timeInterval - 1].isNotEmpty()) {
        return StreamStats.PublisherStatsConverter.diff(
            audioHistory.last()[0], audioHistory[audioHistory.size - timeInterval - 1][0])
      } else null
    } else {
      if (audioHistory[0].isNotEmpty()) {
        StreamStats.PublisherStatsConverter.diff(audioHistory.last()[0], audioHistory[0][0])
      }
      return null
    }
    }
  }

  /**
   * Returns null for an unknown or empty stream. With too little history it diffs the newest entry
   * against the oldest, e.g. 3 entries with timeInterval 5 spans 2 ticks.
   */
  fun getSubscriberVideoStatsDiff(timeInterval: Int, streamId: String): StreamStats? {
    return synchronized(subscriberVideoHistory) { subscriberVideoHistory[streamId]?.takeIf { it.isNotEmpty() }?.run {
      if (this.size - timeInterval >= 1) {
        return StreamStats.PublisherStatsConverter.diff(this.last(), this[this.size - timeInterval - 1])
      }
      return StreamStats.PublisherStatsConverter.diff(this.last(), this.first())
    } }
  }

  /**
   * Works like getSubscriberVideoStatsDiff, but over the audio history.
   */
  fun getSubscriberAudioStatsDiff(timeInterval: Int, streamId: String): StreamStats? {
    return synchronized(subscriberAudioHistory) { subscriberAudioHistory[streamId]?.takeIf { it.isNotEmpty() }?.run {
      if (this.size - timeInterval >= 1) {
        return StreamStats.PublisherStatsConverter.diff(this.last(), this[this.size - timeInterval - 1])
      }
      return StreamStats.PublisherStatsConverter.diff(this.last(), this.first())
    } }
  }

  /**
   * Appends without trimming; the next loop tick trims. The extra entry counts as a tick in the
   * diff index arithmetic.
   */
  fun addVideoSnapshot(openTokRawPublisherStats: List<StreamStats>) {
    synchronized(videoHistory) { videoHistory.add(openTokRawPublisherStats) }
  }

  /**
   * Overwrites the stream's latest value; a null stats argument is ignored.
   */
  fun putSubscriberVideoStats(streamId: String, stats: SubscriberKit.SubscriberVideoStats?) {
    if (stats != null) {
      latestSubscriberVideoStats[streamId] = StreamStats.PublisherStatsConverter.convert(stats)
    }
  }

  fun putSubscriberAudioStats(streamId: String, stats: SubscriberKit.SubscriberAudioStats?) {
    if (stats != null) {
      latestSubscriberAudioStats[streamId] = StreamStats.PublisherStatsConverter.convert(stats)
    }
  }

  /**
   * Clears only the latest values, so the loop stops extending this stream's history while the
   * existing entries still answer diff queries.
   */
  fun removeSubscriber(streamId: String) {
    latestSubscriberVideoStats.remove(streamId)
    latestSubscriberAudioStats.remove(streamId)
  }

  /**
   * A participant counts only with the camera on and only if it is not the observer.
   */
  private fun isActiveParticipant(p: StateParticipant): Boolean {
    val hlGssVideoManager = HLGssVideoManager
    return hlGssVideoManager.isStateParticipantCameraOn(p) && p.participantId != hlGssVideoManager.observerId
  }

  companion object {
    private const val MAX_VIDEO_HISTORY = 30
    private const val MAX_AUDIO_HISTORY = 30
    private const val HISTORY_INTERVAL = 1000L
  }
}
