/*
 * Turns touch events on a displayed photo into one of four modes and routes each event to a
 * telestration handler, a pan/zoom handler, or nowhere. handleTouch is the entry point.
 * ACTION_DOWN picks local or lock-backed pan/zoom or arms telestration; ACTION_MOVE upgrades an
 * armed touch to telestration on speed or duration; ACTION_POINTER_DOWN starts pan/zoom; ACTION_UP
 * and ACTION_CANCEL reset the mode. The lock session, the mode and panZoomPending persist between
 * events, and while a lock is pending or panZoomPending is set, events are ignored until the
 * gesture ends. The remaining methods release locks, attach the telestration tool and color, and
 * clear drawn content.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.state.ScreenSharing;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.LockSession;
import com.renvevex.lime.hlsdk.models.gss.locks.PanZoomLock;
import com.renvevex.lime.hlsdk.models.gss.locks.TelestrationLock;

import java.util.Objects;

import timber.log.Timber;

/**
 * Controller to respond to touch events on photos.
 * Depending on the touch mode it requests remote locks for telestration or
 * pan/zoom, or pans and zooms locally.
 */
public class PhotoTouchController {

    /**
     * Lock session for the current gesture, or null. handleTouch sets it from the lock manager,
     * and it is cleared at gesture end or by the release methods.
     */
    public LockSession lock;
    /**
     * Persists across the events of one gesture; ACTION_UP and ACTION_CANCEL set it back to OFF.
     */
    public TouchMode mode = TouchMode.OFF;
    /**
     * While true, handleTouch returns false for every event and clears the flag only on ACTION_UP
     * or ACTION_CANCEL.
     */
    public boolean panZoomPending;

    // Set true for touches outside photo border
    public static final double EDGE_MARGIN_RATIO = 0.05;
    /**
     * Written by checkOutsideFrame on ACTION_DOWN. An outside touch skips mode selection and the
     * velocity check.
     */
    public boolean outsideFrame = false;

    public static final int TAP_TIMEOUT_MS = 300;  // quick enough to register a fling
    public static final int VELOCITY_LIMIT = 1000;   // pixels per second velocity limit
    /**
     * Obtained once in the constructor and cleared on each in-frame ACTION_DOWN that arms
     * telestration.
     */
    public VelocityTracker velocityTracker = null;

    public final GestureDetector gestureDetector;  // reset zoom on double-tap
    /**
     * Not final because reinitialize swaps in a new instance.
     */
    public ZoomPanHandler zoomHandler;
    public final TelestrationTouchHandler photoHandler;

    public enum TouchMode {
        OFF,
        TELESTRATE,
        PANZOOM_GSS,        // Pan/zoom under a gss lock
        PANZOOM_LOCAL       // Pan/zoom locally, without a lock
    }

    /**
     * Resets the photo transform on a double tap when no touch mode or lock is active
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * onDoubleTapEvent sees every event of the second tap. Acting only on ACTION_UP resets
         * once, and only when no mode or lock is active; returning true consumes all of those
         * events.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getActionMasked()) {
                if (TouchMode.OFF == mode && null == lock) {
                    HLGssVideoManager.INSTANCE.resetPhotoTransformMatrix(true);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Timber.d("andrsdk-251 single tap");
            return super.onSingleTapConfirmed(event);
        }
    }

    public PhotoTouchController(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        photoHandler = new TelestrationTouchHandler();
        zoomHandler = new ZoomPanHandler(ctx);
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * Replaces the zoom handler and clears the telestration points.
     * @param ctx to use inside the zoomer
     */
    public void reinitialize(Context ctx) {
        // A fresh handler drops any pan/zoom state the old one held, while the telestration
        // handler is kept and only its points are cleared.
        zoomHandler = new ZoomPanHandler(ctx);
        photoHandler.clearPoints();
    }

    /**
     * Disables photoHandler. While it is disabled, ACTION_MOVE in OFF mode never starts
     * telestration, and ACTION_DOWN may pick lock-backed pan/zoom instead.
     */
    public void stopPanZoom() {
        photoHandler.disable();
    }

    /**
     * Hands the current lock to the zoom handler.
     */
    public void applyLock() {
        // Passes the field as it is, including null.
        zoomHandler.applyLock(lock);
    }

    public void resetPhotoState() {
        photoHandler.enable();
    }

    public TelestrationColor getPhotoModel() {
        return photoHandler.getColor();
    }

    public Tool getPhotoView() {
        return photoHandler.getTool();
    }

    public final boolean isNotFaceToFace() {
        // A face-to-face local role makes ACTION_DOWN skip mode selection entirely.
        return RoleType.FACE_TO_FACE != HLGssVideoManager.INSTANCE.getLocalRoleType().getValue();
    }

    /**
     * Reports the same enabled flag that stopPanZoom clears and resetPhotoState sets.
     */
    public boolean isPanZooming() {
        return photoHandler.isEnabled();
    }

