/*
 * Receives decoded video frames for one stream and either draws them on its own OpenGL surface
 * view (local render) or writes them into a shared ring buffer keyed by the stream id.
 * setupRenderer, run from the constructor through setLocalRender, picks the path, and onFrame
 * follows the same flag for every frame. onFrame also counts frames over a window of just over ten
 * seconds. publishStats then combines that rate with the audio and video samples that the stats
 * callbacks store under the stream id, and posts the report to LiveData on the main thread.
 * Participant state sets the mirroring and hides the surface when the camera is off.
 */
package com.renvevex.lime.hlsdk.models.gss.av;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.SubscriberKit;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallQualityAnalyzer;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsCollector;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.StreamStats;
import com.renvevex.lime.hlsdk.models.renderer.BufferManager;

import timber.log.Timber;

public class VIPTokRenderer extends BaseVideoRenderer implements SubscriberKit.VideoStatsListener, SubscriberKit.AudioStatsListener {
    /**
     * Used both as the whole-second threshold in onFrame and as the window argument to the
     * stats-diff lookups in publishStats, so changing it moves both.
     */
    public static final int STATS_WINDOW = 10;

    @Nullable
    public SurfaceRenderer renderer;
    public String streamId;
    @Nullable
    public RendererSurface surfaceView;
    public boolean localRender;
    public MutableLiveData<CallStatsReport> statsLiveData;
    public CallStatsCollector statsStore;
    public CallStatsReport currentStats;
    /**
     * Zero means no window is open; the next frame stamps it from elapsedRealtime, and it goes
     * back to zero when a window closes.
     */
    public long statsStartTime = 0;
    public double lossRate = 0;
    public int frameCount = 0;
    /**
     * Reported as is until the first window closes; after that it holds the rate of the latest
     * window.
     */
    public double fps = 11;
    public Handler mainHandler;
    public StateParticipant participant;
    public Frame lastFrame;

    /**
     * setLocalRender runs while participant is still null, so a local renderer always starts by
     * adopting the local participant.
     */
    public VIPTokRenderer(String streamId, CallStatsCollector statsStore, boolean localRender) {
        statsLiveData = new MutableLiveData<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.streamId = streamId;
        setLocalRender(localRender);
        this.statsStore = statsStore;
    }

    /**
     * Rebuilds the path on each call: local creates a fresh surface and renderer, replacing
     * earlier ones; remote calls addRemoteBuffer for streamId again.
     */
    public void setLocalRender(boolean localRender) {
        this.localRender = localRender;
        setupRenderer();
    }

    @Nullable
    public SurfaceRenderer getRenderer() {
        return renderer;
    }

    public CallStatsReport getCurrentStats() {
        return currentStats;
    }

    public double getFps() {
        return fps;
    }

    public String getStreamId() {
        return streamId;
    }


    public boolean isLocalRender() {
        return localRender;
    }

    @Override
    public View getView() {
        // Null for remote rendering, where frames go to the buffer, and after clearSurface.
        if (surfaceView != null) {
            return surfaceView;
        } else {
            return null;
        }
    }

    /**
     * Drops only the view reference; the renderer stays, so onFrame still hands it frames but
     * skips requestRender.
     */
    public void clearSurface() {
        surfaceView = null;
    }

    public final void setupRenderer() {
        if (this.localRender) {
            surfaceView = new RendererSurface(HLGssVideoManager.INSTANCE.getContext());
            surfaceView.setId(View.generateViewId());
            // GLSurfaceView needs the GLES version set before setRenderer, and the render mode
            // only after it.
            surfaceView.setEGLContextClientVersion(2);
            renderer = new SurfaceRenderer();
            surfaceView.setRenderer(renderer);
            // In this mode nothing draws until requestRender is called, which onFrame and
            // applyParticipant do.
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            if (participant != null) {
                applyParticipant(renderer, participant);
            } else {
                setParticipant(HLGssVideoManager.INSTANCE.getLocalParticipant());
            }
        } else {
            // onFrame writes remote frames into this buffer through writeI420ToRing.
            BufferManager.INSTANCE.addRemoteBuffer(streamId);
        }
    }

