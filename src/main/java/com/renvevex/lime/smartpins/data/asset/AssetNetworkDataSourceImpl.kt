/*
 * Turns the callback-style HLSmartPinsClient requests into suspend functions for creating,
 * deleting, listing, transferring and updating assets. Each operation suspends with
 * suspendCoroutine, starts one client call, and resumes from its done or fail callback.
 * Single-asset results are rebuilt with AssetSerializer. A raw asset page goes through
 * handleAssetsListPaginatedDone, which builds an AssetsListPage from the page's "entries" array
 * and "after" cursor.
 */
package com.renvevex.lime.smartpins.data.asset

import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient
import com.renvevex.lime.smartpins.Asset
import javax.inject.Inject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class AssetNetworkDataSourceImpl @Inject constructor(
        private val client : HLSmartPinsClient) : AssetNetworkDataSource {

    // Parses one page of assets; any parsing failure is passed to the continuation
    private fun handleAssetsListPaginatedDone(assetsPageDict: Map<String, Any>,
                                              continuation: Continuation<AssetsListPage>) {
        try {
            Timber.d("Obtained assets page")
            val assets = ArrayList<Asset>()
            // A missing or non-array "entries" value makes this cast throw, and the catch below
            // turns that into a failed resume.
            val entries = assetsPageDict["entries"] as Array<*>
            for (entryDictAny in entries) {
                // Entries that are not HashMaps are logged and skipped. For example, 5 entries
                // with one bad one give a page of 4 assets.
                if (entryDictAny is HashMap<*, *>) {
                    val entryDict = entryDictAny as HashMap<String, Any>
                    val asset = AssetSerializer.deserialize(entryDict)
                    assets.add(asset)
                } else {
                    Timber.e("Invalid entity in assets list: %s", entryDictAny)
                }
            }
            // An absent "after" key gives null. A non-string value makes the cast throw.
            val lastKey = assetsPageDict["after"] as String?

            continuation.resume(AssetsListPage(assets, lastKey))
        } catch (exception: Exception) {
            continuation.resumeWithException(exception)
        }
    }

    override suspend fun createAsset(request: CreateAssetRequest): Asset {
        return suspendCoroutine { cont ->

            client.createAsset(request).done { createdAssetDict ->

                Timber.d("Created asset")
                // runCatching makes a null payload or a deserialization error resume the caller
                // with that exception instead of throwing inside the callback.
                cont.resumeWith(runCatching { AssetSerializer.deserialize(createdAssetDict!!) })
            }.fail { error ->
                Timber.e(error, "Failed to create asset")
                // The caller's suspended call throws the client's own error.
                cont.resumeWithException(error!!)
            }
        }
    }

    override suspend fun deleteAsset(assetId: Int, ownerId: Int): Asset {
        return suspendCoroutine { cont ->

            client.deleteAsset(assetId, ownerId).done { deletedAssetDict ->

                Timber.d("Deleted asset")
                cont.resumeWith(runCatching { AssetSerializer.deserialize(deletedAssetDict!!) })
            }.fail { error ->
                Timber.e(error, "Failed to delete asset")
                cont.resumeWithException(error!!)
            }
        }
    }

    /**
     * Pass the previous page's lastKey as after to get the following page. The value goes to the
     * client unchanged.
     */
    override suspend fun getAssetsListPaginated(limit: Int, after: Any?): AssetsListPage {

        return suspendCoroutine { cont ->
            try {

                // On success, the helper resumes the continuation with the page or with a parsing
                // exception.
                client.getAssetsListPaginated(limit, after).done { assetsPageDict ->

                    handleAssetsListPaginatedDone(assetsPageDict!!, cont)

                }.fail { error ->
                    Timber.e(error, "Failed to get getAssetsListPaginated")
                    cont.resumeWithException(error!!)
                }
            } catch(exception :Exception) {
                // Catches exceptions thrown while starting the request, before any callback can
                // run.
                cont.resumeWithException(exception)
            }

        }
    }

    override suspend fun transferAsset(assetId: Int, targetAreaId: Int): Asset {
        return suspendCoroutine { cont ->

            client.transferAsset(assetId, targetAreaId).done { transferredAssetDict ->

                Timber.d("Transferred asset")
                // Same pattern as createAsset: any failure in deserialization reaches the caller
                // as an exception.
                cont.resumeWith(runCatching { AssetSerializer.deserialize(transferredAssetDict!!) })
            }.fail { error ->
                Timber.e(error, "Failed to transfer asset")
                cont.resumeWithException(error!!)
            }
        }
    }

    override suspend fun updateAsset(request: UpdateAssetRequest): Asset {
        return suspendCoroutine { cont ->

            client.updateAsset(request).done { updatedAssetDict ->

                Timber.d("Updated asset")
                cont.resumeWith(runCatching { AssetSerializer.deserialize(updatedAssetDict!!) })
            }.fail { error ->
                Timber.e(error, "Failed to update asset")
                cont.resumeWithException(error!!)
            }
        }
    }
}