    public void releaseLock() {
        // The zoom handler receives the lock before it is cancelled; the lock field itself is left
        // as it is.
        applyLock();
        if (null != lock) {
            lock.cancel();
            photoHandler.finishTouch(lock, true);
        }
    }

    /**
     * Finishes the touch for the current lock. A telestration lock is also
     * released at the lock manager and dropped.
     */
    public void releaseGssLock() {
        if (null != lock) {
            photoHandler.finishTouch(lock, true);
            if (lock instanceof TelestrationLock) {
                HLGssVideoManager.INSTANCE.getLockManager().finishSessions(true);
                lock = null;
            }
        }
    }


    public void onPhotoReset() {
        photoHandler.clearCurrentDrawable();
    }

    public final boolean canPanZoomPhoto() {
        final HLGssVideoManager mgr = HLGssVideoManager.INSTANCE;
        // True only when pan/zoom on photos is enabled and the photo is in photo mode, frozen, or
        // in markup.
        return mgr.isPanZoomOnPhotoEnabled()
                && (mgr.isPhotoMode() || mgr.isFrozen() || mgr.inMarkupMode());
    }

    public void requireState() {
        photoHandler.getClass();
    }

    public void clearPhotoTouch() {
        photoHandler.reset();
    }

    public void attachPhotoView(Tool view) {
        photoHandler.setTool(view);
    }

    public void attachPhotoModel(TelestrationColor model) {
        photoHandler.setColor(model);
    }

    public void attachPhotoViewAndModel(Tool view, TelestrationColor model) {
        photoHandler.setToolAndColor(view, model);
    }

    public void clearPhoto() {
        photoHandler.clearAll();
    }

