/*
 * Runs S3UploaderImpl against a local HTTPS server that answers S3 requests, then reads the
 * uploaded object back with the AWS SDK client and compares bytes. PickedFileProvider serves a
 * temporary file under a content uri and can leave its size column null. setUp makes the server's
 * self-signed TLS context the process default and points the credentials' region at the server's
 * port. tearDown restores the old TLS factory, resets sizeKnown and stops the server. Both tests
 * write bytes, register the provider, upload, strip the host part of the returned url to get the
 * key, then fetch and compare.
 */
package com.renvevex.lime.workboxmessages.worker

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.RegionUtils
import com.amazonaws.regions.StandInRegions
import com.amazonaws.services.s3.AmazonS3Client
import com.renvevex.libballyhooj.client.models.AwsCredentials
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.http.HttpStandInServer
import java.io.File
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/** A picked file as a content provider serves it: its name (the uri's last segment), its size and its bytes. */
class PickedFileProvider : ContentProvider() {
    /**
     * These are static so that the provider instance Robolectric creates reads whatever each test
     * sets. sizeKnown would otherwise leak into later tests, which is why tearDown resets it.
     */
    companion object {
        lateinit var file: File
        var sizeKnown = true
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any?>(uri.lastPathSegment!!, if (sizeKnown) file.length() else null)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** S3UploaderImpl puts a file into the S3 stand-in, and the SDK gets the same bytes back */
@RunWith(RobolectricTestRunner::class)
class S3UploaderStandInTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: HttpStandInServer
    private lateinit var previousFactory: SSLSocketFactory

    private val credentials = AwsCredentials(
        "standin-1", "org-7", "media.standin", "", "", "", 0,
        "session", "uploads", "secret", "access"
    )

    @Before
    fun setUp() {
        val tls = HttpStandInServer.selfSignedContext(tmp.root)
        server = HttpStandInServer(tls)
        // Saved so tearDown can put it back, because the default factory is process-wide and would
        // keep later HTTPS connections on this test's TLS context.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        // Maps the region named in the credentials, standin-1, to the server's loopback port, so
        // SDK clients built for that region send their requests there.
        StandInRegions.addS3Region(credentials.s3Region, "127.0.0.1:" + server.port)
    }

    @After
    fun tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
        PickedFileProvider.sizeKnown = true
        server.stop()
    }

    @Test
    fun uploadThenGet() = runBlocking {
        val bytes = "workbox photo bytes".toByteArray()
        PickedFileProvider.file = File(tmp.root, "photo.jpg").apply { writeBytes(bytes) }
        // Registers the provider under the authority picked, which is the authority the content
        // uri below names.
        Robolectric.setupContentProvider(PickedFileProvider::class.java, "picked")
        val uploader = S3UploaderImpl(AwsCredentialsProvider { credentials })

        val url = uploader.upload(ApplicationProvider.getApplicationContext(), "content://picked/photo.jpg", "image/jpeg")

        // The assertion message shows the returned url on failure. The path after the host must
        // begin with org-7, the second credentials value.
        assertTrue(url, url.startsWith("https://media.standin/org-7/"))
        // The object key is the url with its scheme and host removed, so it starts with org-7/.
        val key = url.removePrefix("https://media.standin/")
        // A second SDK client, built from the same session credentials and region, reads the
        // object back separately from the uploader.
        val s3 = AmazonS3Client(BasicSessionCredentials("access", "secret", "session"), RegionUtils.getRegion("standin-1"))
        // use closes the object stream once it has been read whole.
        val got = s3.getObject("uploads", key).objectContent.use { it.readBytes() }
        assertArrayEquals(bytes, got)
    }

    @Test
    fun aFileWhoseProviderGivesNoSizeIsUploadedWhole() = runBlocking {
        val bytes = "workbox photo bytes".toByteArray()
        PickedFileProvider.file = File(tmp.root, "photo.jpg").apply { writeBytes(bytes) }
        // Set after the file is written. tearDown puts it back to true.
        PickedFileProvider.sizeKnown = false
        Robolectric.setupContentProvider(PickedFileProvider::class.java, "picked")

        val url = S3UploaderImpl(AwsCredentialsProvider { credentials })
            .upload(ApplicationProvider.getApplicationContext(), "content://picked/photo.jpg", "image/jpeg")

        val s3 = AmazonS3Client(BasicSessionCredentials("access", "secret", "session"), RegionUtils.getRegion("standin-1"))
        assertArrayEquals(bytes, s3.getObject("uploads", url.removePrefix("https://media.standin/")).objectContent.use { it.readBytes() })
    }
}
