/*
 * Supplies Coil with preview images for media URIs: the factory builds one fetcher per request,
 * and fetch resolves the MIME type, generates a thumbnail on the IO dispatcher, then re-encodes it
 * as PNG bytes in an in-memory buffer. If no thumbnail is produced, fetch returns null instead of
 * an image source.
 */
package com.renvevex.lime.controllers.shareMedia.imageLoader

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options

import com.talsatra.common.utils.s3uploader.FileUtils
import com.renvevex.lime.hlsdk.misc.PictureManager

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okio.Buffer
import okio.BufferedSource
import okio.ByteString.Companion.toByteString

import timber.log.Timber

class MediaPreviewFetcher(
    private val context: Context,
    private val data: Uri
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        // The non-null assertion throws if no MIME type is resolved; the same value is passed to
        // thumbnail generation and reported on the result.
        val mimeType = FileUtils.getMimeType(context, data)!!
        val bitmap: Bitmap? = getPreviewBitmap(context, data, mimeType)
        if (bitmap == null) {
            return null
        }

        return SourceResult(
            source = ImageSource(
                source = bitmapToBufferedSource(bitmap), context = context
            ),
            mimeType = mimeType,
            dataSource = DataSource.DISK
        )
    }

    private suspend fun getPreviewBitmap(context: Context, mediaUri: Uri, mimeType: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                PictureManager.getInstance().generateThumbnail(null, mediaUri, mimeType, context)
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    private fun bitmapToBufferedSource(bitmap: Bitmap): BufferedSource {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so quality 100 has no effect; the whole bitmap is compressed into
        // memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)

        val buffer = Buffer()
        val byteArray = outputStream.toByteArray()
        // Copies the full byte array into the Okio buffer, which is then returned as the readable
        // source.
        buffer.write(byteArray.toByteString(0, byteArray.size))

        return buffer
    }

    class Factory(
        val context: Context,
    ) : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader): Fetcher {
            return MediaPreviewFetcher(context, data)
        }
    }
}
