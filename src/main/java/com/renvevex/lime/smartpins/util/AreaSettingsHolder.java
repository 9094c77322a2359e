/*
 * Declares per-zone storage, keyed by zone id, for a selected area UUID and a last-update success
 * flag, plus a clear operation that takes no zone.
 */
package com.renvevex.lime.smartpins.util;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AreaSettingsHolder {
    @Nullable
    Object setSelectedAreaUuid(int zoneId,@NotNull String selectedAreaUuid,@NotNull Continuation<? super Unit> continuation);

    /**
     * Resumes with a String that may be null, because the continuation is typed on String without
     * a non-null marker.
     */
    @Nullable
    Object getSelectedAreaUuid(int zoneId,@NotNull Continuation<? super String> continuation);

    @Nullable
    Object setLastUpdateResult(int zoneId,boolean hasSucceeded,@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getLastUpdateResult(int zoneId,@NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object clear(@NotNull Continuation<? super Unit> continuation);
}
