package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.gss.locks.LockSession;
import com.renvevex.lime.hlsdk.models.gss.locks.PanZoomLock;
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationQueue;

/**
 * Pans the photo with the fingers and zooms it with a pinch. The photo transform is in photo units
 * (0..1 across the photo, y up): a drag of the whole photo's width moves it by 1. Each change is
 * applied locally at once; under a pan/zoom lock it is also queued for the session, and the lock
 * completes when the gesture ends.
 */
public class ZoomPanHandler extends TouchHandler<PanZoomLock> {
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 8.0f;

    private final ScaleGestureDetector scaleDetector;
    private PanZoomLock appliedLock;
    private Rect currentPhoto;
    private float lastFocusX;
    private float lastFocusY;
    private boolean tracking = false;

    public ZoomPanHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * The lock the next changes are sent under; anything but a pan/zoom lock means none.
     */
    public void applyLock(LockSession lock) {
        appliedLock = lock instanceof PanZoomLock ? (PanZoomLock) lock : null;
    }

    @Override
    public boolean onTouch(MotionEvent e, Rect photo, PanZoomLock lock, PhotoTouchController.TouchMode mode) {
        currentPhoto = photo;
        if (lock != null) {
            appliedLock = lock;
        }
        scaleDetector.onTouchEvent(e);
        final float focusX = focusX(e);
        final float focusY = focusY(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The focus jumps when a finger comes or goes, so panning restarts from it.
                lastFocusX = focusX;
                lastFocusY = focusY;
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    panBy(focusX - lastFocusX, focusY - lastFocusY);
                }
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (appliedLock != null) {
                    appliedLock.complete();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The centre of the fingers still down; a finger going up is left out.
     */
    private static float focusX(MotionEvent e) {
        final int skip = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float sum = 0;
        int count = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            sum += e.getX(i);
            count++;
        }
        return count == 0 ? e.getX() : sum / count;
    }

    private static float focusY(MotionEvent e) {
        final int skip = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float sum = 0;
        int count = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            sum += e.getY(i);
            count++;
        }
        return count == 0 ? e.getY() : sum / count;
    }

    private void panBy(float dx, float dy) {
        if (currentPhoto == null || currentPhoto.width() == 0 || currentPhoto.height() == 0) {
            return;
        }
        final float[] matrix = HLGssVideoManager.INSTANCE.getPhotoTransformationMatrix();
        final float[] translate = new float[16];
        Matrix.setIdentityM(translate, 0);
        // Screen y grows downwards, photo y upwards.
        Matrix.translateM(translate, 0, dx / currentPhoto.width(), -dy / currentPhoto.height(), 0f);
        final float[] result = new float[16];
        Matrix.multiplyMM(result, 0, translate, 0, matrix, 0);
        apply(result);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (currentPhoto == null || currentPhoto.width() == 0 || currentPhoto.height() == 0) {
            return;
        }
        final float[] matrix = HLGssVideoManager.INSTANCE.getPhotoTransformationMatrix();
        final float scale = matrix[0];
        final float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        if (scale == 0f || target == scale) {
            return;
        }
        final float k = target / scale;
        final float fx = (focusX - currentPhoto.left) / currentPhoto.width();
        final float fy = (currentPhoto.bottom - focusY) / currentPhoto.height();
        // Zoom about the focus: move it to the origin, scale, move it back.
        final float[] around = new float[16];
        Matrix.setIdentityM(around, 0);
        Matrix.translateM(around, 0, fx, fy, 0f);
        Matrix.scaleM(around, 0, k, k, 1f);
        Matrix.translateM(around, 0, -fx, -fy, 0f);
        final float[] result = new float[16];
        Matrix.multiplyMM(result, 0, around, 0, matrix, 0);
        apply(result);
    }

    private void apply(float[] matrix) {
        final HLGssVideoManager manager = HLGssVideoManager.INSTANCE;
        manager.setPhotoTransformationMatrix(matrix);
        final PanZoomLock lock = appliedLock;
        if (lock != null) {
            final GssStateCommand command = manager.getGssSessionState().buildUpdatePhotoTransformMatrixCommand(matrix);
            if (command != null) {
                lock.queueCommand(command, TelestrationQueue.OperationType.REPLACE);
            }
        }
    }
}