    @Override
    public void onAudioStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberAudioStats stats) {
        // Null samples are ignored; the samples stored under streamId are what publishStats diffs
        // over the window.
        if (stats != null) {
            statsStore.putSubscriberAudioStats(streamId, stats);
        }
    }

    @Override
    public void onVideoStats(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats stats) {
        if (stats != null) {
            statsStore.putSubscriberVideoStats(streamId, stats);
        }
    }


    @Override
    public void onVideoPropertiesChanged(boolean b) {

    }


    @Override
    public void setStyle(String s, String s1) {

    }

    @Override
    public void onFrame(Frame frame) {
        // Example: the first frame at 1000 ms opens a window; a frame at 12500 ms gives 11 whole
        // seconds, more than 10, and with 345 frames fps = 345 / 11.5 = 30.0.
        if (statsStartTime == 0) {
            statsStartTime = SystemClock.elapsedRealtime();
        }
        frameCount++;
        long elapsedMillis = SystemClock.elapsedRealtime() - statsStartTime;
        long secondsElapsed = elapsedMillis / 1000;
        // Whole seconds must exceed 10, so the window lasts at least 11 s. fps divides by the
        // actual elapsed time of the window.
        if (secondsElapsed > STATS_WINDOW /*10 secs*/) {
            Timber.d("andrsdk-416 frame for stream: %s : %s x %s", getStreamId(),
                    frame.getWidth(), frame.getHeight());
            fps = frameCount / (elapsedMillis / 1000.0);
            // The next frame opens a new window, so the frame that closed this one counts only
            // here.
            statsStartTime = 0;
            frameCount = 0;
            publishStats();
        }
        lastFrame = frame;
        // The size is reported for every frame, including frames not drawn because the camera is
        // off.
        HLGssVideoManager.INSTANCE.onVideoFrameSize(getStreamId(), frame.getWidth(), frame.getHeight());
        if (localRender) {
            // With no participant, frames are drawn; a participant with the camera off has its
            // frames dropped.
            if (participant == null || participant.isCameraOn()) {
                if (renderer != null) {
                    renderer.renderFrame(frame);
                    if (surfaceView != null) {
                        surfaceView.requestRender();
                    }
                }
            }
        } else {
            BufferManager.INSTANCE.writeI420ToRing(streamId, frame);
        }
    }

    @Override
    public void onPause() {
        // Forwards the lifecycle to GLSurfaceView; a remote renderer has no view, so this does
        // nothing.
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    /**
     * Runs on whatever thread calls onFrame; only the LiveData update is posted to the main
     * thread, because setValue must run there.
     */
    public final void publishStats() {
        // onFrame sets lastFrame after this call, so the size is that of the frame before the one
        // closing the window, or 0 x 0 if there is none yet.
        String resolution = String.format("%s x %s",
                lastFrame != null ? lastFrame.getWidth() : 0, lastFrame != null ? lastFrame.getHeight() : 0);
        String totalPacketLoss = "";
        StreamStats videoStats = statsStore.getLatestSubscriberVideoStats().get(streamId);
        if (videoStats != null) {
            totalPacketLoss = String.format("%s / %s%%", videoStats.getPacketsLost(), (float) videoStats.getPacketsLost() / videoStats.getPacketsSent() * 100f);
        }
        StreamStats videoStatsDiff = statsStore.getSubscriberVideoStatsDiff(STATS_WINDOW, streamId);
        StreamStats audioStatsDiff = statsStore.getSubscriberAudioStatsDiff(STATS_WINDOW, streamId);
        // If either diff is missing, no report is built, and currentStats and the LiveData keep
        // the previous one.
        if (videoStatsDiff == null || audioStatsDiff == null) {
            Timber.w("null stats");
            return;
        }
        // A NaN ratio shows as 0; any other ratio is scaled to percent, so 0.025 gives 2.5%.
        String recentPacketLoss = String.format("%s / %s%%", videoStatsDiff.getPacketsLost(), 100f * (Float.isNaN(CallQualityAnalyzer.Companion.getPacketLossRatio(videoStatsDiff)) ? 0 : CallQualityAnalyzer.Companion.getPacketLossRatio(videoStatsDiff)));
        long videoKbps = CallQualityAnalyzer.Companion.getBitrateKbps(videoStatsDiff);
        long audioKbps = CallQualityAnalyzer.Companion.getBitrateKbps(audioStatsDiff);
        Timber.d(">>>>andrsdk-204 videoKbps: %s, audioKbps: %s", videoKbps, audioKbps);
        // The bitrate field is video plus audio, so 900 and 40 kbps give 940.
        CallStatsReport report = new CallStatsReport("Subscriber: " + getStreamId(), resolution, String.valueOf(fps), totalPacketLoss, recentPacketLoss, String.valueOf(videoKbps + audioKbps));
        currentStats = report;
        Timber.d("andrsdk-163 stats\nid: %s\nresolution: %s\nfps: %s\ntotalPacketLoss: %s\nrecentPacketLoss: %s\nvideo kbps: %s", streamId, resolution, fps, totalPacketLoss, recentPacketLoss, String.valueOf(videoKbps + audioKbps));
        mainHandler.post(() -> statsLiveData.setValue(report));
    }

    /**
     * For remote rendering only the field changes, and onFrame reads it only on the local path.
     */
    public void setParticipant(StateParticipant newParticipant) {
        participant = newParticipant;
        if (renderer != null) {
            applyParticipant(renderer, participant);
        }
    }

    /**
     * p must be non-null, because equals is called on it. The local participant always gets Y
     * mirrored and X not; others use their own Y flag and the inverse of their X flag.
     */
    public final void applyParticipant(@NonNull SurfaceRenderer r, StateParticipant p) {
        if (p.equals(HLGssVideoManager.INSTANCE.getLocalParticipant())) {
            r.setMirrorY(true);
            r.setMirrorX(false);
        } else {
            r.setMirrorY(p.isMirrorY());
            r.setMirrorX(!p.isMirrorX());
        }
        r.setCameraOn(p.isCameraOn());
        if (surfaceView != null) {
            // The renderer already has the camera-off flag, so one more draw is requested before
            // the view is hidden.
            if (!p.isCameraOn()) {
                surfaceView.requestRender();
                surfaceView.setVisibility(View.INVISIBLE);
            } else {
                surfaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    public LiveData<CallStatsReport> getStatsLiveData() {
        return statsLiveData;
    }

    /**
     * An inner class, so it can read the outer renderer field when its visibility changes.
     */
    public class RendererSurface extends GLSurfaceView {


        public RendererSurface(Context context) {
            super(context);
        }

        @Override
        public void onVisibilityChanged(@NonNull View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (visibility == View.VISIBLE) { // On visible of GL Surface view.
                // Becoming visible while the renderer is not visible sets the view back to
                // invisible; that second change is not VISIBLE, so it does not loop.
                if(renderer != null && !renderer.visible){
                    this.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
