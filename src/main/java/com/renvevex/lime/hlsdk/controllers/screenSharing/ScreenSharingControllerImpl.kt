/*
 * Captures the device screen through a MediaProjection and writes each captured frame as a bitmap
 * into BufferManager's ring buffer. A caller launches the intent from getScreenShareIntent and
 * hands the result to onScreenCaptureRequestResult. That method creates the projection, starts a
 * virtual display that renders into an ImageReader, and registers a configuration-change receiver.
 * Frames reach processImage through the reader's listener, and a frame that arrives while another
 * is still being converted is dropped. On a configuration change the reader is rebuilt and the
 * display is resized onto its new surface. stopScreenSharing releases everything, and it also runs
 * when the projection is ended elsewhere.
 */
package com.renvevex.lime.hlsdk.controllers.screenSharing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.util.DisplayMetrics
import android.view.Surface
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.models.renderer.Buffer
import com.renvevex.lime.hlsdk.models.renderer.BufferManager
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

internal class ScreenSharingControllerImpl(val context: Context) : ScreenSharingController {
    /**
     * Gates both the frame listener and the configuration receiver. It is set before the reader
     * exists and cleared first on stop, so frames delivered late are ignored.
     */
    private var isScreenSharing = false
    private var activity: ScreenSharingActivity? = null
    private var mediaProjectionManager: MediaProjectionManager
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    /**
     * Makes registering and unregistering idempotent. Without it, a second unregister would throw
     * IllegalArgumentException.
     */
    private var receiverRegistered = false
    /**
     * Marks a frame as in progress so the listener skips new frames instead of converting them
     * concurrently.
     */
    private var isProcessImage = AtomicBoolean(false)

