/*
 * Declares asynchronous operations for managing areas and the assets inside them: paginated
 * listing, creation, update and deletion for each, plus moving an asset to another area. Every
 * operation returns a jdeferred Promise that resolves to a string-keyed map or rejects with a
 * Throwable, with an unspecified progress type. Asset listing and deletion are scoped by an area
 * ID. Creation and updates take request objects from the client models library, and deletions and
 * transfers take plain int IDs.
 */
package com.renvevex.lime.hlsdk.client.smartPins;

import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest;

import java.util.Map;

import org.jdeferred2.Promise;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HLSmartPinsClient {
    // get areas list paginated
    @NotNull Promise<Map<String, Object>, Throwable, ?> getAreasListPaginated(int page, @Nullable Object s);

    // create area
    @NotNull Promise<Map<String, Object>, Throwable, ?> createArea(@NotNull CreateAreaRequest data);

    // update area
    @NotNull Promise<Map<String, Object>, Throwable, ?> updateArea(@NotNull UpdateAreaRequest data);

    // delete area
    @NotNull Promise<Map<String, Object>, Throwable, ?> deleteArea(int areaId);

    // get assets list paginated
    @NotNull Promise<Map<String, Object>, Throwable, ?> getAssetsListPaginated(int areaId, @Nullable Object s);

    // create asset
    @NotNull Promise<Map<String, Object>, Throwable, ?> createAsset(@NotNull CreateAssetRequest data);

    // update asset
    @NotNull Promise<Map<String, Object>, Throwable, ?> updateAsset(@NotNull UpdateAssetRequest data);

    // delete asset
    @NotNull Promise<Map<String, Object>, Throwable, ?> deleteAsset(int areaId, int assetId);

    // transfer asset
    @NotNull Promise<Map<String, Object>, Throwable, ?> transferAsset(int assetId, int newAreaId);
}
