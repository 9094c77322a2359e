/*
 * Uploads content behind a content URI to S3, or copies an existing object inside the same bucket,
 * and returns a CloudFront URL for the new object. Each call fetches session credentials from the
 * provider and builds an S3 client for the region in those credentials. The object key is the
 * organization base path, normalized to end in a slash, followed by a random UUID and an extension
 * taken from the MIME type. The size helpers try the content provider's SIZE column first and then
 * the asset file descriptor, using 0 when neither gives a size. Both suspend methods run on the IO
 * dispatcher.
 */
package com.renvevex.lime.workboxmessages.worker

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.RegionUtils
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectResult
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Locale
import java.util.UUID

class S3UploaderImpl(
    private val credentialsProvider: AwsCredentialsProvider
) : S3Uploader {

    /**
     * Reads SIZE from the first row only. It returns 0 when the cursor is empty or has no SIZE
     * column.
     */
    private fun getCursorSize(cursor: Cursor): Long {
        var size: Long = 0
        if (cursor.moveToFirst()) {
            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            if (sizeIndex != -1) {
                size = cursor.getLong(sizeIndex)
            }
        }
        return size
    }

    /**
     * A missing file is logged and gives 0. The descriptor length can also be UNKNOWN_LENGTH (-1),
     * which upload ignores because it sets a length only when the size is positive.
     */
    private fun getSizeFromDescriptor(context: Context, uri: Uri): Long {
        val fileDescriptor: AssetFileDescriptor? = try {
            context.contentResolver.openAssetFileDescriptor(uri, "r")
        } catch (e: FileNotFoundException) {
            Timber.e(e)
            null
        }
        return fileDescriptor?.use {
            it.length
        } ?: 0L
    }

    private fun queryCursor(context: Context, uri: Uri): Cursor? {
        val returnCursor = context.contentResolver.query(uri, null, null, null, null)
        return returnCursor
    }

    /**
     * The descriptor is tried only when the query returns no cursor. A cursor without a usable
     * size still gives 0 without that fallback, and any exception also gives 0.
     */
    private fun getSize(context: Context, uri: Uri): Long {
        return try {
            queryCursor(context, uri)?.use {
                getCursorSize(it)
            } ?: getSizeFromDescriptor(context, uri)
        } catch (e: Exception) {
            Timber.e(e)
            0L
        }
    }

    /**
     * No separator is added between folderPath and fileKey. This relies on
     * generateFolderPathFromSubPath returning either an empty path or one ending in "/".
     */
    internal fun getS3CloudFrontUrl(cloudFrontUrl: String, folderPath: String, fileKey: String): String {
        return "https://" + cloudFrontUrl + "/" + folderPath + fileKey
    }

    override suspend fun upload(context: Context, stringUri: String, mimeType: String): String {
        return withContext(Dispatchers.IO) {
            val uri = Uri.parse(stringUri)
            val credentials = credentialsProvider.getAwsCredentials() ?: throw IllegalArgumentException("S3 credentials not provided")
            val awsCredentials = BasicSessionCredentials(credentials.accessKeyId, credentials.secretAccessKey, credentials.sessionToken)
            val s3Client = AmazonS3Client(awsCredentials, RegionUtils.getRegion(credentials.s3Region))
            val fileKey: String = generateFileKey(mimeType)
            val folderPath: String = generateFolderPathFromSubPath(credentials.s3OrganizationBasePath)
            val fullPath = folderPath + fileKey
            val metadata = ObjectMetadata().apply {
                val size = getSize(context, uri)
                // A non-positive size leaves contentLength unset rather than sending 0 or -1.
                if (size > 0) {
                    contentLength = size
                }
                contentType = mimeType
                sseAlgorithm = ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION
            }
            // The stream is closed in finally even when putObject throws. The exception still
            // propagates to the caller.
            var inputStream: InputStream? = null
            try {
                inputStream = context.contentResolver.openInputStream(uri)
                val result: PutObjectResult = s3Client.putObject(credentials.bucketName, fullPath, inputStream, metadata)
                Timber.d("S3 upload result: $result")
            } finally {
                inputStream?.close()
            }

            // The URL is built from the same folderPath and fileKey used as the S3 key, so it
            // points at the object just written.
            getS3CloudFrontUrl(credentials.cloudFrontUrl, folderPath, fileKey)
        }
    }

    override suspend fun copy(context: Context, url: String, mimeType: String): String {
        return withContext(Dispatchers.IO) {
            Timber.d("copy url: $url")
            val credentials = credentialsProvider.getAwsCredentials() ?: throw IllegalArgumentException("S3 credentials not provided")
            val awsCredentials = BasicSessionCredentials(credentials.accessKeyId, credentials.secretAccessKey, credentials.sessionToken)
            val s3Client = AmazonS3Client(awsCredentials, RegionUtils.getRegion(credentials.s3Region))
            val fileKey: String = generateFileKey(mimeType)
            val folderPath: String = generateFolderPathFromSubPath(credentials.s3OrganizationBasePath)
            val sourceFile = url.replace("https://", "").replace(credentials.cloudFrontUrl + "/", "")
            Timber.d("sourceFile: $sourceFile")
            s3Client.copyObject(
                credentials.bucketName,
                sourceFile,
                credentials.bucketName,
                folderPath + fileKey)
            getS3CloudFrontUrl(credentials.cloudFrontUrl, folderPath, fileKey)
        }
    }

    internal fun generateFileKey(mimeType: String): String {
        // An unknown MIME type falls back to "jpg". The extension is lowercased with the default
        // locale.
        val extension: String = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
        val imageName = StringBuilder(UUID.randomUUID().toString())
        if (!TextUtils.isEmpty(extension)) {
            imageName.append(".").append(extension.lowercase(Locale.getDefault()))
        }
        return imageName.toString()
    }

    /**
     * "org" becomes "org/" and "org/" is unchanged. An empty path stays empty, so the object key
     * is just the file name.
     */
    internal fun generateFolderPathFromSubPath(subPath: String): String {
        return if (subPath.isNotEmpty() && !subPath.endsWith("/")) {
            "$subPath/"
        } else {
            subPath
        }
    }
}