    init {
        mediaProjectionManager = context.applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    override fun bindActivity(activity: ScreenSharingActivity?) {
        this.activity = activity
    }

    override fun getScreenShareIntent(): Intent {
        return mediaProjectionManager.createScreenCaptureIntent()
    }

    override fun onScreenCaptureRequestResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val mediaProjection =
                mediaProjectionManager.getMediaProjection(result.resultCode, result.data!!)
            if (mediaProjection != null) {
                this.mediaProjection = mediaProjection
                // This must come before startRecording, because recent Android versions throw from
                // createVirtualDisplay when no callback has been registered.
                mediaProjection.registerCallback(mediaProjectionCallback, null)
                startRecording(mediaProjection)
                registerReceiver()
                activity?.onScreenSharingStarted()
            } else {
                Timber.e("mediaProjection is null")
            }
        } else {
            Timber.d("Screen sharing request denied: $result")
        }
    }

    override fun stopScreenSharing() {
        Timber.d("stopScreenSharing() called")
        // Release runs only once per session. The receiver is still unregistered below even if
        // sharing already ended.
        if (isScreenSharing) {
            isScreenSharing = false
            if (virtualDisplay != null) virtualDisplay!!.release()
            // Unregistering before stop() keeps a stop started here from firing onStop, which
            // would also notify the activity.
            if (mediaProjection != null) mediaProjection!!.unregisterCallback(
                mediaProjectionCallback
            )
            if (mediaProjection != null) mediaProjection!!.stop()
            if (imageReader != null) imageReader!!.close()
            virtualDisplay = null
            mediaProjection = null
            imageReader = null
        }
        unregisterReceiver()
    }

    @SuppressLint("WrongConstant")
    private fun initializeImageReader(width: Int, height: Int) {
        // Closing the old reader invalidates its surface, so the orientation receiver must
        // retarget the virtual display right after this call.
        imageReader?.close()

        // acquireLatestImage can only discard older frames when the reader holds at least two
        // images.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        imageReader?.let {
            it.setOnImageAvailableListener({ reader: ImageReader ->
                if (!isScreenSharing) return@setOnImageAvailableListener
                if (!isProcessImage.get()) {
                    isProcessImage.set(true)
                } else {
                    return@setOnImageAvailableListener
                }
                var image: Image? = null
                try {
                    // A null image means no new frame has arrived; the finally block still clears
                    // the in-progress flag.
                    image = reader.acquireLatestImage() ?: return@setOnImageAvailableListener
                    processImage(image)
                } catch (e: IllegalStateException) {
                    Timber.e("can't acquire latest image", e)
                } finally {
                    isProcessImage.set(false)
                }
            }, null)
        }
    }

    private fun processImage(image: Image) {
        try {
            image.apply {
                val width = width
                val height = height

                val planes = planes
                val byteBuffer = planes[0].buffer

                val pixelStride = planes[0].pixelStride
                val rowStride = planes[0].rowStride
                // Rows may be padded. For example, with width 720, pixelStride 4 and rowStride
                // 2944, rowPadding is 64 bytes, which gives bitmapWidth 736. The wider bitmap
                // absorbs the padding so the buffer copy lines up row by row, and the result is
                // then cropped back to 720.
                val rowPadding = rowStride - pixelStride * width

                // Create bitmap
                val bitmapWidth = width + rowPadding / pixelStride
                val bitmap: Bitmap

                // The RGBA_8888 bytes are copied unchanged into the bitmap's memory.
                bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(byteBuffer)

                if (bitmapWidth != width) {
                    val croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                    BufferManager.writeARGBToRing(croppedBitmap, Buffer.ImageEnum.BGRA)
                    croppedBitmap.recycle()
                } else {
                    BufferManager.writeARGBToRing(bitmap, Buffer.ImageEnum.BGRA)
                }
                // The uncropped bitmap is recycled on both paths; the cropped copy has already
                // been recycled above.
                bitmap.recycle()
            }
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            // Closing returns the image to the reader, even after a failure. Otherwise the reader
            // runs out of images and no further frames arrive.
            image.close()
        }
    }

    private fun startRecording(mediaProjection: MediaProjection) {
        isScreenSharing = true

        val viewDimensions = getViewDimensions()
        // The reader is created first so its surface exists when the display is created.
        initializeImageReader(viewDimensions.width, viewDimensions.height)
        virtualDisplay = mediaProjection.createVirtualDisplay(
            "ScreenCapture",
            viewDimensions.width,
            viewDimensions.height,
            viewDimensions.density,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            imageReader?.surface, null, null
        )
    }

    private fun updateVirtualDisplay(viewDimensions: ViewDimensions, surface: Surface) {
        virtualDisplay?.resize(viewDimensions.width, viewDimensions.height, viewDimensions.density)
        // After the resize, the display is pointed at the surface of the newly built reader.
        virtualDisplay?.surface = surface
    }

    private fun registerReceiver() {
        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_CONFIGURATION_CHANGED)
            }
            // Registration uses the application context, and unregisterReceiver uses the same one,
            // so the receiver is not tied to an activity.
            context.applicationContext.registerReceiver(orientationChangeListener, filter)
            receiverRegistered = true
            Timber.d("registerReceiver")
        }
    }

    private fun unregisterReceiver() {
        if (receiverRegistered) {
            context.applicationContext.unregisterReceiver(orientationChangeListener)
            receiverRegistered = false
            Timber.d("unregisterReceiver")
        }
    }

    private val orientationChangeListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("receive configuration change while screen sharing: $isScreenSharing")
            if (isScreenSharing) {
                val (width, height) = getViewDimensions()
                // This replaces and closes the old reader while the display still targets it. The
                // retarget below then moves the display onto the new surface.
                initializeImageReader(width, height)
                imageReader?.let {
                    val viewDimensions = getViewDimensions()
                    updateVirtualDisplay(viewDimensions, it.surface)
                }
            }
        }
    }

    /**
     * Get the max dimensions of a view to use for screen sharing. Based on real metrics.
     */
    private fun getViewDimensions(): ViewDimensions {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(metrics)
        // The longer real side is scaled to MAX_DIMENSION, which upscales smaller screens too. For
        // example, 1080x2400 gives a factor of 1280/2400, or about 0.533, so the sides become
        // about 576x1280 before PictureManager adjusts them.
        val scaleFactor: Float = MAX_DIMENSION.toFloat() / max(
            metrics.widthPixels,
            metrics.heightPixels
        )

        val viewDimensions = PictureManager.scaleToNearestMultipleOf16(
            (metrics.widthPixels * scaleFactor).toInt(),
            (metrics.heightPixels * scaleFactor).toInt()
        )
        val scaledWidth = viewDimensions[0]
        val scaledHeight = viewDimensions[1]

        // Density is the unscaled physical dpi, not one adjusted by scaleFactor.
        val density = metrics.densityDpi
        return ViewDimensions(width = scaledWidth, height = scaledHeight, density = density)
    }

    private val mediaProjectionCallback = object : MediaProjection.Callback() {
        // This runs when the projection is ended outside this class. It releases everything here
        // and tells the bound activity, as a caller of stopScreenSharing tells it itself.
        override fun onStop() {
            Timber.d("mediaProjectionCallback onStop")
            stopScreenSharing()
            activity?.onScreenSharingStopped()
        }
    }

    companion object {
        /**
         * Upper bound for the longer side of the capture, in pixels.
         */
        private const val MAX_DIMENSION = 1280
    }

    /**
     * Being a data class gives the component functions used when the receiver destructures the
     * result of getViewDimensions.
     */
    data class ViewDimensions(val width: Int, val height: Int, val density: Int)
}
