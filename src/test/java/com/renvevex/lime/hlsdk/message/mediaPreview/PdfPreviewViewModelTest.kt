/*
 * Checks PdfPreviewViewModel against a LocalFileCache whose cache directory already holds the
 * file. The item comes in through SavedStateHandle under media_item, and loading may finish on
 * another thread. uiState then ends with loading false and the cached file's URI. onPdfRendered
 * flips pdfRendered and leaves the URI as it was. A handle without the item fails at construction
 * with IllegalArgumentException.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf.PdfPreviewViewModel
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A PDF sent in the in-call chat opens in the preview from the local cache. */
@RunWith(RobolectricTestRunner::class)
class PdfPreviewViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun cachedPdfIsShownWithoutDownloadingAgainAndMarkedRendered() {
        // The cached file is named after the item's id, 42, under resource_cache in the cache
        // directory; its content is a PDF header.
        val cached = File(context.cacheDir, "resource_cache/42").apply {
            parentFile!!.mkdirs()
            writeText("%PDF-1.4")
        }
        // The URL uses the reserved .invalid domain, so no download can succeed, and a passing
        // test shows the file came from the cache.
        val item = MediaPreviewItem(42L, "application/pdf", "https://files.invalid/manual.pdf", "manual.pdf")
        val model = PdfPreviewViewModel(
            SavedStateHandle(mapOf("media_item" to item)), LocalFileCache(context, Dispatchers.IO))

        // The loop idles the main looper every 10 ms until loading ends, for at most 5000 ms, then
        // asserts on the final state.
        val deadline = System.currentTimeMillis() + 5000
        while (model.uiState.value.loading && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertFalse(model.uiState.value.loading)
        assertEquals(Uri.fromFile(cached), model.uiState.value.localFileUri)
        assertFalse(model.uiState.value.pdfRendered)

        model.onPdfRendered()
        assertTrue(model.uiState.value.pdfRendered)
        assertEquals(Uri.fromFile(cached), model.uiState.value.localFileUri)
    }

    @Test(expected = IllegalArgumentException::class)
    fun previewWithoutAnItemCannotBeCreated() {
        PdfPreviewViewModel(SavedStateHandle(), LocalFileCache(context, Dispatchers.IO))
    }
}
