/*
 * Holds one AR camera state as 16-float OpenGL column-major matrices: pose, projection, view and
 * the projection×view product, plus mirror flags, all starting as identity. Writers call update,
 * which copies new matrices under the write lock of a read-write lock and returns a snapshot.
 * Readers run a block under the read lock through read, or take a snapshot with clone. from builds
 * an instance from a PhotoArMetaData and derives the view matrix from the pose and mirror flags.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.gss.models.state.PhotoArMetaData;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;

public class ARMetaData implements Cloneable {
    /**
     * Runs while the read lock is held. Calling update from inside it cannot obtain the write
     * lock, so update would wait out its timeout and throw.
     */
    public interface ARMetaDataReadBlock {
        void read();
    }

    public static final float[] ORIGIN = { 0.0f, 0.0f, 0.0f, 1.0f };

    public float[] poseMatrix = new float[16];
    public float[] projectionMatrix = new float[16];
    public float[] viewMatrix = new float[16];
    public float[] projectionViewMatrix = new float[16];
    public boolean mirrorX = false;
    public boolean mirrorY = false;
    /**
     * Guards the matrices and flags for update, read and clone. The getters below return the live
     * arrays without taking it.
     */
    public ReadWriteLock lock = new ReentrantReadWriteLock();

    public ARMetaData() {
        Matrix.setIdentityM(poseMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionViewMatrix, 0);
    }

    /**
     * A null pose yields identity. Otherwise view = inverse(pose × scale), where scale negates x
     * and/or y for mirroring. For example, an identity pose with mirrorX gives diag(-1, 1, 1, 1),
     * because that scale is its own inverse.
     */
    public static float[] buildViewMatrix(float[] poseMatrix, boolean mirrorX, boolean mirrorY) {
        float[] viewMatrix = new float[16];

        if (poseMatrix == null) {
            Matrix.setIdentityM(viewMatrix, 0);
        } else {
            float xScale = (mirrorX ? -1.0f : 1.0f);
            float yScale = (mirrorY ? -1.0f : 1.0f);

            float scaleMatrix[] = new float[16];
            Matrix.setIdentityM(scaleMatrix, 0);
            Matrix.scaleM(scaleMatrix, 0, xScale, yScale, 1.0f);

            float[] matrix = new float[16];
            Matrix.multiplyMM(matrix, 0, poseMatrix, 0, scaleMatrix, 0);
            Matrix.invertM(viewMatrix, 0, matrix, 0);
        }

        return viewMatrix;
    }

    /**
     * Copies without locking, and the copy gets its own fresh lock. A consistent snapshot comes
     * through clone or update.
     */
    @NotNull
    public final ARMetaData copy() {
        ARMetaData arMetaData = new ARMetaData();
        System.arraycopy(poseMatrix, 0, arMetaData.poseMatrix, 0, poseMatrix.length);
        System.arraycopy(projectionMatrix, 0, arMetaData.projectionMatrix, 0, projectionMatrix.length);
        System.arraycopy(viewMatrix, 0, arMetaData.viewMatrix, 0, viewMatrix.length);
        System.arraycopy(projectionViewMatrix, 0, arMetaData.projectionViewMatrix, 0, projectionViewMatrix.length);
        arMetaData.mirrorX = this.mirrorX;
        arMetaData.mirrorY = this.mirrorY;
        return arMetaData;
    }

    /**
     * Each input must hold at least 16 floats, or System.arraycopy throws; the finally block still
     * releases the lock. The view matrix is taken as given rather than derived from the pose, and
     * the combined matrix is recomputed as projection × view.
     */
    public ARMetaData update(float[] poseMatrix, float[] projectionMatrix, float[] viewMatrix, boolean mirrorX, boolean mirrorY) throws InterruptedException {
        Lock writeLock = lock.writeLock();

        // Waits at most one second. A timeout is reported as InterruptedException with message
        // TIMEOUT, the same type tryLock throws on a real interrupt.
        boolean isLocked = writeLock.tryLock(1000, TimeUnit.MILLISECONDS);
        if (!isLocked) throw new InterruptedException("TIMEOUT");

        try {
            System.arraycopy(poseMatrix, 0, this.poseMatrix, 0, this.poseMatrix.length);
            System.arraycopy(projectionMatrix, 0, this.projectionMatrix, 0, this.projectionMatrix.length);
            System.arraycopy(viewMatrix, 0, this.viewMatrix, 0, this.viewMatrix.length);
            Matrix.multiplyMM(this.projectionViewMatrix, 0, this.projectionMatrix, 0, this.viewMatrix, 0);
            this.mirrorX = mirrorX;
            this.mirrorY = mirrorY;

            // The snapshot is taken before unlocking, so the copy matches exactly what this call
            // wrote.
            return copy();
        } finally {
            writeLock.unlock();
        }
    }

    public void read(ARMetaDataReadBlock readBlock) throws InterruptedException {
        read(readBlock, 1000);
    }

    /**
     * Several readers can hold the read lock together. While a writer holds the lock, this waits
     * up to timeoutMillis and then throws InterruptedException with message TIMEOUT.
     */
    public void read(ARMetaDataReadBlock readBlock, long timeoutMillis) throws InterruptedException {
        Lock readLock = lock.readLock();

        boolean isLocked = readLock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        if (!isLocked) throw new InterruptedException("TIMEOUT");

        try {
            readBlock.read();
        } finally {
            readLock.unlock();
        }
    }

    @NonNull
    @Override
    public Object clone() {
        // Returns a copy taken under the read lock
        Lock readLock = lock.readLock();
        // Unlike read, this waits for the lock without a timeout.
        readLock.lock();
        try {
            return copy();
        } finally {
            readLock.unlock();
        }
    }

    public float[] getPoseMatrix() {
        return poseMatrix;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getProjectionViewMatrix() {
        return projectionViewMatrix;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    /**
     * Returns null for a null state. Source matrices shorter than 16 floats are skipped and stay
     * identity. The same length test decides whether buildViewMatrix gets the pose or null, so a
     * short pose gives an identity view.
     */
    public static ARMetaData from(PhotoArMetaData state) {
        if (state == null) {
            return null;
        }
        ARMetaData metaData = new ARMetaData();

        float[] projectionMatrix = state.getProjectionMatrix();
        if (projectionMatrix != null && projectionMatrix.length >= metaData.projectionMatrix.length) {
            System.arraycopy(projectionMatrix, 0, metaData.projectionMatrix, 0, metaData.projectionMatrix.length);
        }
        float[] poseMatrix = state.getPoseMatrix();
        if (poseMatrix != null && poseMatrix.length >= metaData.poseMatrix.length) {
            System.arraycopy(poseMatrix, 0, metaData.poseMatrix, 0, metaData.poseMatrix.length);
        }
        metaData.mirrorX = state.isMirrorX();
        metaData.mirrorY = state.isMirrorY();

        // Build the view matrix
        metaData.viewMatrix = buildViewMatrix(poseMatrix != null && poseMatrix.length >= metaData.poseMatrix.length ? poseMatrix : null, state.isMirrorX(), state.isMirrorY());

        // Build the combined projection/view matrix
        Matrix.multiplyMM(metaData.projectionViewMatrix, 0, metaData.projectionMatrix, 0, metaData.viewMatrix, 0);

        return metaData;
    }
}
