/*
 * Exposes ResourceManager's cache, preview and storage operations as suspend functions that switch
 * to the injected IO dispatcher, so callers can start disk work from the main thread. Each method
 * passes the held context along with its arguments. The expression-bodied methods return
 * ResourceManager's result. The two block-bodied save overloads, for a bitmap and for a URI,
 * return Unit instead.
 */
package com.renvevex.lime.hlsdk.misc

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.renvevex.lime.hlsdk.di.SdkScope
import java.io.InputStream
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@SdkScope
class LocalFileCache @Inject constructor(
    private val context: Context, private val ioDispatcher: CoroutineDispatcher
) {
    suspend fun get(key: String) = withContext(ioDispatcher) {
        ResourceManager.getCachedResource(context, key)
    }

    suspend fun getFilePreviewForResource(
        fileId: String, uri: Uri, ext: String
    ) = withContext(ioDispatcher) {
        ResourceManager.getFilePreviewForResource(fileId, uri, context, ext)
    }

    suspend fun save(bitmap: Bitmap, key: String) {
        withContext(ioDispatcher) {
            ResourceManager.storeBitmap(context, key, bitmap)
        }
    }

    suspend fun saveResourceToCacheIfNotExist(
        key: String, uri: Uri
    ) = withContext(ioDispatcher) {
        ResourceManager.saveResourceToCacheIfNotExist(context, key, uri)
    }

    suspend fun saveToPublicFolder(
        uri: Uri, path: String, mimeType: String
    ) = withContext(ioDispatcher) {
        ResourceManager.saveToPublicFolder(context, uri, path, mimeType)
    }

    suspend fun save(stream: InputStream, key: String) = withContext(ioDispatcher) {
        ResourceManager.storeFile(context, key, stream)
    }

    suspend fun save(uri: Uri, key: String) {
        withContext(ioDispatcher) {
            ResourceManager.storeData(context, uri, key)
        }
    }
}
