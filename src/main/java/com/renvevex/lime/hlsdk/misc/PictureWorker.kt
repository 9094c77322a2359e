/*
 * Runs image and video helpers off the caller's thread. Every suspend method switches to the
 * injected ioDispatcher and hands the work to ResourceManager or the PictureManager singleton,
 * returning what it gets back. saveBitmap encodes to JPEG into a temp file and returns a Uri for
 * that file. The SVG methods render the SVG to a bitmap first, then either resize it or turn it
 * into a PNG stream. The only state held is the context and the dispatcher.
 */
package com.renvevex.lime.hlsdk.misc

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.renvevex.lime.hlsdk.di.SdkScope
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Scoped to the SdkScope component, so instances follow that component's lifetime; it holds no
 * mutable state, so concurrent calls don't interfere.
 */
@SdkScope
class PictureWorker @Inject constructor(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) {

    suspend fun getFilenameFromUri(contentUri: Uri): String? {
        return withContext(ioDispatcher) {
            return@withContext ResourceManager.getNameFromUri(context, contentUri)
        }
    }


    suspend fun saveBitmap(bitmap: Bitmap, name: String): Uri? {
        return withContext(ioDispatcher) {
            val file = PictureManager.getInstance().createTmpImageFile(context, name)
            try {
                val bytes = ByteArrayOutputStream()
                // compress returns false when the bitmap can't be encoded; that path returns null
                // without writing. 100 is the highest JPEG quality.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)) {
                    return@withContext null
                }
                // use closes the stream even if write throws, and the exception then reaches the
                // catch below.
                FileOutputStream(file).use { fo ->
                    fo.write(bytes.toByteArray())
                }
            } catch (e: Exception) {
                // A failed compress or write is logged and not rethrown; null is returned
                // instead of a Uri to an empty or partly written file.
                Timber.e(e)
                return@withContext null
            }
            // Reached only after a successful compress and write, so the Uri points at a fully
            // written file.
            PictureManager.getInstance().getUriForImage(context, file)
        }
    }

    suspend fun resizeImageAndSaveTempFile(contentUri: Uri): Uri? {
        return withContext(ioDispatcher) {
            return@withContext ResourceManager.resizeImageAndSaveTempFile(context, contentUri)
        }
    }


    suspend fun getInputStreamFromBitmap(bitmap: Bitmap, mimeType: String): InputStream {
        return withContext(ioDispatcher) {
            // The whole encoded image is held in memory before it is wrapped as a stream; 35 is
            // passed as a fixed argument for every mimeType.
            ByteArrayInputStream(
                PictureManager.getInstance().getJpegByteArrayFromBitmap(
                    bitmap,
                    35,
                    mimeType
                )
            )
        }
    }


    suspend fun getInputStreamFromUriTryResize(uri: Uri, targetType: String): InputStream {
        return withContext(ioDispatcher) {
            // The second argument is always null here.
            return@withContext PictureManager.getInstance().getInputStreamFromUriTryResize(
                context, null,
                uri, targetType
            )
        }
    }


    suspend fun convertSVGToBitmapAndGetInputStream(uri: Uri): InputStream? {
        return withContext(ioDispatcher) {
            val image = PictureManager.getInstance().createBitmapForUploadFromSVG(context, uri)
            // Returns null when the SVG couldn't be rendered; otherwise the stream is requested as
            // image/png.
            return@withContext if (image != null) {
                PictureManager.getInstance().resizeAndGetInputStream(image, "image/png")
            } else {
                null
            }
        }
    }

    /**
     * Generates a [Bitmap] from a [Uri]
     *
     * @param uri -> Input file uri
     * @param targetType -> target type
     * @return -> a [Bitmap]
     */
    suspend fun generateThumbnail(uri: Uri, targetType: String): Bitmap? {
        return withContext(ioDispatcher) {
            // The context is passed last here, unlike the other PictureManager calls.
            return@withContext PictureManager.getInstance().generateThumbnail(
                null,
                uri, targetType, context
            )
        }
    }


    suspend fun generateVideoThumbnail(
        originalImageFile: File,
        targetContentType: String,
    ): Bitmap? {
        return withContext(ioDispatcher) {
            // Takes a File rather than a Uri, unlike the image methods.
            return@withContext PictureManager.getInstance()
                .generateVideoThumbnail(originalImageFile, targetContentType)
        }
    }


    suspend fun convertSVGToBitmap(uri: Uri) : Bitmap? {
        return withContext(ioDispatcher) {
            val image = PictureManager.getInstance().createBitmapForUploadFromSVG(context, uri)
            return@withContext if (image != null) {
                // Unlike convertSVGToBitmapAndGetInputStream, this returns the resized Bitmap
                // itself rather than a stream.
                PictureManager.getInstance().resizeForUpload(image)
            } else {
                null
            }
        }
    }


}
