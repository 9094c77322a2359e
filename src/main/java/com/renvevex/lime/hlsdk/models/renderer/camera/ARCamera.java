/*
 * Wraps an ARCore session on the back camera as a video source and feeds its frames into a shared
 * buffer ring. A Timer runs VideoCaptureTask on the camera handler's thread at the target frame
 * rate, and each run waits for it to finish. Each run updates the session, writes the CPU image
 * with its pose and projection metadata through BufferManager, and reports tracking changes and
 * updated anchors to the delegate. The session, EGL context and camera texture are created and
 * destroyed on that thread, while results for the camera callback are posted to callbackHandler.
 * setup must run before openCamera, because it stores the Context and creates the capture task
 * that the timer runs.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera;

import android.content.Context;
import android.media.Image;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ar.core.Anchor;
import com.google.ar.core.ArCoreApk;
import com.google.ar.core.Camera;
import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingFailureReason;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.torvator.camera.BaseHLCamera;
import com.torvator.camera.CallProfile;
import com.torvator.camera.FrozenState;
import com.torvator.camera.HLCameraCallback;
import com.torvator.camera.HLCameraSetup;
import com.torvator.camera.yearclass.YearClass;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.misc.PictureManager;
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.BufferManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Reports one camera when setup found ARCore usable and zero otherwise. Flashlight, zoom and
 * configuration changes are no-ops.
 */
public class ARCamera extends BaseHLCamera {
    public static final String AR_CAMERA_NAME = "AR Camera";
    /**
     * Fallback capture rate when there is no call profile or its capturing FPS is zero or
     * negative.
     */
    public static final int DEFAULT_TARGET_VIDEO_FPS = 15;
    /**
     * With the default width this gives a target of 1280 * 720 = 921600 pixels, which
     * chooseCameraConfig uses when there is no call profile.
     */
    public static final int DEFAULT_TARGET_VIDEO_HEIGHT = 720;
    public static final int DEFAULT_TARGET_VIDEO_WIDTH = 1280;
    /**
     * Only configs facing this way are considered in the first pass of chooseCameraConfig.
     */
    public static final CameraConfig.FacingDirection facingDirection = CameraConfig.FacingDirection.BACK;
    public Context context;
    @Nullable
    public CallProfile callProfile;
    public ARCameraDelegate delegate;
    /**
     * Rotation index as passed to setCurrentRotation. Its parity decides whether image width and
     * height are swapped, and the values 1 and 3 select the flips in writeVideoFrame.
     */
    public int deviceRotation;
    public EGLContext eglContext;
    public EGLDisplay eglDisplay;
    public EGLSurface eglSurface;
    /**
     * Set only by writeVideoFrame, and only while the camera is tracking. It is cleared on
     * release. freeze, takeHighResPicture and createAnchor read it.
     */
    public Frame currentFrame;
    /**
     * Non-null exactly while capture is scheduled; isCameraOpen reports this.
     */
    public Timer captureTimer;
    /**
     * Written on the camera thread by chooseCameraConfig and writeVideoFrame. Marked volatile so
     * other threads reading the video size see the latest values.
     */
    public volatile int imageHeight;
    public volatile int imageWidth;
    public Session arSession;
    public FrozenState frozenState = FrozenState.NOT_FROZEN;
    public HLCameraCallback callback;
    public Handler cameraHandler;
    public Handler callbackHandler;
    /**
     * -1 means no texture exists; releaseEglResources deletes the texture and resets the field to
     * -1.
     */
    public int cameraTextureName = -1;
    public boolean supported;
    public VideoCaptureTask videoCaptureTask;
    public boolean arCoreReady;
    /**
     * Set on the calling thread before the queued pause or resume runs, so it reflects the
     * requested state rather than the session's actual state.
     */
    public boolean resumed;
    /**
     * The last state sent to the delegate; updateTrackingState reports only changes from it.
     */
    public TrackingState trackingState = TrackingState.STOPPED;
    public ARMetaData metaData = new ARMetaData();

    /**
     * No session is created here; setup does that. The profile from YearClass is used until
     * openCamera supplies the setup's profile.
     */
    public ARCamera(HLCameraCallback callback, Handler cameraHandler, Handler callbackHandler, boolean arCoreReady) {
        this.callback = callback;
        this.cameraHandler = cameraHandler;
        this.callbackHandler = callbackHandler;
        this.callProfile = YearClass.get();
        this.arCoreReady = arCoreReady;
    }

