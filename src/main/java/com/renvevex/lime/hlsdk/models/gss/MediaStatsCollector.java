/*
 * Gathers OpenTok subscriber audio and video statistics, turns them into per-interval loss rates
 * and bitrates, and batches them into reports that HLClient's Galdr client sends as network
 * events. The stats listeners only overwrite the latest raw counters and the call id. The timer
 * task started by startReporting computes the deltas, appends one loss report and one bitrate
 * report, and flushes when a batch is full. stopReporting flushes whatever has been collected and
 * cancels the timer.
 */
package com.renvevex.lime.hlsdk.models.gss;

import com.opentok.android.SubscriberKit;
import com.renvevex.lime.hlsdk.client.HLClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MediaStatsCollector implements SubscriberKit.VideoStatsListener, SubscriberKit.AudioStatsListener {

    public static final int DEFAULT_BATCH_SIZE = 10;

    /**
     * The two lists grow in step, one entry each per timer tick, and are guarded by this object's
     * lock.
     */
    public List<Map<String, Object>> lossReports = new ArrayList<>();
    public List<Map<String, Object>> bitrateReports = new ArrayList<>();

    public StreamStats videoStats = new StreamStats();
    public StreamStats audioStats = new StreamStats();

    public Timer reportTimer;

    /**
     * 12 entries. With a tick at 5 s and then every 10 s, the first flush happens on tick 12, at
     * 115 s.
     */
    public static int batchSize = DEFAULT_BATCH_SIZE + 2;

    /**
     * Copies and clears both lists under the lock, so reports added after this call go into the
     * emptied lists. The call id sent is the one last stored with the video stats.
     */
    public final synchronized void sendReports() {
        // make a copy
        final List<Map<String, Object>> lossReportsClone = new ArrayList<>(lossReports);
        final List<Map<String, Object>> bitrateReportsClone = new ArrayList<>(bitrateReports);

        // clear outgoing reports
        lossReports.clear();
        bitrateReports.clear();
        HLClient.INSTANCE.getHlGaldrClient().sendNetworkEvent(lossReportsClone, bitrateReportsClone, videoStats.callId);
    }

    /**
     * Runs first after Timeouts.MEDIUM_DELAY_MS (5 s) and then every 10 s on a new Timer thread
     * each time it is called.
     */
    public void startReporting() {
        reportTimer = new Timer();
        reportTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 5 s delay + 10 s repeat

                //
                // collect delta stats from audio and video data
                //
                MediaStatsCollector.this.audioStats.computeDeltas();
                // Each call moves the current counters into the previous ones, so the deltas cover
                // the time since the last tick.
                MediaStatsCollector.this.videoStats.computeDeltas();

                // collect report data and add to queue
                // shared among loss and bitrate reports
                double ms = (videoStats.timestampSec * 1000);
                // Multiplying and then dividing by 1000 leaves the video timestamp in seconds.
                // Locale.ROOT keeps '.' as the decimal separator, so 1234.5678 becomes
                // "1234.567800".
                ms /= 1000;
                String msStringArray = String.format(Locale.ROOT, "%.6f", ms);

                Map<String, Object> bitrateReport = new HashMap<>();
                bitrateReport.put("audio", audioStats.bitrate);
                bitrateReport.put("timestamp", msStringArray);
                bitrateReport.put("video", MediaStatsCollector.this.videoStats.bitrate);
                bitrateReport.put("result", "N/A");
                // Both reports are added and the size is checked under the same lock that
                // sendReports uses.
                synchronized (MediaStatsCollector.this) {
                MediaStatsCollector.this.bitrateReports.add(bitrateReport);

                Map<String, Object> lossReport = new HashMap<>();
                lossReport.put("audio", audioStats.lossRate);
                lossReport.put("timestamp", msStringArray);
                lossReport.put("video", MediaStatsCollector.this.videoStats.lossRate);
                lossReport.put("result", "N/A");
                MediaStatsCollector.this.lossReports.add(lossReport);

                if (MediaStatsCollector.this.bitrateReports.size() >= batchSize) {
                    sendReports();
                }
                }

            }
        }, Timeouts.MEDIUM_DELAY_MS, Timeouts.MEDIUM_DELAY_MS * 2);
    }

    public void stopReporting() {
        // Flushes even when both lists are empty, and reportTimer is cancelled but not set to
        // null.
        sendReports();
        if (reportTimer != null) {
            reportTimer.cancel();
        }
    }

    @Override
    public void onAudioStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberAudioStats subscriberAudioStats) {
        audioStats.updateFromAudio(subscriberAudioStats);
        String callId = HLGssVideoManager.INSTANCE.getCallId();
        // Stores an empty string instead of null, so the call id sent is never null.
        audioStats.callId = callId != null ? callId : "";
    }

    @Override
    public void onVideoStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats subscriberVideoStats) {
        videoStats.updateFromVideo(subscriberVideoStats);
        String callId = HLGssVideoManager.INSTANCE.getCallId();
        videoStats.callId = callId != null ? callId : "";
    }

    /**
     * Holds the latest cumulative counters from one stream and the values from the previous tick
     * that computeDeltas measures against.
     */
    public static class StreamStats {
        public String  callId;
        public int     packetsLost;
        public int     packetsReceived;
        public int     bytesReceived;
        public double  timestampSec;

        public int     prevPacketsLost;
        public int     prevPacketsReceived;
        public int     prevBytesReceived;
        public double  prevTimestampSec;

        public double  lossRate;
        public int     bitrate;    // bits/sec

        public StreamStats() {
            callId = "";
        }

        public void updateFromVideo(SubscriberKit.SubscriberVideoStats videoStats) {
            packetsLost = (int) videoStats.videoPacketsLost;
            packetsReceived = (int) videoStats.videoPacketsReceived;
            bytesReceived = (int) videoStats.videoBytesReceived;
            // timeStamp is in milliseconds
            timestampSec = videoStats.timeStamp / 1000.0;
        }

        public void updateFromAudio(SubscriberKit.SubscriberAudioStats audioStats) {
            packetsLost = (int) audioStats.audioPacketsLost;
            packetsReceived = (int) audioStats.audioPacketsReceived;
            bytesReceived = (int) audioStats.audioBytesReceived;
            timestampSec = audioStats.timeStamp / 1000.0;
        }

        /**
         * Example: previous lost 10 and received 990, now lost 20 and received 1980, gives 1000
         * packets in the interval and a lossRate of 0.01. Example: 125000 more bytes over 10 s
         * gives a bitrate of 125000*8/10 = 100000 bits per second.
         */
        public void computeDeltas() {
            // On the first report there is no previous sample, so the loss rate is not computed
            if (prevPacketsReceived != 0) {
                // Packet stats
                long packetsSinceLastSample = (packetsLost - prevPacketsLost) + (packetsReceived - prevPacketsReceived);
                // If no packets arrived in the interval, the loss rate is set to 0 so it never
                // divides by zero.
                if (packetsSinceLastSample > 0) {
                    lossRate = ((double)(packetsLost - prevPacketsLost)/(double)packetsSinceLastSample);
                } else {
                    lossRate = 0;
                }
            }

            prevPacketsLost = packetsLost;
            prevPacketsReceived = packetsReceived;

            // bitrate is computed as (bits) / (sec)
            // On the first report there is no previous sample, so the bitrate is not computed
            if (prevTimestampSec != 0) {
                bitrate = (int)(((bytesReceived - prevBytesReceived) * 8) / (timestampSec - prevTimestampSec));
            }
            prevTimestampSec = timestampSec;
            prevBytesReceived = bytesReceived;
        }
    }
}
