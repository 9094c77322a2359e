/*
 * Resolves chat resource ids to local URIs: locally stored entries are checked first, then the
 * network data source, and a download runs when neither has one. A set of in-flight ids keeps a
 * second caller from starting a duplicate download for the same resource.
 */
package com.renvevex.lime.hlsdk.message.gss

import android.net.Uri
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.misc.LocalFileCache

internal class GssResourceRepository(
    private val networkDataSource: GssNetworkDataSource,
    private val localFileCache: LocalFileCache
) : ResourceRepository {

    /**
     * Filled by setResourceIdUriItem, and takes priority over the data source's own mapping.
     */
    private val resourceIdUriMap = HashMap<String, Uri>()
    private val requestedResources = LinkedHashSet<String>()

    override suspend fun getUriFromResId(
        resourceId: String,
        chatId: String,
        startDownloadIfNeeded: Boolean
    ): Uri? {
        val localUri = getUriFromResourceId(resourceId)

        if (localUri != null) {
            return localUri
        }

        // A second request for an id that is still downloading gets null instead of waiting for
        // the first download.
        if (requestedResources.contains(resourceId)) {
            return null
        }

        requestedResources.add(resourceId)
        try {
            networkDataSource.downloadAndGetLocalUriForChat(resourceId, chatId)
        } finally {
            // Cleared once the download call returns or fails, so a later call can try again if no
            // URI was found.
            requestedResources.remove(resourceId)
        }

        // The id is looked up again after the download, and the result is null if the download
        // produced no URI.
        return getUriFromResourceId(resourceId)
    }

    override suspend fun downloadToPublicFolder(
        resId: String,
        filename: String,
        chatId: String
    ): Boolean {
        // The public copy is attempted only after a local URI has been found or downloaded.
        val uri = getUriFromResId(resId, chatId, startDownloadIfNeeded = true) ?: return false
        return localFileCache.saveToPublicFolder(uri, chatId, filename)
    }

    override fun getUriFromResourceId(resourceId: String): Uri? {
        return resourceIdUriMap[resourceId] ?: networkDataSource.getUriFromResourceId(resourceId)
    }

    override fun setResourceIdUriItem(
        resourceId: String,
        uri: Uri
    ) {
        resourceIdUriMap[resourceId] = uri
    }
}
