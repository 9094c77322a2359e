/*
 * Feeds video frames to an OpenTok publisher from its own capture thread. In high-quality mode
 * each loop pass takes the next frame from a shared buffer ring, maps its image type to a pixel
 * format code, hands it over and releases it. Otherwise the pass sends a fixed black frame.
 * setSendPeriod caps the rate by the call profile, sets the loop period and, if a thread exists,
 * stops it and schedules a restart on the main thread one second later. Incoming call stats are
 * rebuilt with the current frame size and average frame rate and passed to an optional listener.
 */
package com.renvevex.lime.hlsdk.models.gss.av.publishing;

import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.torvator.camera.CallProfile;
import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.Publisher;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsListener;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport;
import com.renvevex.lime.hlsdk.models.renderer.BufferHandle;
import com.renvevex.lime.hlsdk.models.renderer.BufferHelper;
import com.renvevex.lime.hlsdk.models.renderer.BufferManager;
import com.renvevex.lime.hlsdk.models.renderer.BufferRing;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class VipTokVideoCapturer extends BaseVideoCapturer implements CallStatsListener {
    /**
     * Source of high-quality frames, set through setFrameRing or defaulted by init to the local
     * I420 ring.
     */
    public BufferRing frameRing;
    public int rotation = 0;
    /**
     * Only reported as the rate in getCaptureSettings; the loop's real pace comes from
     * framePeriodMillis.
     */
    public int sendFps = 15;
    /**
     * Frames counted over the last roughly ten-second window, not per second; updateStats divides
     * it by 10.
     */
    public int fps;
    public int frameCount;
    final public static long ACTIVE_FPS = 15;
    final public static long MIN_FPS = 1;
    final public static long INACTIVE_FPS = 2;
    public CallProfile callProfile;

    /**
     * Start at the maximum size; NV21 and I420 frames overwrite both with their own dimensions,
     * and these values feed getCaptureSettings and the stats text.
     */
    public int width = MAX_WIDTH;
    public int height = MAX_HEIGHT;

    /**
     * Time of the last successful ring read, passed back to getReadBuffer; -1 before the first
     * read and after a ring change.
     */
    public long lastReadNanos = -1;
    public long startTimeMillis;

    /**
     * The loop keeps running only while this still points at its own thread, so clearing or
     * replacing it ends an old loop even if capturing is true again.
     */
    public volatile Thread captureThread = null;
    public volatile boolean capturing = false;

    /**
     * Main-thread handler for the delayed restart; stopCapture clears every pending callback,
     * which cancels a scheduled restart.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /** Number of milliseconds to wait in between capturing frames */
    public long framePeriodMillis = 500;
    public float scaleFactor = 1.0f;

    public CallStatsReport stats;

    @Nullable
    public StatsListener statsListener = null;
    public int pendingFrames;
    public int bufferCount = 4;

    public boolean highQuality = false;
    /**
     * The loop reads this flag on every pass; the matching rate change restarts the thread only if
     * one exists.
     */
    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        if (highQuality) {
            setSendPeriod(ACTIVE_FPS);
        } else {
            setSendPeriod(INACTIVE_FPS);
        }
    }

    static {
        Matrix.setIdentityM(new float[16], 0);
    }

    final public static int MAX_WIDTH = 1280, MAX_HEIGHT = 720;
    /**
     * Built once at class load at the maximum size and sent by every low-quality pass.
     */
    final public static byte[] BLACK_YUV_FRAME = BufferHelper.INSTANCE.getYuvBlackByteArray(MAX_WIDTH, MAX_HEIGHT);

    @Override
    public void init() {
        Publisher.CameraCaptureResolution resolution = Publisher.CameraCaptureResolution.LOW;
        // A second init stops any running loop first; the ring is only defaulted when none was
        // set, so a ring set earlier is kept.
        if (captureThread != null)
            stopCapture();

        if (frameRing == null)
            setFrameRing(BufferManager.INSTANCE.getLocalI420Ring());
    }

    @Override
    public CaptureSettings getCaptureSettings() {
        CaptureSettings captSet = new CaptureSettings();
        captSet.fps = sendFps;
        captSet.width = width;
        captSet.height = height;
        captSet.format = 1;
        captSet.expectedDelay = 0;

        return captSet;
    }

    @Override
    public boolean isCaptureStarted() {
        return capturing;
    }

    @Override
    public synchronized int startCapture() {
        // A second start while running returns -1 and creates no new thread.
        if (capturing) {
            return -1;
        }

        // Starts the first ten-second window for the frame-rate count.
        startTimeMillis = SystemClock.elapsedRealtime();
        captureThread = new Thread(() -> {
            while (capturing && Thread.currentThread() == captureThread) {
                long frameStartTime = System.currentTimeMillis();
                if (highQuality) {
                    // May return null; then nothing is sent or counted this pass and the loop just
                    // sleeps.
                    @Nullable BufferHandle frame = frameRing.getReadBuffer(lastReadNanos);

                    if (frame != null) {
                        lastReadNanos = System.nanoTime();

                        try {
                            java.nio.ByteBuffer data = frame.getBuffer().getData();
                            // pixel format code handed to the capturer
                            final int format;
                            final int transform;
                            final boolean writerYFlip;
                            // BGRA, ARGB and ABGR go out unrotated and unflipped and leave width
                            // and height alone; NV21 takes the current rotation, while NV21 and
                            // I420 both set the flip flag and record the frame's size. Any other
                            // type gets format 0.
                            switch (frame.getBuffer().getImageType()) {
                                case BGRA:
                                    format = 7;
                                    transform = 0;
                                    writerYFlip = false;
                                    break;
                                case ARGB:
                                    format = 2;
                                    transform = 0;
                                    writerYFlip = false;
                                    break;
                                case ABGR:
                                    format = 10;
                                    transform = 0;
                                    writerYFlip = false;
                                    break;
                                case NV21:
                                    format = 1;
                                    transform = rotation;
                                    width = frame.getBuffer().getWidth();
                                    height = frame.getBuffer().getHeight();
                                    writerYFlip = true;
                                    break;
                                case I420:
                                    format = 3;
                                    transform = 0;
                                    width = frame.getBuffer().getWidth();
                                    height = frame.getBuffer().getHeight();
                                    writerYFlip = true;
                                    break;
                                default:
                                    format = 0;
                                    transform = 0;
                                    writerYFlip = false;
                                    break;
                            }

                            // A format 0 frame is not sent but is still released and counted
                            // below.
                            if (format > 0) {
                                provideBufferFrame(data, format, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), transform, writerYFlip, new byte[0]);
                            }
                        } finally {
                            // Runs even if sending throws, so the buffer always goes back to the
                            // ring.
                            frame.release();
                        }

                        frameCount++;
                        // After ten seconds at 15 fps about 150 frames are counted, so fps becomes
                        // 150 and updateStats reports 15.
                        if (SystemClock.elapsedRealtime() - startTimeMillis > 10000) {
                            startTimeMillis = SystemClock.elapsedRealtime();
                            fps = frameCount;
                            frameCount = 0;
                        }
                    }
                } else {
                    // Low-quality passes read nothing from the ring and do not touch the frame
                    // count; the black frame uses code 3, the same code the switch gives I420.
                    provideByteArrayFrame(BLACK_YUV_FRAME, 3, MAX_WIDTH, MAX_HEIGHT, rotation, false);
                }

                // With a 66 ms period and 20 ms of work the thread sleeps 46 ms; if the work takes
                // longer than the period it does not sleep at all.
                long sleepTime = framePeriodMillis - (System.currentTimeMillis() - frameStartTime);

                // Sleeping at the end of the loop ensures at least one frame sent before checking if thread needs to terminate.
                if (sleepTime > 0) {
                    try {
                        // stopCapture's interrupt ends this sleep early; the loop then rechecks
                        // its condition and exits because captureThread no longer points at it.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "VIPTokCapturerThread");
        // Set before start so the loop's first check passes; both happen under the same lock as
        // stopCapture.
        capturing = true;
        captureThread.start();
        return 0;
    }

    @Override
    public synchronized int stopCapture() {
        // Clearing the flag, cancelling pending restarts and dropping the thread reference each
        // end a loop on their own.
        capturing = false;
        handler.removeCallbacksAndMessages(null);
        if (captureThread != null) {
            captureThread.interrupt();
            captureThread = null;
        }

        return 0;
    }

    public final void setSendPeriod(long sendFps) {
        Timber.d("andrsdk-150>>> setSendPeriod: %s", sendFps);
        long fps = sendFps;
        // The request is capped by the profile's capturing rate, or by 15 with no profile; asking
        // for 15 under a profile of 10 gives 10.
        fps = Math.min(fps, callProfile == null ? ACTIVE_FPS : callProfile.getCapturingFPS());
        // A rate of zero stops a running thread and leaves the old period unchanged.
        if (fps == 0) {
            // then don't capture anything regardless of high/low quality mode
            if (captureThread != null)
                stopCapture();
        } else {
            // Integer division: 15 fps gives 66 ms and 2 fps gives 500 ms. With no thread, only
            // the period changes and applies at the next start.
            framePeriodMillis = 1000 / fps;
            if (captureThread != null) {
                // we need to start capturing again and stop old capture thread
                // so that new one will re-initialize with new quality
                stopCapture();
                // The restart runs one second later on the main thread; a stopCapture in between
                // cancels it, and a start in between makes it return -1.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCapture();
                    }
                }, 1000);
            }
        }
    }

    public void setRotation(int degree) {
        rotation = degree;
    }

    public void setFrameRing(BufferRing frameRing) {
        // Setting the same ring again keeps the read timestamp.
        if (this.frameRing != frameRing) {
            this.frameRing = frameRing;
            lastReadNanos = -1;
        }
    }

    @Override
    public void onCallProfile(@NonNull CallProfile profile, @NonNull CallStatsReport report) {
        updateStats(report);
    }

    /**
     * fps holds frames per ten-second window, so integer division by 10 gives the per-second
     * average; 147 frames show as 14.
     */
    public final void updateStats(CallStatsReport report) {
        stats =
                new CallStatsReport("Publisher",
                        String.format("%s x %s", width, height),
                        String.valueOf(fps / 10),
                        report.getTotalPacketLoss(),
                        report.getRecentPacketLoss(),
                        report.getRecentVideoKbps());

        notifyStatsListener();
    }

    public final void notifyStatsListener() {
        // With no listener the report is only stored; a listener added later first sees the next
        // update.
        if (statsListener != null)
            statsListener.onStats(stats);
    }

    public void setStatsListener(@Nullable StatsListener statsListener) {
        this.statsListener = statsListener;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public interface StatsListener {
        void onStats(CallStatsReport report);
    }
}
