/*
 * Moves images and documents between content URIs, network URLs, the app's cache and temp files,
 * and public storage, and builds bitmap previews from them. Reads go through
 * getInputStreamFromUrl, which uses the ContentResolver or an OkHttp request depending on the URI
 * scheme. Writes go through writeInputStreamToFile, or write bytes directly into files that
 * PictureManager creates. Cache lookups are keyed by resource id and count a file as present only
 * when it exists with non-zero length, so an empty file is fetched again. All suspend functions
 * except saveToPublicFolder run their work inside Dispatchers.IO.
 */
package com.renvevex.lime.hlsdk.misc

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.PictureDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.webkit.URLUtil

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.caverock.androidsvg.SVG
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.shockwave.pdfium.PdfiumCore
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.misc.image.ImageHelper
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import timber.log.Timber

@Keep
object ResourceManager {
    private const val MILLIS_BASE = 1000
    private const val SECONDS_IN_MINUTE = 60

    // Formats a coordinate as an EXIF rational string: degrees, minutes and seconds in thousandths.
    private fun convertToDMS(degree: Double): String {
        // The sign is dropped here, so callers must write the hemisphere separately as the N/S or
        // E/W reference tag.
        val absolute = Math.abs(degree)

        val degrees = absolute.toInt()
        val minutes = ((absolute - degrees) * 60).toInt()
        // Example: 10.125 gives degrees 10, minutes (0.125 × 60 = 7.5) truncated to 7, and seconds
        // 0.5 × 60 × 1000 = 30000, formatted as "10/1,7/1,30000/1000".
        val seconds = ((absolute - degrees) * 60 - minutes) * 60 * 1000

        // Locale.US keeps ASCII digits, which the EXIF rational format needs, whatever the device
        // locale is.
        return String.format(
            Locale.US,
            "%d/1,%d/1,%d/1000",
            degrees,
            minutes,
            seconds.toInt()
        )
    }

