/*
 * Serves a small zip archive from a local HTTP server and checks how SyncTranslationArchiveUseCase
 * downloads, skips and deletes a user's translations, and how TranslationManager then loads them.
 * The server answers HEAD with headers alone and counts each other request as a download, so a
 * test can tell a skipped sync from a real one. Each test syncs under its own user id. loadAndWait
 * registers the load listener before starting the load and blocks until it fires.
 */
package com.talsatra.translationrepository

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import com.talsatra.translationrepository.usecase.SyncTranslationArchiveUseCase
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Custom-field translations are synced from the enterprise archive URL and then loaded. */
@RunWith(RobolectricTestRunner::class)
class TranslationSyncTest {

    private lateinit var server: HttpServer
    /**
     * JUnit builds a fresh test instance per test method, so this count starts at zero in every
     * test.
     */
    private val downloads = AtomicInteger()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Fixed to en_US so that loading has to fall back from en_US to the archive's "en" folder.
        Locale.setDefault(Locale.US)
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                // The archive holds a directory entry "en/" followed by one JSON file inside it.
                it.putNextEntry(ZipEntry("en/"))
                it.closeEntry()
                it.putNextEntry(ZipEntry("en/translations.json"))
                it.write("""{"field_serial":"Serial number"}""".toByteArray())
                it.closeEntry()
            }
        }.toByteArray()
        // Port 0 lets the system pick a free port, which url() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/translations.zip") { exchange ->
            exchange.responseHeaders.add("Last-Modified", "Tue, 15 Dec 2026 00:00:00 GMT")
            if (exchange.requestMethod == "HEAD") {
                // A length of -1 sends no body, as a HEAD response requires.
                exchange.sendResponseHeaders(200, -1)
            } else {
                downloads.incrementAndGet()
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.write(zip)
            }
            // Closing ends the exchange; without it the client would keep waiting for the response
            // to finish.
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}/$path"

    private fun loadAndWait(userId: String) {
        val loaded = CountDownLatch(1)
        // Set before loadTranslations so that a completion reported quickly is not missed.
        TranslationManager.setOnTranslationLoadEventListener(object : OnTranslationLoadEventListener {
            override fun onTranslationLoad() = loaded.countDown()
        })
        TranslationManager.loadTranslations(userId, context)
        // Fails the test after 10 seconds instead of hanging when no load event arrives.
        assertTrue(loaded.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun syncDownloadsOnceAndTranslationsFallBackToBaseLanguage() {
        val sync = SyncTranslationArchiveUseCase(context)

        assertEquals(Result.success(true), sync("user1", url("translations.zip")))
        // Same Last-Modified on the server: nothing is downloaded again.
        assertEquals(Result.success(false), SyncTranslationArchiveUseCase(context)("user1", url("translations.zip")))
        // Two syncs, one download: the second sync stopped after the HEAD request.
        assertEquals(1, downloads.get())

        // The device locale is en_US; the archive only has "en".
        loadAndWait("user1")
        assertEquals("Serial number", TranslationManager.getTranslation("field_serial", "default"))
        // A key missing from the loaded translations yields the caller's default.
        assertEquals("default", TranslationManager.getTranslation("unknown", "default"))
    }

    @Test
    fun missingArchiveRemovesLocalTranslations() {
        assertEquals(Result.success(true), SyncTranslationArchiveUseCase(context)("user2", url("translations.zip")))

        // The server answers 404 for the archive: the user's translations are deleted.
        assertTrue(SyncTranslationArchiveUseCase(context)("user2", url("missing.zip")).isSuccess)
        loadAndWait("user2")
        assertEquals("default", TranslationManager.getTranslation("field_serial", "default"))
    }

    @Test
    fun archiveOfferedAgainAfterA404IsDownloadedAgain() {
        assertEquals(Result.success(true), SyncTranslationArchiveUseCase(context)("user3", url("translations.zip")))
        assertTrue(SyncTranslationArchiveUseCase(context)("user3", url("missing.zip")).isSuccess)

        // The same archive, unchanged on the server, is offered again and brings the translations back.
        assertEquals(Result.success(true), SyncTranslationArchiveUseCase(context)("user3", url("translations.zip")))
        // Only the first and third syncs downloaded; the sync against missing.zip, which has no
        // context on the server, fetched nothing.
        assertEquals(2, downloads.get())
        loadAndWait("user3")
        assertEquals("Serial number", TranslationManager.getTranslation("field_serial", "default"))
    }
}
