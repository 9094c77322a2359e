/*
 * Tracks a single transfer. Callers store a RequestProgress in the atomic holder and set the
 * expected total size, the last upload resource id and an optional cancel hook. getPercentComplete
 * works out progress from the processed bytes and totalSize. finish clears the size and the
 * progress, so the percentage drops back to 0. cancel runs the hook. cleanLastUploadResources
 * removes the hook and the id. Only the progress holder is atomic; the other fields are plain
 * fields with no synchronization.
 */
package com.renvevex.libballyhooj.comm;

import com.renvevex.librcl.RequestProgress;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransmissionProgress {
    private long uid;

    @NotNull
    private final AtomicReference<RequestProgress> requestProgressHolder;
    private long totalSize;
    @Nullable
    private String lastUploadResourceId;
    @Nullable
    private Runnable onCanceledRunnable;

    public final long getUid() {
        return this.uid;
    }

    public final void setUid(long uid) {
        this.uid = uid;
    }

    @NotNull
    public final AtomicReference<RequestProgress> getRequestProgressHolder() {
        return this.requestProgressHolder;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Nullable
    public final String getLastUploadResourceId() {
        return this.lastUploadResourceId;
    }

    public final void setLastUploadResourceId(@Nullable String lastUploadResourceId) {
        this.lastUploadResourceId = lastUploadResourceId;
    }

    @Nullable
    public final Runnable getOnCanceledRunnable() {
        return this.onCanceledRunnable;
    }

    public final void setOnCanceledRunnable(@Nullable Runnable onCanceledRunnable) {
        this.onCanceledRunnable = onCanceledRunnable;
    }

    /**
     * Example: 512 of 2048 bytes gives 25. A processed count above the total is capped at 100. A
     * missing progress or a totalSize of zero or less returns 0, which also avoids dividing by
     * zero.
     */
    public final int getPercentComplete() {
        RequestProgress progress = this.requestProgressHolder.get();
        int percent = 0;
        if (progress != null) {
            progress.getProcessedByteCount();
            if (this.totalSize > 0) {
                percent = Math.min(100, (int) (progress.getProcessedByteCount() * 100 / this.totalSize));
            }
        }

        return percent;
    }

    public final void finish() {
        // The upload id and cancel hook are kept; only cleanLastUploadResources clears them.
        this.totalSize = 0L;
        this.requestProgressHolder.set(null);
    }

    public final void cleanLastUploadResources() {
        this.onCanceledRunnable = null;
        this.lastUploadResourceId = null;
    }

    /**
     * The hook stays in place after it runs, so calling cancel again runs it again.
     */
    public final void cancel() {
        Runnable onCanceledRunnable = this.onCanceledRunnable;
        if (onCanceledRunnable != null) {
            onCanceledRunnable.run();
        }
    }

    public TransmissionProgress() {
        this.requestProgressHolder = new AtomicReference<>();
    }

}
