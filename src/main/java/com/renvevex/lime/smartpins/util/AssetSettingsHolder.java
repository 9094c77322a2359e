/*
 * Declares per-zone storage, keyed by zone id, of a last-update success flag plus a clear
 * operation that takes no zone. Unlike the area holder, it keeps no selection.
 */
package com.renvevex.lime.smartpins.util;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetSettingsHolder {
    @Nullable
    Object setLastUpdateResult(int zoneId,boolean hasSucceeded,@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getLastUpdateResult(int zoneId,@NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object clear(@NotNull Continuation<? super Unit> continuation);

}