    /**
     * Returns a stream for a new public file. On every API level the caller must close it: that
     * close publishes the file, through a media scan before Q or by releasing the MediaStore
     * descriptor from Q on.
     */
    private fun createFileForDownload(
        context: Context,
        fileName: String,
        mimeType: String = "image/jpeg"
    ): OutputStream? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createFileForDownloadQAndAbove(context, fileName, mimeType)
        } else createFileForDownloadPreQ(context, fileName, mimeType)
    }

    private fun createFileForDownloadPreQ(
        context: Context,
        fileName: String,
        mimeType: String
    ): OutputStream? {
        // The returned path already ends in fileName, so its parent is the folder that must exist
        // before the stream is opened.
        val fullOutputPath = getStorageDirectory(context, fileName)
        if (!fullOutputPath.exists()) {
            Timber.w("Path did not exist. Creating path: ${fullOutputPath.parent}")
            fullOutputPath.parent?.let {
                File(it).mkdirs()
            }
        }
        val file = File(fullOutputPath.parent, fileName)
        // The scan runs only after super.close() has flushed the data, so the media index sees the
        // complete file. Without it, the file would not show up in gallery apps before Q.
        return object : FileOutputStream(file) {
            override fun close() {
                super.close()
                MediaScannerConnection.scanFile(
                    context, arrayOf(file.absolutePath),
                    arrayOf(mimeType), null
                )
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private fun createFileForDownloadQAndAbove(
        context: Context,
        fileName: String,
        mimeType: String
    ): OutputStream? {
        val contentResolver: ContentResolver = context.contentResolver
        val contentValues = ContentValues()
        // From Q on, the MediaStore places the entry under Download/<application name> without any
        // storage permission.
        contentValues.apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + File.separator + getApplicationName(context)
            )
        }
        // insert returns null when the provider rejects the row. openFileDescriptor can also yield
        // null, and in both cases the caller gets null.
        val uri: Uri? = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        return uri?.let { contentResolver.openFileDescriptor(it, "w")?.let { parcelFileDescriptor ->
            ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor)
        }}
    }

    internal suspend fun createSVGPreview(
        context: Context,
        uri: Uri
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val inputStream = getInputStreamFromUrl(context, uri) ?: return@withContext null
                val svg: SVG = SVG.getFromInputStream(inputStream)
                val drawable = PictureDrawable(svg.renderToPicture())
                // The bitmap takes the SVG's intrinsic size. Any failure here, including
                // createBitmap rejecting a non-positive size, is caught below and returns null.
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // A white fill first, because getFilePreviewForResource saves this bitmap as JPEG,
                // which has no alpha. Transparent areas would otherwise come out black.
                canvas.drawColor(Color.WHITE)
                canvas.drawPicture(drawable.picture)
                bitmap
            } catch (e: Exception) {
                null
            }
        }
    }

    private fun getApplicationName(context: Context): String {
        return context.getString(context.applicationInfo.labelRes)
    }

    private fun getStorageDirectory(
        context: Context,
        fileName: String
    ): File {
        // Before Q without WRITE_EXTERNAL_STORAGE, the file goes into the app-specific Pictures
        // folder, which needs no permission. Otherwise it goes into the public
        // Pictures/<application name> folder.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        )
            File(
                checkNotNull(
                    context.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES
                    )
                ), fileName
            )
        else {
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), getApplicationName(context) + File.separator + fileName
            )
        }
    }

    @WorkerThread
    internal fun getUniqueTempFile(
        context: Context,
        name: String
    ): File {
        var resolvedTmp = PictureManager.getInstance().createTmpImageFile(context, name)
        // The base name and extension come from the first candidate, so suffixes do not pile up.
        // Example: if "photo.jpg" exists, the loop tries "photo-1.jpg", then "photo-2.jpg", and so
        // on. A name without an extension gets "notes-1" with no dot.
        if (resolvedTmp.exists()) {
            val extension = resolvedTmp.extension
            val fileNameWithoutExtension = resolvedTmp.nameWithoutExtension
            val separator = if (extension.isNotEmpty()) {
                "."
            } else {
                ""
            }
            var count = 1
            while (resolvedTmp.exists()) {
                val duplicatedFileName = "$fileNameWithoutExtension-$count$separator$extension"
                resolvedTmp = PictureManager.getInstance().createTmpImageFile(context, duplicatedFileName)
                count += 1
            }
        }
        return resolvedTmp
    }

    private fun safeCloseInputStream(inputStream: InputStream?) {
        try {
            inputStream?.close()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    internal fun writeInputStreamToFile(inputStream: InputStream, file: File): Boolean {
        return try {
            // Both streams are closed by use, even when copying fails. A failed copy can leave a
            // partial file behind, and the method returns false.
            inputStream.use { input -> file.outputStream().use { outputStream -> input.copyTo(outputStream) } }
            true
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }

    fun addLocationToImage(filePath: String, latitude: Double, longitude: Double) {
        try {
            // Only IOException is caught, which also covers saveAttributes on formats
            // ExifInterface cannot write.
            val exif = ExifInterface(File(filePath))

            val latString = convertToDMS(latitude)
            val longString = convertToDMS(longitude)

            Timber.d("addLocationToImage: $filePath with latitude: $latString and longitude: $longString")
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latString)
            // The reference tags carry the sign that convertToDMS drops. Zero counts as N or E.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (latitude >= 0) "N" else "S")
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longString)
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (longitude >= 0) "E" else "W")

            exif.saveAttributes()
        } catch (e: IOException) {
            Timber.e(e, "Error adding location to image")
        }
    }

    @Throws(IOException::class)
    fun convertByteArrayToBitmap(
        context: Context,
        frozenImage: ByteArray,
        rotation: Int
    ): Bitmap {
        // The rotation is stored as an EXIF orientation value in a temp JPEG, so ImageHelper can
        // read it back from the file and produce an upright bitmap.
        val orientation = PictureManager.getInstance().getExifOrientationFromRotation(rotation)
        val tempFile: File = PictureManager.getInstance().createTmpImageFile(context)
        val tempUri = getUriForFile(context, tempFile)
        tempFile.let {
            // The bytes must be written before ExifInterface opens the file, and the attributes
            // saved before decoding. Otherwise the orientation tag would be missing when
            // resolveRotation reads it.
            FileOutputStream(it).use { output ->
                output.write(frozenImage)
            }
            val exif = ExifInterface(it.path)
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            exif.saveAttributes()
        }
        // Decoding uses the FileProvider URI from getUriForFile, so the temp file must sit under a
        // path that provider serves.
        val bitmap = ImageHelper.decodeBitmap(context, tempUri) ?: throw IOException("Failed to decode bitmap")

        val bitmapRotation = ImageHelper.resolveRotation(bitmap, context, tempUri)
        val rotatedBitmap = ImageHelper.rotateAndFlipBitmapInt(
            bitmapRotation.bitmap,
            bitmapRotation.rotation,
            false,
            false
        )
        return rotatedBitmap
    }

    suspend fun getCachedResource(context: Context, resourceId: String): Uri? {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val file = PictureManager.getInstance().createCacheFile(context, resourceId)
                // An empty cached file is treated as missing, so a write that failed earlier is
                // not served.
                if (file != null && file.exists() && file.length() > 0L) {
                    Uri.fromFile(file)
                } else {
                    null
                }
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun getFilePreviewForResource(
        resourceId: String,
        uri: Uri,
        context: Context,
        mimeType: String
    ): Uri? {
        return withContext(Dispatchers.IO) {
            // Previews are cached as their own temp file, "preview_<resourceId>", separate from
            // the cached source. A non-empty file is reused without reading the source again.
            val previewFile = PictureManager.getInstance().createTmpImageFile(context, "preview_$resourceId")
            if (previewFile == null) {
                return@withContext null
            }
            if (previewFile.exists() && previewFile.length() > 0L) {
                return@withContext Uri.fromFile(previewFile)
            }
            // The source is cached first, whatever the type. For types other than PDF and SVG this
            // still downloads the resource, and the preview then returns null.
            val pdfFile = saveResourceToCacheIfNotExist(context, resourceId, uri) ?: return@withContext null
            return@withContext try {
                val bitmapPreview = when {
                    ExtensionConstants.isPDFMimeType(mimeType) -> {
                        val pdfiumCore = PdfiumCore(context)
                        // The PDF page is rendered from the cached copy. The SVG branch below
                        // reads the original uri again instead.
                        PictureManager.getInstance().getDocumentPage(1, context, pdfiumCore, pdfFile, "")
                    }
                    ExtensionConstants.isImageSVGMimeType(mimeType) -> {
                        createSVGPreview(context, uri)
                    }
                    else -> null
                } ?: return@withContext null
                val outputStream = ByteArrayOutputStream()
                // JPEG quality 30 keeps the preview file small. The bitmap is drawn on white, so
                // losing alpha does not matter.
                bitmapPreview.compress(Bitmap.CompressFormat.JPEG, 30, outputStream)
                val bitmapByte = outputStream.toByteArray()
                previewFile.let {
                    FileOutputStream(it).use { output ->
                        output.write(bitmapByte)
                    }
                }
                Uri.fromFile(previewFile)
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun getInputStreamFromUrl(context: Context, url: Uri): InputStream? {
        return withContext(Dispatchers.IO) {
            try {
                return@withContext if (!URLUtil.isNetworkUrl(url.toString())) {
                    context.contentResolver.openInputStream(url)
                } else {
                    val request = Request.Builder()
                        .url(url.toString())
                        .build()
                    // The call runs synchronously on this IO thread. Wrapping it with
                    // FirebasePerfOkHttpClient records it as a traced network request. A new
                    // client is built on each call.
                    val response = FirebasePerfOkHttpClient.execute(OkHttpClient.Builder().build().newCall(request))
                    if (!response.isSuccessful) {
                        response.close()
                        return@withContext null
                    }
                    // On success the body stream is returned open. The caller owns it, and closing
                    // it also releases the response.
                    response.body?.byteStream()
                }
            } catch (e: Exception) {
                return@withContext null
            }
        }
    }

    fun getMimeType(context: Context, uri: Uri, default: String = "image/png"): String {
        // The resolver's type is asked first, since content URIs may carry no extension. The
        // extension of the URI string is the fallback, lowercased so that "JPG" resolves to
        // "image/jpeg". If neither gives a type, default is returned.
        var mimeType = context.contentResolver?.getType(uri)
        if (mimeType == null || mimeType.isEmpty()) {
            val fileExtension: String? = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            if (null != fileExtension) {
                mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
            }
        }
        return mimeType ?: default
    }

    fun getNameFromUri(context: Context, uri: Uri): String {
        return try {
            if (uri.toString().isEmpty()) {
                return ""
            }
            val fileName: String
            // A null cursor, an empty cursor (where getString throws after moveToFirst fails), a
            // missing DISPLAY_NAME column and any other exception all give an empty string.
            val cursor = context.contentResolver?.query(uri, null, null, null, null) ?: return ""
            cursor.use {
                it.moveToFirst()
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                fileName = if (nameIndex >= 0) {
                    it.getString(nameIndex)
                } else {
                    ""
                }
            }
            fileName
        } catch (e: Exception) {
            ""
        }
    }

    fun getPlaceholderBasedOnMimeType(mimeType: String): Int {
        // PDF is checked before video. Any other type gets the generic file icon, taken from the
        // id ThemeManager returns for the base drawable.
        return when {
            ExtensionConstants.isPDFMimeType(mimeType) -> {
                ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_file_pdf_solid)
            }
            ExtensionConstants.isVideoMimeType(mimeType) -> {
                ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_videocam)
            }
            else -> ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_file_solid)
        }
    }

    fun getSizeFromUri(context: Context, uri: Uri): Int {
        context.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            // The size is read as Long and truncated with toInt, so sizes above Int.MAX_VALUE wrap
            // around. A null cursor gives 0.
            return cursor.getLong(index).toInt()
        }
        return 0
    }

    fun getUriForFile(context: Context, file: File): Uri {
        // The authority must match a FileProvider declared for this package. FileProvider throws
        // IllegalArgumentException for files outside the paths it is configured to serve.
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".hl.fileprovider",
            file
        )
    }

    suspend fun resizeImageAndSaveTempFile(context: Context, uri: Uri): Uri? {
        return withContext(Dispatchers.IO) {
            val mimeType = getMimeType(context, uri, "application/octet-stream")
            val fileName = getNameFromUri(context, uri)

            // Types that cannot be decoded natively are returned as they are, without a resize or
            // a copy.
            if (!ExtensionConstants.isNativelySupportedImageType(mimeType)) {
                return@withContext uri
            }

            val bitmap = PictureManager.getInstance().getBitmapFromUri(context, uri)
            val width = bitmap.width
            val height = bitmap.height
            val maxDimension = 2048
            // Only images larger than 2048 px on some side are rewritten. Example: 3000×1500 is
            // resized, while 2048×2048 returns the original uri.
            if (width <= maxDimension && height <= maxDimension) {
                return@withContext uri
            }

            val inputStream = PictureManager.getInstance().getInputStreamFromUriTryResize(context, null, uri, mimeType)
            // The temp file is named after the source's display name, made unique so an earlier
            // copy is never overwritten.
            val tempFile = getUniqueTempFile(context, fileName)

            inputStream.use { input ->
                tempFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            return@withContext Uri.fromFile(tempFile)
        }
    }

    fun saveBitmapToFile(context: Context, imageBitmap: Bitmap): String {
        val tempFile: File = PictureManager.getInstance().createTmpImageFile(context)
        // Encoded at JPEG quality 100. The returned absolute path is the only handle the caller
        // gets to the temp file.
        val byteArray = PictureManager.getInstance().getJpegByteArrayFromBitmap(imageBitmap, 100, "image/jpeg")
        tempFile.let {
            FileOutputStream(it).use { output ->
                output.write(byteArray)
            }
        }
        return tempFile.absolutePath
    }

    suspend fun saveResourceToCacheIfNotExist(context: Context, resourceId: String, uri: Uri): Uri? {
        return withContext(Dispatchers.IO) {
            return@withContext try {
                // The cache file is keyed by resourceId, and a non-empty one is returned without
                // reading uri.
                val pdfFile = PictureManager.getInstance().createCacheFile(context, resourceId) ?: return@withContext null
                if (pdfFile.exists() && pdfFile.length() > 0L) {
                    return@withContext Uri.fromFile(pdfFile)
                }
                // takeIf drops the stream when the write fails, so the result is null.
                // writeInputStreamToFile closes the stream in both cases.
                getInputStreamFromUrl(context, uri)?.takeIf { inputStream ->
                    writeInputStreamToFile(inputStream, pdfFile)
                }?.let {
                    return@withContext Uri.fromFile(pdfFile)
                }
                null
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    suspend fun saveToPublicFolder(
        context: Context,
        uri: Uri,
        mimeType: String,
        fileName: String = ""
    ): Boolean {
        return try {
            // This function does not switch dispatchers: only the stream opening moves to IO, and
            // the copy below runs on the caller's dispatcher.
            val inputStream = getInputStreamFromUrl(context, uri) ?: return false
            val outputStream = createFileForDownload(
                context = context,
                fileName = fileName.ifEmpty {
                    "ATTACHMENT_" + SimpleDateFormat(
                        "MM-dd-yyyy HH-mm-ss",
                        Locale.getDefault()
                    ).format(Date()) + "." + mimeType.split("/")[1]
                }, mimeType = mimeType
            )

            if (outputStream != null) {
                // Closing the output stream through use is what publishes the file, by a media
                // scan before Q or by releasing the MediaStore descriptor from Q on.
                inputStream.use { input -> outputStream.use { oS -> input.copyTo(oS) } }
            } else {
                // No output target was created, so the open input is closed here and not leaked.
                safeCloseInputStream(inputStream)
                return false
            }

            true
        } catch (e: IOException) {
            Timber.e(e, ("ANDRSDK-903 ${e.message}"))
            false
        }
    }

    fun storeBitmap(context: Context, resourceId: String, bitmap: Bitmap) {
        try {
            // Overwrites any cached file for resourceId with a quality-100 JPEG. Failures are only
            // logged, so the caller cannot tell whether the store worked.
            val file = PictureManager.getInstance().createCacheFile(context, resourceId)
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val bitmapData: ByteArray = byteArrayOutputStream.toByteArray()
            FileOutputStream(file).use { fos ->
                fos.write(bitmapData)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun storeData(context: Context, uri: Uri, resourceId: String) {
        val inputStream = try {
            // A failed or null open ends the call without storing anything.
            context.contentResolver?.openInputStream(uri)
        } catch (e: Exception) {
            Timber.e(e)
            null
        } ?: return
        try {
            storeFile(context, resourceId, inputStream)
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            safeCloseInputStream(inputStream)
        }
    }

    fun storeFile(context: Context, resourceId: String, inputStream: InputStream): Uri? {
        return try {
            val file = PictureManager.getInstance().createCacheFile(context, resourceId)
            // On success returns a file URI for the cache entry and on failure null. The input
            // stream is closed on every path.
            if (writeInputStreamToFile(inputStream, file)) Uri.fromFile(file) else null
        } catch (e: Exception) {
            Timber.e(e)
            null
        } finally {
            safeCloseInputStream(inputStream)
        }
    }
}
