/*
 * Builds a 3000 by 1000 JPEG in memory, serves it at a content URI, and opens the resize screen
 * for it. It then triggers a send on the screen's view model and checks the activity's result:
 * RESULT_OK, the picked file's name, and a decoded width of at most 2048. Native graphics mode
 * lets Bitmap.compress and BitmapFactory run for real.
 */
package com.renvevex.lime.controllers.image_resize

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.StandInUser
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.workboxmessages.worker.PickedFileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File

/** A large photo resized on its screen, with real image decoding and encoding. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageResizeStandInTest {

    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * A photo larger than 2048 px, which the workbox chat hands to the resize screen, comes
     * back from it resized, with its own name
     */
    @Test
    fun aLargePhotoIsResizedOnItsScreen() {
        // Quality 80 is the JPEG compression setting. The 3000 px width is above the 2048 bound
        // checked at the end, so the test passes only if the image is resized.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        val photo = Uri.parse("content://picked/wide.jpg")
        PickedFileProvider.file = File("wide.jpg")
        Robolectric.setupContentProvider(PickedFileProvider::class.java, "picked")
        // The supplier builds a new stream over the same bytes on each call, so every open of the
        // photo URI reads from the start.
        shadowOf(context.contentResolver).registerInputStreamSupplier(photo) { jpeg.toByteArray().inputStream() }
        val shown = Robolectric.buildActivity(LimeSingleActivity::class.java, LimeSingleActivity.createResizeImageIntent(context, photo)).setup()
        val screen = shown.get()
        // the screen's view model, held by its navigation entry's store within the activity's
        val viewModel = screen.viewModelStore.keys().mapNotNull { screen.viewModelStore[it] }.flatMap { held ->
            held.javaClass.declaredFields.filter { Map::class.java.isAssignableFrom(it.type) }
                .flatMap { (it.apply { isAccessible = true }.get(held) as Map<*, *>).values }
        }.filterIsInstance<ViewModelStore>().flatMap { store -> store.keys().mapNotNull { store[it] } }
            .filterIsInstance<ImageResizeViewModel>().single()

        // The send handler is called directly instead of through a button click. The activity
        // finishes after the result is set, which the next line waits for.
        viewModel.onSendButtonClicked(true)
        StandInUser.waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals("wide.jpg", result.getStringExtra("resize_image_name"))
        // With inJustDecodeBounds, decoding reads only the header and fills outWidth without
        // pixels. The range 1..2048 also rejects a failed decode, which leaves outWidth at -1.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        File(result.data!!.path!!).inputStream().use { BitmapFactory.decodeStream(it, null, bounds) }
        assertTrue(bounds.outWidth in 1..2048)
        // Destroying the activity and then idling the main looper runs the work queued by the
        // teardown before the test ends.
        shown.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
