/*
 * Declares the data operations for areas and assets: Flow queries, paged sync, saves, updates,
 * deletes, and server calls for upload, update, transfer and delete. Methods that take a
 * Continuation are Kotlin suspend functions as seen from Java. They return either the result or
 * the coroutine-suspended marker, and the value arrives through the continuation. Methods marked
 * throws BallyhooException declare that checked exception so Java callers can catch it.
 */
package com.renvevex.lime.smartpins;

import com.renvevex.libballyhooj.exceptions.BallyhooException;
import com.renvevex.lime.smartpins.data.area.AreasListPage;
import com.renvevex.lime.smartpins.data.asset.AssetsListPage;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SmartPinsRepository {
    @NotNull
    Flow<List<Asset>> getAreaAssets(int areaId);

    @NotNull
    Flow<List<Asset>> searchAreaAssets(int areaId, @NotNull String query);

    @NotNull
    Flow<List<Area>> getAvailableAreas();

    @NotNull
    Flow<Area> queryLocalAreaByUuid(@NotNull String uuid);

    @NotNull
    Flow<Asset> queryAssetByUuid(@NotNull String uuid);

    @Nullable
    Object getOldestSyncedAreaFromList(@NotNull List<Integer> areaIds, @NotNull Continuation<? super Area> continuation);

    @Nullable
    Object getOldestSyncedAssetFromList(@NotNull List<Integer> assetIds, @NotNull Continuation<? super Asset> continuation);

    @Nullable
    Object createArea(@NotNull String areaName, int enterpriseId, double latitude, double longitude, @NotNull Continuation<? super Area> continuation);

    @Nullable
    Object createAsset(@NotNull String name, int areaId, double latitude, double longitude, @Nullable String description, @Nullable String serialNumber, @Nullable String modelNumber, @NotNull Continuation<? super Asset> continuation);

    /**
     * Takes both a page number and an untyped cursor that may be null, and resolves to an
     * AreasListPage rather than a plain list.
     */
    @Nullable
    Object syncAreasPage(int page, @Nullable Object cursor, @NotNull Continuation<? super AreasListPage> continuation);

    /**
     * A Unit continuation completes with no value, so callers learn only of completion or failure.
     */
    @Nullable
    Object saveAreas(@NotNull List<Area> areas, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object syncAssetsPage(int page, @Nullable Object cursor, @NotNull Continuation<? super AssetsListPage> continuation);

    @Nullable
    Object saveAssets(@NotNull List<Asset> assets, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object isAssetPendingAreaTransfer(@NotNull String uuid, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object getAreaByUuid(@NotNull String uuid, @NotNull Continuation<? super Area> continuation);

    @Nullable
    Object getAreaById(int id, @NotNull Continuation<? super Area> continuation);

    @Nullable
    Object getAssetByUuid(@NotNull String uuid, @NotNull Continuation<? super Asset> continuation);

    /**
     * The server upload, update and delete calls declare BallyhooException. transferAssetOnServer
     * declares none, so Java callers are not forced to catch it.
     */
    @Nullable
    Object uploadAreaToServer(@NotNull Area area, @NotNull Continuation<? super Area> continuation) throws BallyhooException;

    @Nullable
    Object uploadAssetToServer(@NotNull Asset asset, @NotNull Continuation<? super Asset> continuation) throws BallyhooException;

    @Nullable
    Object transferAssetOnServer(@NotNull Asset asset, int targetAreaId, @NotNull Continuation<? super Asset> continuation);

    @Nullable
    Object updateArea(@NotNull Area area, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object updateAssetOnServer(@NotNull Asset asset, @NotNull Continuation<? super Asset> continuation) throws BallyhooException;

    /**
     * Unlike updateArea, asset updates take a shouldSync flag alongside the entity.
     */
    @Nullable
    Object updateAsset(@NotNull Asset asset, boolean shouldSync, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object updateAreaOnServer(@NotNull Area area, @NotNull Continuation<? super Area> continuation) throws BallyhooException;

    @Nullable
    Object deleteAreaOnServer(@NotNull Area area, @NotNull Continuation<? super Area> continuation) throws BallyhooException;

    @Nullable
    Object deleteAssetOnServer(@NotNull Asset asset, @NotNull Continuation<? super Asset> continuation) throws BallyhooException;

    @Nullable
    Object deleteAsset(@NotNull Asset asset, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object deleteArea(@NotNull Area area, @NotNull Continuation<? super Unit> continuation);
}