    /**
     * Returns null unless a session and a stored frame exist and that frame's camera is tracking.
     * Because currentFrame is stored only while tracking, the check normally passes until the
     * frame is cleared.
     */
    public Anchor createAnchor(Pose pose) {
        if (pose == null || this.arSession == null || this.currentFrame == null) {
            return null;
        }
        if (this.currentFrame.getCamera().getTrackingState() == TrackingState.TRACKING) {
            return this.arSession.createAnchor(pose);
        }
        return null;
    }

    /**
     * Null tasks are dropped, and nothing happens without a handler. A dead looper thread is only
     * logged with a stack dump; the task is still posted.
     */
    public void executeAsyncTask(Runnable task) {
        if (task == null) {
            return;
        }
        if (this.cameraHandler != null) {
            if (!this.cameraHandler.getLooper().getThread().isAlive()) {
                Timber.d("andr-1784 DEAD THREAD", new Object[0]);
                Thread.dumpStack();
            }
            this.cameraHandler.post(task);
        }
    }

    /**
     * Blocks the caller for at most timeout milliseconds while the task runs on the camera thread.
     * It must not be called from that thread: the posted task cannot start until the caller
     * returns, so the wait would always run out.
     */
    public void executeSyncTask(final Runnable task, final long timeout) {
        if (task == null) {
            return;
        }
        if (this.cameraHandler != null) {
            final Semaphore semaphore = new Semaphore(0);
            this.cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    semaphore.release();
                }
            });
            try {
                // The tryAcquire result isn't checked, so the caller carries on the same way after
                // completion or after a timeout, and a late task still runs afterwards.
                semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Timber.w(ex, "Cannot complete a task", new Object[0]);
            }
        }
    }

    @Override
    public void freeze() {
        // Waits up to 2000 ms. On success the callback thread receives FROZEN and the encoded
        // image with its orientation in degrees. On failure FREEZING is undone and the current
        // state is reported.
        executeSyncTask(new Runnable() {
            @Override
            public void run() {
                // While the state is not NOT_FROZEN, VideoCaptureTask skips session updates, so
                // currentFrame stays the frame being captured.
                ARCamera.this.setFrozenState(FrozenState.FREEZING);
                Image image = null;
                try {
                    try {
                        Frame frame = ARCamera.this.currentFrame;
                        if (frame == null) {
                            throw new NullPointerException("No current frame");
                        }
                        // Throws if the frame's CPU image is no longer available; the catch below
                        // then reports the failure.
                        image = frame.acquireCameraImage();
                        final byte[] byteArray = PictureManager.getInstance().imageToByteArray(image);
                        ARCamera.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FrozenState state = FrozenState.FROZEN;
                                ARCamera.this.setFrozenState(state);
                                ARCamera.this.callback.onCameraFreezeStateChanged(state);
                                ARCamera.this.callback.onFrozenImageCaptured(byteArray, ARCamera.this.getOrientationDegrees(ARCamera.this.deviceRotation), true);
                            }
                        });
                        if (image != null) {
                            image.close();
                        }
                    } catch (Exception ex) {
                        Timber.e(ex, "Cannot generate a freeze image", new Object[0]);
                        ARCamera.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The state is reset only if it is still FREEZING, so a state set
                                // elsewhere in the meantime is kept and reported as it is.
                                if (ARCamera.this.frozenState == FrozenState.FREEZING) {
                                    ARCamera.this.setFrozenState(FrozenState.NOT_FROZEN);
                                }
                                ARCamera.this.callback.onCameraFreezeStateChanged(ARCamera.this.frozenState);
                            }
                        });
                        if (image != null) {
                            image.close();
                        }
                    }
                } catch (Throwable th) {
                    if (image != null) {
                        image.close();
                    }
                    throw th;
                }
            }
        }, 2000L);
    }

    /**
     * Returns an empty list without a session; otherwise it returns planes in every tracking
     * state, not just tracked ones.
     */
    public Collection<Plane> getAllPlanes() {
        if (this.arSession == null) {
            return new ArrayList(0);
        }
        return this.arSession.getAllTrackables(Plane.class);
    }

    public Frame getCurrentFrame() {
        return this.currentFrame;
    }

    public ARMetaData getCurrentMetaData() {
        return this.metaData;
    }

    public ARCameraDelegate getDelegate() {
        return this.delegate;
    }

    public int getDeviceRotation() {
        return this.deviceRotation;
    }

    @Override
    public FrozenState getFrozenState() {
        return this.frozenState;
    }

    /**
     * Zoom isn't supported, so the maximum and current ratios are both fixed at 100.
     */
    @Override
    public int getMaxZoomRatio() {
        return 100;
    }

    @Override
    public String getName() {
        return AR_CAMERA_NAME;
    }

    @Override
    public int getNumberOfCameras() {
        return this.supported ? 1 : 0;
    }

    @Override
    public int getOffIcon() {
        return ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_camera_back_off);
    }

    @Override
    public int getOnIcon() {
        return ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_camera_back_on);
    }

    /**
     * Fixed id passed to onCameraOpened and onCameraOpenError.
     */
    @Override
    public int getOpenCameraId() {
        return 101;
    }

    public int getVideoHeight() {
        // Even rotations (0 or 2) swap the axes. For example, a 1280x720 image gives a video
        // height of 1280 at rotation 0 and 720 at rotation 1.
        return this.deviceRotation % 2 == 0 ? this.imageWidth : this.imageHeight;
    }

    public int getVideoWidth() {
        // Mirror of getVideoHeight. The same 1280x720 image gives a width of 720 at rotation 0 and
        // 1280 at rotation 1.
        return this.deviceRotation % 2 == 0 ? this.imageHeight : this.imageWidth;
    }

    @Override
    public int getZoomRatio() {
        return 100;
    }

    @Override
    public boolean isCameraAppropriate() {
        return this.arCoreReady;
    }

    @Override
    public boolean isCameraOpen() {
        // Tied to the capture timer, so lockCurrentFrame also makes the camera report as closed.
        return this.captureTimer != null;
    }

    @Override
    public boolean isFlashLightOn() {
        return false;
    }

    @Override
    public boolean isFlashlightAvailable() {
        return false;
    }

    public boolean isSupported() {
        return this.supported;
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    /**
     * Stopping the timer stops session updates, so currentFrame stays fixed until
     * unlockCurrentFrame restarts capture.
     */
    public void lockCurrentFrame() {
        stopCaptureTimer();
    }

    @Override
    public void onConfigurationChanged() {
    }

    /**
     * Both steps are queued on the same handler, so the session pauses before its EGL context and
     * texture are destroyed. pauseSession also posts onCameraReleased.
     */
    public void onPause() {
        pauseSession();
        executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                ARCamera.this.releaseEglResources();
            }
        });
    }

    public void onResume() {
        // onPause destroyed the EGL context and texture, so they are rebuilt for the existing
        // session before the preview restarts.
        executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                if (ARCamera.this.arSession != null) {
                    ARCamera.this.initCameraTexture(ARCamera.this.arSession);
                    ARCamera.this.startPreview();
                }
            }
        });
    }

    @Override
    public void openCamera(@NonNull HLCameraSetup setup) {
        final CallProfile callProfile = setup.getCallProfile();
        if (HLGssVideoManager.INSTANCE.isLocalCameraOn()) {
            executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    // A new profile affects the config choice only when a new session is created.
                    // It affects the capture rate only once the timer is recreated, because
                    // startCaptureTimer keeps a running timer.
                    if (ARCamera.this.callProfile != callProfile) {
                        ARCamera.this.callProfile = callProfile;
                    }
                    try {
                        if (ARCamera.this.arSession == null) {
                            // Uses the Context stored by setup; with none, createSession returns
                            // null and the preview starts without a session.
                            ARCamera.this.arSession = ARCamera.this.createSession(ARCamera.this.context);
                        }
                        ARCamera.this.startPreview();
                        ARCamera.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ARCamera.this.callback.onCameraOpened(ARCamera.this.getOpenCameraId());
                            }
                        });
                    } catch (Exception ex) {
                        Timber.e(ex, "Cannot open ARCamera", new Object[0]);
                        ARCamera.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ARCamera.this.callback.onCameraOpenError(ARCamera.this.getOpenCameraId());
                            }
                        });
                    }
                }
            });
            return;
        }
        if (this.callProfile != callProfile) {
            this.callProfile = callProfile;
        }
        releaseCamera();
    }

    /**
     * Reports PAUSED with no failure reason to the delegate. onCameraReleased is posted even when
     * there is no session.
     */
    public final void pauseSession() {
        this.resumed = false;
        executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                if (ARCamera.this.arSession != null) {
                    ARCamera.this.arSession.pause();
                    ARCamera.this.trackingState = TrackingState.PAUSED;
                    if (ARCamera.this.delegate != null) {
                        ARCamera.this.delegate.onCameraStatusChanged(ARCamera.this, ARCamera.this.trackingState, TrackingFailureReason.NONE);
                    }
                }
                ARCamera.this.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ARCamera.this.callback.onCameraReleased();
                    }
                });
            }
        });
    }

    public final void startCaptureTimer() {
        // Does nothing if a timer already exists. Integer division sets the timing: at 15 fps the
        // period is 1000/15 = 66 ms and the wait is 3000/15 = 200 ms; at 30 fps they are 33 ms and
        // 100 ms.
        int fps;
        if (this.captureTimer == null) {
            this.captureTimer = new Timer("ARCamera-VideoCapturing-Timer");
            if (this.callProfile != null && this.callProfile.getCapturingFPS() > 0) {
                fps = this.callProfile.getCapturingFPS();
            } else {
                fps = DEFAULT_TARGET_VIDEO_FPS;
            }
            // Each capture may take up to three frame periods
            final long timeout = 3000 / fps;
            long period = 1000 / fps;
            this.captureTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread blocks until the capture finishes or times out. Fixed-rate
                    // scheduling then runs delayed ticks back to back to catch up.
                    ARCamera.this.executeSyncTask(ARCamera.this.videoCaptureTask, timeout);
                }
            }, 0L, period);
        }
    }

    public final void resumeSession() {
        // The delegate sees PAUSED before resume() is called; updateTrackingState moves it to a
        // new state once frames arrive. If resume fails, it is only logged and resumed stays true.
        this.resumed = true;
        executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                if (ARCamera.this.arSession != null) {
                    try {
                        ARCamera.this.trackingState = TrackingState.PAUSED;
                        if (ARCamera.this.delegate != null) {
                            ARCamera.this.delegate.onCameraStatusChanged(ARCamera.this, ARCamera.this.trackingState, TrackingFailureReason.NONE);
                        }
                        ARCamera.this.arSession.resume();
                    } catch (CameraNotAvailableException ex) {
                        Timber.e(ex, "Cannot resume the session", new Object[0]);
                    }
                }
            }
        });
    }

    @Override
    public void releaseCamera() {
        stopCaptureTimer();
        if (this.cameraHandler != null) {
            executeAsyncTask(new Runnable() {
                @Override
                public void run() {
                    ARCamera.this.currentFrame = null;
                    ARCamera.this.resumed = false;
                    ARCamera.this.closeSession();
                    ARCamera.this.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ARCamera.this.callback.onCameraReleased();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setFlashlightOn(boolean shouldOn) {
    }

    /**
     * Timer.cancel doesn't interrupt a capture already running, so one last VideoCaptureTask run
     * may still finish after this returns.
     */
    public final void stopCaptureTimer() {
        if (this.captureTimer != null) {
            this.captureTimer.cancel();
            this.captureTimer = null;
        }
    }

    public void setArCoreReady(boolean arCoreReady) {
        this.arCoreReady = arCoreReady;
    }

    @Override
    public int setCurrentRotation(final int rotation) {
        executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                if (ARCamera.this.arSession != null) {
                    ARCamera.this.deviceRotation = rotation;
                    ARCamera.this.arSession.setDisplayGeometry(ARCamera.this.deviceRotation, ARCamera.this.getVideoWidth(), ARCamera.this.getVideoHeight());
                }
            }
        });
        return getOrientationDegrees(rotation);
    }

    /**
     * Assigned on the camera thread, where VideoCaptureTask reads it, so a change takes effect
     * between captures.
     */
    public void setDelegate(final ARCameraDelegate delegate) {
        executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                ARCamera.this.delegate = delegate;
            }
        });
    }

    @Override
    public void setZoomRatio(int zoomRatio) {
    }

    /**
     * The release queued by tearDown runs before the new session is created, because both go
     * through the same handler. If ARCore isn't installed and supported, this returns false and
     * leaves the previous supported flag unchanged.
     */
    public boolean setup(final Context context) {
        tearDown();
        ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(context);
        if (availability != ArCoreApk.Availability.SUPPORTED_INSTALLED) {
            Timber.d("ARCore is not ready: %s", availability);
            return false;
        }
        final AtomicBoolean supported = new AtomicBoolean(false);
        // Waits up to 10 s. A session created after that still gets stored, but supported is read
        // as false.
        executeSyncTask(new Runnable() {
            @Override
            public void run() {
                try {
                    ARCamera.this.context = context;
                    ARCamera.this.videoCaptureTask = new VideoCaptureTask();
                    ARCamera.this.arSession = ARCamera.this.createSession(context);
                    if (ARCamera.this.arSession != null) {
                        supported.set(true);
                    }
                } catch (Exception ex) {
                    Timber.d(ex, "ARCamera isn't supported", new Object[0]);
                }
            }
        }, 10000L);
        this.supported = supported.get();
        return supported.get();
    }

    @Override
    public void startPreview() {
        Timber.d("andrsdk-360 startPreview", new Object[0]);
        if (this.callback.isThisCameraActive(this)) {
            if (!this.resumed) {
                resumeSession();
            }
            startCaptureTimer();
            this.frozenState = FrozenState.NOT_FROZEN;
            return;
        }
        releaseCamera();
    }

    @Override
    public void takeHighResPicture() {
        // Works like freeze but leaves the frozen state alone. The picture is the ARCore CPU image
        // of the last tracked frame, at the configured image size.
        executeSyncTask(new Runnable() {
            @Override
            public void run() {
                Image image = null;
                try {
                    try {
                        Frame frame = ARCamera.this.currentFrame;
                        if (frame == null) {
                            throw new NullPointerException("No current frame");
                        }
                        image = frame.acquireCameraImage();
                        final byte[] byteArray = PictureManager.getInstance().imageToByteArray(image);
                        ARCamera.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ARCamera.this.callback.onHighResPictureCaptured(byteArray, ARCamera.this.getOrientationDegrees(ARCamera.this.deviceRotation));
                            }
                        });
                        if (image != null) {
                            image.close();
                        }
                    } catch (Exception ex) {
                        Timber.e(ex, "Cannot generate a high res image", new Object[0]);
                        ARCamera.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ARCamera.this.callback.onHighResPictureCaptureError();
                            }
                        });
                        if (image != null) {
                            image.close();
                        }
                    }
                } catch (Throwable th) {
                    if (image != null) {
                        image.close();
                    }
                    throw th;
                }
            }
        }, 2000L);
    }

    public void tearDown() {
        releaseCamera();
    }

    /**
     * Does nothing while capture is already scheduled, and restarts it only if the session was
     * resumed.
     */
    public void unlockCurrentFrame() {
        if (this.captureTimer != null) {
            return;
        }
        if (this.resumed) {
            startCaptureTimer();
        }
    }

    /**
     * Filters for 30 fps configs, then picks the back-facing one whose image pixel count is
     * nearest the target.
     */
    public final void chooseCameraConfig(Session session) {
        if (session == null) {
            return;
        }
        CameraConfigFilter filter = new CameraConfigFilter(session);
        filter.setTargetFps(EnumSet.of(CameraConfig.TargetFps.TARGET_FPS_30));
        List<CameraConfig> compatCameraConfigs = session.getSupportedCameraConfigs(filter);
        // The int product is widened to long before being stored.
        long targetSizePixels = DEFAULT_TARGET_VIDEO_WIDTH * DEFAULT_TARGET_VIDEO_HEIGHT;
        if (this.callProfile != null) {
            targetSizePixels = this.callProfile.getCapturingWidth() * this.callProfile.getCapturingHeight();
        }
        // Pick the back camera config whose image size is closest to the target pixel count
        CameraConfig target = null;
        for (CameraConfig cameraConfig : compatCameraConfigs) {
            if (cameraConfig.getFacingDirection() == facingDirection) {
                // The strict comparison keeps the earlier config on ties. For a target of 921600,
                // a 640x480 image (diff 614400) beats a 1920x1080 one (diff 1152000).
                if (target == null || Math.abs((cameraConfig.getImageSize().getWidth() * cameraConfig.getImageSize().getHeight()) - targetSizePixels) < Math.abs((target.getImageSize().getWidth() * target.getImageSize().getHeight()) - targetSizePixels)) {
                    target = cameraConfig;
                }
            }
        }
        // Among configs with the same image size, prefer the closest texture size
        if (target != null) {
            for (CameraConfig cameraConfig : compatCameraConfigs) {
                // This pass doesn't check the facing direction. Among configs with the chosen
                // image size, it keeps the one whose texture pixel count is nearest the target,
                // and ties again keep the earlier one.
                if (target != cameraConfig) {
                    boolean sameCPUAndGPUSize = cameraConfig.getImageSize().getWidth() == target.getImageSize().getWidth() && cameraConfig.getImageSize().getHeight() == target.getImageSize().getHeight();
                    if (sameCPUAndGPUSize && Math.abs((cameraConfig.getTextureSize().getWidth() * cameraConfig.getTextureSize().getHeight()) - targetSizePixels) < Math.abs((target.getTextureSize().getWidth() * target.getTextureSize().getHeight()) - targetSizePixels)) {
                        target = cameraConfig;
                    }
                }
            }
        }
        if (target != null) {
            Timber.d("Choose camera id: %s, Image Size: %s, Texture Size: %s", target.getCameraId(), target.getImageSize(), target.getTextureSize());
            session.setCameraConfig(target);
        }
        // If nothing matched, the session keeps its default config, and the stored image size is
        // read from whichever config is in effect.
        if (session.getCameraConfig() != null) {
            this.imageWidth = session.getCameraConfig().getImageSize().getWidth();
            this.imageHeight = session.getCameraConfig().getImageSize().getHeight();
        }
    }

    /**
     * Close failures are only logged, and the field is cleared either way. The EGL release must
     * run on the camera thread, because the current-context check is per thread.
     */
    public final void closeSession() {
        if (this.arSession != null) {
            try {
                this.arSession.close();
            } catch (Exception ex) {
                Timber.w(ex, "Cannot close ARCore Session", new Object[0]);
            }
        }
        this.arSession = null;
        releaseEglResources();
    }

    /**
     * Must follow chooseCameraConfig, since the display geometry is taken from the chosen image
     * size at rotation 0 until setCurrentRotation replaces it.
     */
    public final void configureSession(Session session) {
        if (session == null) {
            return;
        }
        Config config = new Config(session);
        config.setPlaneFindingMode(Config.PlaneFindingMode.HORIZONTAL_AND_VERTICAL);
        config.setFocusMode(Config.FocusMode.AUTO);
        // With this mode, session.update() returns the latest camera image without blocking, which
        // is why VideoCaptureTask filters out repeated timestamps.
        config.setUpdateMode(Config.UpdateMode.LATEST_CAMERA_IMAGE);
        session.configure(config);
        CameraConfig cfg = session.getCameraConfig();
        session.setDisplayGeometry(0, cfg.getImageSize().getWidth(), cfg.getImageSize().getHeight());
    }

    /**
     * Rotation index to degrees (other values count as 0), plus sensor orientation, then a half
     * turn. Example: rotation 1 with sensor 90 gives (90+90)%360 = 180, then (180+180)%360 = 0;
     * rotation 0 gives 270.
     */
    public final int getCameraRotation(int rotation) {
        int degree = 0;
        switch (rotation) {
            case 1:
                degree = 90;
                break;
            case 2:
                degree = 180;
                break;
            case 3:
                degree = 270;
                break;
        }
        return ((degree + getSensorOrientation()) % 360 + 180) % 360;
    }

    public final int getOrientationDegrees(int rotation) {
        // Maps 0 to 270, 1 to 0, 2 to 90 and 3 to 180.
        return ((rotation + 3) * 90) % 360;
    }

    /**
     * Reads the orientation of camera index 0 through the android.hardware.Camera API, returning 0
     * if the lookup throws.
     */
    public final int getSensorOrientation() {
        int rotation = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        try {
            android.hardware.Camera.getCameraInfo(0, info);
            rotation = info.orientation;
        } catch (Exception ex) {
            Timber.e(ex, "andrsdk-105 error getting rotation with cameraId", new Object[0]);
        }
        return rotation;
    }

    /**
     * The EGL context must be current on this thread before the GL calls. The pbuffer matches the
     * CPU image size, and the external texture is handed to the session as the target for camera
     * frames.
     */
    public final void initCameraTexture(Session session) {
        if (session == null) {
            return;
        }
        initEglContext(session.getCameraConfig().getImageSize().getWidth(), session.getCameraConfig().getImageSize().getHeight());
        int[] textureGenerator = new int[1];
        GLES20.glGenTextures(1, textureGenerator, 0);
        int cameraTextureName = textureGenerator[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureName);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10242, 33071);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10243, 33071);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10241, 9729);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10240, 9729);
        // Stored so releaseEglResources can delete the texture later.
        this.cameraTextureName = cameraTextureName;
        session.setCameraTextureName(cameraTextureName);
    }

    /**
     * Builds the display, initialization, API binding, config, context, pbuffer surface and
     * current binding in that order. Each early failure logs the EGL error, terminates the display
     * and leaves the fields unchanged.
     */
    public final void initEglContext(int width, int height) {
        // Result of the latest EGL call; on an exception it decides whether the handles are kept or released
        boolean isSucceeded = false;
        EGL14.eglGetCurrentContext();
        EGLDisplay eglDisplay = null;
        EGLSurface eglSurface = null;
        EGLContext eglContext = null;
        try {
            eglDisplay = EGL14.eglGetDisplay(0);
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                Timber.w("Cannot create a EGL display: %x", Integer.valueOf(EGL14.eglGetError()));
                return;
            }
            isSucceeded = EGL14.eglInitialize(eglDisplay, new int[1], 0, new int[1], 0);
            if (!isSucceeded) {
                Timber.w("Cannot initialize a EGL display: %x", Integer.valueOf(EGL14.eglGetError()));
                EGL14.eglTerminate(eglDisplay);
                return;
            }
            isSucceeded = EGL14.eglBindAPI(EGL14.EGL_OPENGL_ES_API);
            if (!isSucceeded) {
                Timber.w("Cannot bind API to EGL_OPENGL_ES_API: %x", Integer.valueOf(EGL14.eglGetError()));
                EGL14.eglTerminate(eglDisplay);
                return;
            }
            int[] attr = {12352, 4, 12354, 4, 12339, 1, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 0, 12326, 0, 12344};
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCounts = new int[1];
            // Asks for at most one matching config, since the array has length one.
            isSucceeded = EGL14.eglChooseConfig(eglDisplay, attr, 0, configs, 0, configs.length, configCounts, 0);
            if (!isSucceeded || configCounts[0] == 0 || configs[0] == null) {
                Timber.w("Cannot find a EGL config: %x", Integer.valueOf(EGL14.eglGetError()));
                EGL14.eglTerminate(eglDisplay);
                return;
            }
            EGLConfig config = configs[0];
            eglContext = EGL14.eglCreateContext(eglDisplay, config, EGL14.EGL_NO_CONTEXT, new int[]{12440, 3, 12344}, 0);
            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                Timber.w("Cannot build a EGL context: %x", Integer.valueOf(EGL14.eglGetError()));
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglTerminate(eglDisplay);
                return;
            }
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, config, new int[]{12416, 12380, 12375, width, 12374, height, 12344}, 0);
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                EGL14.eglGetError();
                Timber.w("Cannot build a EGL surface: %1$x", Integer.valueOf(EGL14.eglGetError()));
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                EGL14.eglTerminate(eglDisplay);
                return;
            }
            isSucceeded = EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            if (!isSucceeded) {
                Timber.w("Cannot attach the context with the thread, %1$x", Integer.valueOf(EGL14.eglGetError()));
                EGL14.eglTerminate(eglDisplay);
                return;
            }
            // Stored only after the context is current on this thread, so the fields hold either
            // the complete new set or the previous values.
            this.eglContext = eglContext;
            this.eglSurface = eglSurface;
            this.eglDisplay = eglDisplay;
        } catch (Throwable th) {
            if (isSucceeded) {
                this.eglContext = eglContext;
                this.eglSurface = eglSurface;
                this.eglDisplay = eglDisplay;
            } else {
                if (eglContext == EGL14.EGL_NO_CONTEXT && eglDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext);
                }
                if (eglSurface == EGL14.EGL_NO_SURFACE && eglDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface);
                }
                if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglTerminate(eglDisplay);
                }
            }
            throw th;
        }
    }

    public final void setFrozenState(FrozenState frozenState) {
        this.frozenState = frozenState;
    }

    public final int getSessionImageHeight(Session session) {
        return session.getCameraConfig().getImageSize().getHeight();
    }

    public final int getSessionImageWidth(Session session) {
        return session.getCameraConfig().getImageSize().getWidth();
    }

    public final void notifyAnchorsUpdated(Frame frame) {
        if (this.delegate != null) {
            this.delegate.onAnchorsUpdated(this, frame.getUpdatedAnchors());
        }
    }

    /**
     * Returns at once only if a context was never stored. After a release the fields hold the NO_*
     * values rather than null, so a second call gets past this check, but every guarded step then
     * finds nothing to free.
     */
    public final void releaseEglResources() {
        if (this.eglContext == null) {
            return;
        }
        if (this.cameraTextureName >= 0) {
            GLES20.glDeleteTextures(1, new int[]{this.cameraTextureName}, 0);
        }
        // Unbinds the context from this thread before destroying it, but only when it is the one
        // current here.
        if (this.eglContext != EGL14.EGL_NO_CONTEXT && EGL14.eglGetCurrentContext() == this.eglContext) {
            EGL14.eglMakeCurrent(EGL14.EGL_NO_DISPLAY, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
        if (this.eglContext != EGL14.EGL_NO_CONTEXT && this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
        }
        if (this.eglSurface != EGL14.EGL_NO_SURFACE && this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
        }
        if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglTerminate(this.eglDisplay);
        }
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        this.cameraTextureName = -1;
    }

    /**
     * Called from VideoCaptureTask after update succeeded, so the session is non-null. Example: a
     * tracking camera with no tracked plane reports PAUSED; when the first plane tracks, TRACKING
     * is reported with reason NONE.
     */
    public final void updateTrackingState(final Frame frame) {
        Session session = this.arSession;
        final ARCameraDelegate callback = this.delegate;
        final Camera camera = frame.getCamera();
        TrackingState cameraState = camera.getTrackingState();
        TrackingState current = cameraState;
        TrackingFailureReason reason = TrackingFailureReason.NONE;
        // The camera counts as tracking only once at least one plane is tracked
        if (current == TrackingState.TRACKING) {
            current = TrackingState.PAUSED;
            Collection<Plane> planes = session.getAllTrackables(Plane.class);
            if (planes != null) {
                Iterator<Plane> it = planes.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Plane plane = it.next();
                        if (plane.getTrackingState() == TrackingState.TRACKING) {
                            current = TrackingState.TRACKING;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } else {
            // Only non-tracking camera states carry a failure reason; a PAUSED state derived from
            // missing planes reports NONE.
            reason = camera.getTrackingFailureReason();
        }
        // The delegate is notified only when the derived state differs from the last one reported.
        if (current != this.trackingState) {
            Timber.d("Tracking Status: %s -> %s, Reason: %s", this.trackingState, current, reason);
            this.trackingState = current;
            if (callback != null) {
                callback.onCameraStatusChanged(this, current, reason);
            }
        }
    }

    /**
     * Any failure, including acquiring the image, is logged at verbose level and the frame is
     * dropped without being written.
     */
    public final void writeVideoFrame(Frame frame) {
        float[] projmtx;
        float[] viewmtx;
        if (frame == null) {
            return;
        }
        try {
            Image image = frame.acquireCameraImage();
            try {
                // The stored size is replaced only when both width and height differ from it.
                if (this.imageWidth != image.getWidth() && this.imageHeight != image.getHeight()) {
                    this.imageWidth = image.getWidth();
                    this.imageHeight = image.getHeight();
                }
                Camera camera = frame.getCamera();
                boolean flipV = false;
                boolean flipH = false;
                // Rotation 1 flips horizontally and rotation 3 vertically; 0 and 2 use no flip.
                if (this.deviceRotation == 1) {
                    flipH = true;
                } else if (this.deviceRotation == 3) {
                    flipV = true;
                }
                float[] posemtx = new float[16];
                ARMetaData data = null;
                if (frame.getCamera().getTrackingState() == TrackingState.TRACKING) {
                    float[] viewmtx2 = new float[16];
                    float[] projmtx2 = new float[16];
                    camera.getViewMatrix(viewmtx2, 0);
                    camera.getProjectionMatrix(projmtx2, 0, 0.001f, 1000.0f);
                    camera.getDisplayOrientedPose().toMatrix(posemtx, 0);
                    // Stored only while tracking. VideoCaptureTask compares timestamps against
                    // this frame, so while tracking is lost every new frame gets written.
                    this.currentFrame = frame;
                    viewmtx = viewmtx2;
                    projmtx = projmtx2;
                    // The near and far planes of 0.001 and 1000 are baked into the projection sent
                    // with each frame.
                    data = this.metaData.update(posemtx, projmtx, viewmtx, flipH, flipV);
                } else {
                    Timber.d("Camera isn't tracking, state: %s reason: %s", frame.getCamera().getTrackingState().toString(), frame.getCamera().getTrackingFailureReason().toString());
                    // Without tracking, the frame is written with metadata from the last tracked
                    // frame, taken through clone().
                    data = (ARMetaData) this.metaData.clone();
                }
                // The CPU image is written with the flip flags and the combined device and sensor
                // rotation from getCameraRotation.
                BufferManager.INSTANCE.writeYUV420ImageToLocalRing(image, data, flipH, flipV, getCameraRotation(this.deviceRotation));
                if (image != null) {
                    image.close();
                }
            } catch (Throwable th) {
                if (image != null) {
                    try {
                        image.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
        } catch (Exception ex) {
            Timber.v(ex, "Cannot capture a video frame", new Object[0]);
        }
    }

    /**
     * Runs on the camera thread once per timer tick. It does nothing while the camera is freezing
     * or frozen. Throwables, including those raised when the session has already been released,
     * are logged at verbose level.
     */
    public class VideoCaptureTask implements Runnable {
        @Override
        public void run() {
            try {
                if (ARCamera.this.frozenState == FrozenState.NOT_FROZEN) {
                    Frame frame = ARCamera.this.arSession.update();
                    if (frame == null) {
                        return;
                    }
                    if (frame.getTimestamp() == 0) {
                        return;
                    }
                    // A frame is processed only when its timestamp differs from the stored
                    // frame's, so an unchanged latest image isn't written twice.
                    if (ARCamera.this.currentFrame == null || ARCamera.this.currentFrame.getTimestamp() != frame.getTimestamp()) {
                        ARCamera.this.writeVideoFrame(frame);
                        ARCamera.this.updateTrackingState(frame);
                        ARCamera.this.notifyAnchorsUpdated(frame);
                    }
                }
            } catch (Throwable ex) {
                Timber.v(ex, "Cannot capture a video frame", new Object[0]);
            }
        }
    }

    /**
     * Creates the EGL context on the calling thread, so it belongs on the camera thread. A null
     * Context yields a null session, which setup treats as unsupported.
     */
    public final Session createSession(Context context) throws Exception {
        if (context == null) {
            return null;
        }
        Session session = new Session(context);
        chooseCameraConfig(session);
        configureSession(session);
        initCameraTexture(session);
        return session;
    }
}
