package com.renvevex.lime.hlsdk.message.galdr

import android.net.Uri
import java.util.Collections
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This implementation uses Galdr server to download resources.
 *
 * Steps followed in downloading resources:
 * 1. First check the `resourceIdUriMap` hashmap to get the resourceId-uri mapping.
 * 2. If not found, checks in the local cache.
 * 3. If not found, downloads the resource from network.
 * 4. Unless `cacheLocally` is false, saves the resource to local cache and returns the local uri.
 */
class GaldrResourceRepository(
    private val sessionToken: String,
    private val galdrNetworkDataSource: GaldrNetworkDataSource,
    private val localFileCache: LocalFileCache,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ResourceRepository {

    /** Map of [resourceId] -> [Uri] */
    private val resourceIdUriMap: HashMap<String, Uri> = HashMap()

    /** Set of resource IDs that are currently being requested. */
    private val requestedResources: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    /** Downloads the resource from [uri] to local cache and returns the uri of the local cached version */
    private suspend fun downloadUrlToLocalCache(resourceId: String, uri: Uri): Uri? {
        // Save to local cache unless it is already there
        localFileCache.saveResourceToCacheIfNotExist(resourceId, uri)?.let { cachedUri ->
            setupUrlForResourceAndAllowRequests(resourceId, cachedUri)
            return cachedUri
        }

        // No cached version available, use the network URI
        setupUrlForResourceAndAllowRequests(resourceId, uri)
        // Reached when saving to the cache returns null; the network uri is stored and returned
        // instead.
        return uri
    }

    private fun setupUrlForResourceAndAllowRequests(resourceId: String, uri: Uri) {
        setResourceIdUriItem(resourceId, uri)
        requestedResources.remove(resourceId)
    }

    /**
     * Forces caching so the public copy is made from the local file whenever saving succeeded. A
     * missing uri gives false.
     */
    override suspend fun downloadToPublicFolder(resourceId: String, fileName: String, mimeType: String): Boolean = withContext(ioDispatcher) {
        getUriFromResId(resourceId, mimeType, true)?.let { uri ->
            localFileCache.saveToPublicFolder(uri, mimeType, fileName)
        } ?: false
    }

    /**
     * Lookup order is the in-memory map, then the local cache, then the network. Whichever uri is
     * found first is stored in the map and returned on later calls.
     */
    override suspend fun getUriFromResId(resourceId: String, mimeType: String, cacheLocally: Boolean): Uri? = withContext(ioDispatcher) {
        // Check if the resourceId is already in the resources map
        val uri = getUriFromResourceId(resourceId)
        if (uri != null) return@withContext uri

        // Marks the id as in flight. Every later exit clears the mark, either directly or through
        // setupUrlForResourceAndAllowRequests.
        requestedResources.add(resourceId)

        // Check local cache
        localFileCache.get(resourceId)?.let { cachedUri ->
            setupUrlForResourceAndAllowRequests(resourceId, cachedUri)
            return@withContext cachedUri
        }

        // Download from network
        val networkUri = galdrNetworkDataSource.getResourceUrlFromNetwork(sessionToken, resourceId)
        // Null means the network has no url. No map entry is stored, so a later call tries the
        // network again.
        if (networkUri == null) {
            // If the resource is not found on the network, remove it from the requested set
            requestedResources.remove(resourceId)
            return@withContext null
        }

        // A map entry is returned at the top regardless of cacheLocally. An uncached network uri
        // stored here is reused even by later calls that ask for caching.
        if (cacheLocally)
            return@withContext downloadUrlToLocalCache(resourceId, networkUri)

        // Not caching the resource, use the network URI
        setupUrlForResourceAndAllowRequests(resourceId, networkUri)
        return@withContext networkUri
    }

    override fun getUriFromResourceId(resourceId: String): Uri? = synchronized(resourceIdUriMap) { resourceIdUriMap[resourceId] }

    override fun setResourceIdUriItem(resourceId: String, uri: Uri) {
        synchronized(resourceIdUriMap) { resourceIdUriMap[resourceId] = uri }
    }
}
