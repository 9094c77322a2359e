/*
 * Declares the remote operations on assets: create and update send request models, listing is
 * fetched in pages, and delete and transfer act by numeric id, each resuming with an Asset.
 */
package com.renvevex.lime.smartpins.data.asset;

import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest;
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest;
import com.renvevex.lime.smartpins.Asset;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AssetNetworkDataSource {
    @Nullable
    Object createAsset(@NotNull CreateAssetRequest createAssetRequest, @NotNull Continuation<? super Asset> continuation);

    @Nullable
    Object updateAsset (@NotNull UpdateAssetRequest updateAssetRequest,@NotNull Continuation<? super Asset> continuation);

    @Nullable
    Object getAssetsListPaginated(int limit,@Nullable Object after,@NotNull Continuation<? super AssetsListPage> continuation);

    /**
     * Unlike area deletion, deleting an asset passes a version number along with its id.
     */
    @Nullable
    Object deleteAsset(int assetId,int version,@NotNull Continuation<? super Asset> continuation);

    /**
     * Takes both an asset id and an area id and resumes with the Asset the call returns.
     */
    @Nullable
    Object transferAsset(int assetId,int areaId,@NotNull Continuation<? super Asset> continuation);
}