    /**
     * Route touch events to the projection photo handlers
     *
     * @param e     MotionEvent
     * @param photo photo destination rect
     * @return true if the touch was consumed
     */
    public boolean handleTouch(MotionEvent e, Rect photo) {
        final HLGssVideoManager mgr = HLGssVideoManager.INSTANCE;

        // Parsed as (lock held and pending) or panZoomPending. The early return also keeps these
        // events from the gesture detector.
        if (null != lock && lock.isPending() || panZoomPending) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP
                    || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                lock = null;
                photoHandler.clearPoints();
                panZoomPending = false;
            }
            // meanwhile, wait for a lock or dissolution of a possible lock
            return false;
        }
        // Local copy used by the dispatch below. It is refreshed whenever this.mode changes,
        // except on ACTION_UP and ACTION_CANCEL, where it keeps the ending gesture's mode so the
        // final event still reaches that handler.
        TouchMode mode = this.mode;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the inner rectangle, or while in the face-to-face role, leaves
                // the mode and lock untouched.
                checkOutsideFrame((int) e.getX(), (int) e.getY(), photo);
                if (!outsideFrame) {
                    if (!isNotFaceToFace()) {
                        // Face to face: nothing to do
                        break;
                    } else {
                        final ScreenSharing ss = mgr.getScreenSharingState().getValue();
                        // Local zoom applies when a screen share is running and its presenter is
                        // not the local participant.
                        if (ss.isScreenSharing() && !Objects.equals(mgr.getLocalParticipant().getParticipantId(), ss.getPresenter())) {
                            // Someone else is presenting and we aren't
                            this.mode = TouchMode.PANZOOM_LOCAL;
                            lock = null;
                            // And the audience zooms locally
                        } else if (canPanZoomPhoto() && !photoHandler.isEnabled()) {
                            // Lock-backed pan/zoom is chosen on a single finger only when
                            // photoHandler is disabled. If the returned session is pending, later
                            // events wait in the early return.
                            this.mode = TouchMode.PANZOOM_GSS;
                            lock = mgr.getLockManager().getPanZoomLockSession();
                        } else {
                            velocityTracker.clear();  // prepare for fling detection
                            velocityTracker.addMovement(e);  // in case it fires
                            // The mode stays OFF; recording the point lets a later ACTION_MOVE
                            // turn the stroke into telestration.
                            photoHandler.addTouchPoint(e, photo);
                            // stay off for now
                        }
                        mode = this.mode;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Start telestrating once the touch is fast enough or lasts past the tap timeout.
                switch (mode) {
                    case OFF:
                        if (photoHandler.isEnabled()) {
                            photoHandler.addTouchPoint(e, photo);
                            // Within 300 ms of the down, only a fast in-frame move starts
                            // telestration; after that, any move does.
                            if ((e.getEventTime() - e.getDownTime()) < TAP_TIMEOUT_MS) {
                                if (!outsideFrame) {
                                    velocityTracker.addMovement(e);
                                    // Units of 1000 give pixels per second. Example: xV 600 and yV
                                    // 900 give sqrt(360000 + 810000) ≈ 1082, above 1000, so
                                    // telestration starts; 600 and 700 give about 922, and the
                                    // touch stays OFF.
                                    velocityTracker.computeCurrentVelocity(1000);
                                    final float xV = velocityTracker.getXVelocity(e.getPointerId(e.getActionIndex()));
                                    final float yV = velocityTracker.getYVelocity(e.getPointerId(e.getActionIndex()));
                                    double velocity = Math.sqrt(Math.pow(xV, 2) + Math.pow(yV, 2));
                                    if (velocity > VELOCITY_LIMIT) {
                                        mode = TouchMode.TELESTRATE;
                                        this.mode = mode;
                                        // The session is taken at once, and the dispatch below
                                        // already runs in TELESTRATE for this same event.
                                        lock = mgr.getLockManager().getTelestrationLockSession();
                                    }
                                }
                            } else {
                                mode = TouchMode.TELESTRATE;
                                this.mode = mode;
                                lock = mgr.getLockManager().getTelestrationLockSession();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The reset happens before dispatch, but the local mode still holds the ending
                // mode.
                photoHandler.clearPoints();
                this.mode = TouchMode.OFF;
                panZoomPending = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                switch (mode) {
                    case OFF:
                        // Start new
                        if (canPanZoomPhoto()) {
                            if (null == lock) {
                                lock = mgr.getLockManager().getPanZoomLockSession();
                            }
                            if (null == lock) {
                                ScreenSharing ss = mgr.getScreenSharingState().getValue();
                                if (ss.isScreenSharing() && !Objects.equals(mgr.getLocalParticipant().getParticipantId(), ss.getPresenter())) {
                                    mode = TouchMode.PANZOOM_LOCAL;
                                    this.mode = mode;
                                } else {
                                    // With no session and no remote presenter, the gesture is
                                    // marked pending, so its later events are ignored until it
                                    // ends.
                                    panZoomPending = true;
                                }
                            } else {
                                mode = TouchMode.PANZOOM_GSS;
                                this.mode = mode;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        // in case the finger was released and the gesture detector wants to process it
        // double tap resets panzoom
        gestureDetector.onTouchEvent(e);
        // An event counts as consumed only when a handler ran; OFF, or PANZOOM_GSS without a lock,
        // returns false.
        boolean handled = false;
        if (null != lock) {
            switch (mode) {
                case TELESTRATE:
                    handled = photoHandler.onTouch(e, photo, (TelestrationLock) lock, mode);
                    if (e.getActionMasked() == MotionEvent.ACTION_UP
                            || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // Dropping the lock at gesture end makes the next ACTION_DOWN choose
                        // afresh.
                        lock = null;
                    }
                    break;
                case PANZOOM_GSS:
                    zoomHandler.onTouch(e, photo, (PanZoomLock) lock, mode);
                    handled = true;
                    if (e.getActionMasked() == MotionEvent.ACTION_UP
                            || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        lock = null;
                    }
                    break;
                case PANZOOM_LOCAL:
                    zoomHandler.onTouch(e, photo, null, mode);
                    handled = true;
                    // No lock is kept for local pan/zoom.
                    lock = null;
                    break;
                default:
                    break;
            }
        } else if (mode == TouchMode.PANZOOM_LOCAL) {
            // Local pan/zoom normally runs here, because both places that choose it leave lock
            // null.
            zoomHandler.onTouch(e, photo, null, mode);
            handled = true;
        }
        return handled;
    }

    public void releaseLockOfType(PhotoLockType type) {
        if (null != lock) {
            // PAN_ZOOM releases whatever lock is held; TELESTRATION releases it only when the held
            // lock's type is PAN_ZOOM; any other type returns without change.
            switch (type) {
                case PAN_ZOOM:
                    break;
                case TELESTRATION:
                    if (lock.getLockType() == PhotoLockType.PAN_ZOOM) break;
                    return;
                default:
                    return;
            }
            lock.cancel();
            HLGssVideoManager.INSTANCE.getLockManager().finishSessions(true);
            // Setting panZoomPending makes handleTouch ignore the rest of the current gesture
            // until ACTION_UP or ACTION_CANCEL.
            panZoomPending = true;
            photoHandler.finishTouch(lock, true);
            lock = null;
        }
    }

    /**
     * Marks the touch as outside when it is not within the photo bounds shrunk by the edge margin
     */
    public final void checkOutsideFrame(int x, int y, Rect photo) {
        // Each side's margin is truncated to an int. Example: photo (0, 0, 1000, 800) gives
        // margins of 50 and 40 and an inner rect of (50, 40, 950, 760); a touch at (30, 400) is
        // outside, and one at (500, 400) is inside.
        Rect innerRect = new Rect(photo.left + (int) (photo.width() * EDGE_MARGIN_RATIO),
                photo.top + (int) (photo.height() * EDGE_MARGIN_RATIO),
                photo.right - (int) (photo.width() * EDGE_MARGIN_RATIO),
                photo.bottom - (int) (photo.height() * EDGE_MARGIN_RATIO));
        // Rect.contains includes the left and top edges and excludes the right and bottom.
        outsideFrame = !innerRect.contains(x, y);
    }
}
