/*
 * Declares the local store of areas that serves one-shot reads and writes through a Kotlin
 * Continuation, while queryAreaByUuid and getAreas return Flows that callers collect for ongoing
 * results.
 */
package com.renvevex.lime.smartpins.data.area;

import com.renvevex.lime.smartpins.Area;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AreaLocalDataSource {
    /**
     * Each Object return follows Kotlin's continuation convention: it holds either the result or
     * COROUTINE_SUSPENDED, in which case the value is delivered later through the continuation.
     */
    @Nullable
    Object getAreaIdForInsert(@NotNull Continuation<? super Integer> continuation);
    @Nullable
    Object insertAreas(@NotNull List<Area> areaList,@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object insertArea(@NotNull Area areaToBeInserted, boolean isSynced,@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getOldestSyncedAreaFromList(@NotNull List<Integer> areaIds, @NotNull Continuation<? super Area> continuation);

    @NotNull
    Flow<Area> queryAreaByUuid(@NotNull String areaUUID);
    @Nullable
    Object getAreaByUuid(@NotNull String areaUUID,@NotNull Continuation<? super Area> continuation);

    @Nullable
    Object deleteArea(@NotNull Area area,@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getAreaById(int areaId, @NotNull Continuation<? super Area> continuation);

    /**
     * Takes no continuation, because the Flow is returned at once and emits lists only when
     * collected.
     */
    @NotNull
    Flow<List<Area>> getAreas();
}
