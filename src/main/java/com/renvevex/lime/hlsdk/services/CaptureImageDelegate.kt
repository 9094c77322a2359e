/*
 * Turns a capture-mode screenshot request into an uploaded image. On a
 * CaptureModeScreenshotRequestedEvent it takes a high-resolution picture, saves it to a temp file,
 * may add GPS coordinates to it, and uploads it, then gives the resource id to the screen capture
 * manager or cancels the pending request. The delegate registers on the default EventBus when
 * constructed and stays there until onClear. When location permission is missing and the app is in
 * the foreground, the flow moves to LocationPermissionActivity and resumes on
 * ContinueUploadingCapturedImageEvent. Several stages recheck that a request is still pending
 * before going on.
 */
package com.renvevex.lime.hlsdk.services

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.CameraControllerPersistentInterface
import com.renvevex.lime.hlsdk.location.LocationPermissionActivity
import com.renvevex.lime.hlsdk.misc.AppForegroundObserver
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.CaptureModeScreenshotRequestedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ContinueUploadingCapturedImageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.io.File
import java.io.FileInputStream

class CaptureImageDelegate(private val cameraController: CameraControllerPersistentInterface,
                           private val context: Context) {


    /**
     * Registering at construction makes both subscriber methods live as soon as the delegate
     * exists.
     */
    init {
        registerWithEventBus()
    }

    private fun registerWithEventBus() {
        // The isRegistered guard turns a repeat registration into a no-op, because EventBus throws
        // when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    private fun unregisterFromEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Call this when the delegate is discarded, or the default bus keeps a reference to it and
     * keeps delivering events.
     */
    fun onClear() {
        unregisterFromEventBus()
    }

    @Subscribe
    fun onCaptureModeScreenshotRequested(event: CaptureModeScreenshotRequestedEvent) {

        Timber.d("onCaptureModeScreenshotRequested: " + event)
        // The callback receives the raw image bytes and a rotation, which are decoded into a
        // correctly turned bitmap before saving.
        cameraController.takeHighResPicture { data, rotation ->

            val tempImagePath: String
            // If decoding or saving fails, no file exists to upload, so the pending request is
            // cancelled instead of being left open.
            try {
                val bitmap = ResourceManager.convertByteArrayToBitmap(context, data, rotation)
                Timber.d("save bitmap to file")
                tempImagePath = ResourceManager.saveBitmapToFile(context, bitmap)
            } catch (e: Exception) {
                HLGssVideoManager.screenCaptureManager.cancelScreenshot(HLGssVideoManager.screenCaptureManager.pendingRequestId);
                Timber.e(e)
                return@takeHighResPicture
            }

            // The request may have ended while the picture was being taken, and in that case the
            // saved file is not uploaded.
            if (!HLGssVideoManager.screenCaptureManager.hasPendingRequest()) {
                return@takeHighResPicture
            }
            if (event.includeGps) {
                Timber.d("include gps")
                if (PermissionsUtil.checkGPSCoursePermission(context)) {
                    Timber.d("Permission grated, so get gps")
                    fetchLocationAndSend(tempImagePath)

                }else {
                    Timber.d("permission not granted, so we need to ask for it.")
                    // In the background the permission screen is not launched, so the image is
                    // uploaded without coordinates.
                    if (AppForegroundObserver.isForeground) {
                        Timber.d("app is in foreground, so we need to start location permission activity")
                        launchLocationPermissionActivity(tempImagePath)
                    }else{
                        Timber.d("app is not in foreground, so we need to send the image")
                        sendCapturedImageFile(tempImagePath)
                    }

                }
            }else{
                Timber.d("do not include gps")
                sendCapturedImageFile(tempImagePath)
            }

        }

    }

    fun launchLocationPermissionActivity(tempImagePath: String) {
        val intent = Intent(context, LocationPermissionActivity::class.java)
        // NEW_TASK is required because the context may not be an Activity, and Android refuses
        // startActivity from a non-Activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The temp file path is attached so that the same file can be uploaded once the permission
        // step finishes.
        intent.putExtra("EXTRA_FILE_PATH", tempImagePath)
        context.startActivity(intent)
    }

    @Subscribe
    public fun onContinueUploadingCapturedImage(event : ContinueUploadingCapturedImageEvent) {
        Timber.d("onContinueUploadingCapturedImage: " + event)
        if (!HLGssVideoManager.screenCaptureManager.hasPendingRequest()) {
            Timber.d("no active request id")
            return
        }
        // A null filePath does nothing here and leaves the pending request open.
        event.filePath?.let { fetchLocationAndSend(it)}
    }

    private fun fetchLocationAndSend(path: String) {
        // Both the location result and the permission denial end in sendCapturedImageFile, so the
        // upload happens with or without coordinates.
        LocationCapture(context, object : LocationResultListener {
            override fun onLocationResult(location: Location?) {
                handleLocationResult(location, path)
            }

            override fun onPermissionDenied() {
                Timber.d("permission not granted, so we need to just send the image")
                sendCapturedImageFile(path)
            }

        }).run()
    }

    private fun handleLocationResult(location: Location?, filepath: String) {
        Timber.d("handleLocationResult: " + location)

        // Coordinates are written into the saved file before upload. If no location is available,
        // a toast is posted to the main looper, because this callback may run off the UI thread.
        if (location != null) {
            ResourceManager.addLocationToImage(filepath, location.latitude, location.longitude)
        }else{
            //show a toast to the user
            Handler(Looper.getMainLooper()).post{showLocationFailureToast(this)}
        }
        sendCapturedImageFile(filepath)
    }

    private fun sendCapturedImageFile(filePath: String)
    {
        Timber.d("sendCapturedImageFile: " + filePath)
        // This is the final gate, so a request that was cancelled during the location lookup is
        // not uploaded.
        if (!HLGssVideoManager.screenCaptureManager.hasPendingRequest()) {
            Timber.d("no active request id")
            return
        }


        try {

            // The upload reads the file through a stream and passes the file's byte length as its
            // size.
            val call = HLGssVideoManager.gssResourceManager.uploadFile("Screenshot Image", FileInputStream(filePath), File(filePath).length().toInt(), "image/jpeg", null)
            // A success completes the screenshot with the returned resource id, and an error
            // cancels the request.
            call.addBlocks({ resourceId: String -> onUploadSuccess(resourceId) }, { e: Throwable -> onUploadError(e) })

        } catch (e: Exception) {
            // A failure to open the file or start the upload cancels the request in the same way
            // as an asynchronous upload error.
            Timber.e("Exception uploading screenshot", e.message)
            HLGssVideoManager.screenCaptureManager.cancelScreenshot(HLGssVideoManager.screenCaptureManager.pendingRequestId)
        }



    }


    companion object {

        /**
         * This needs a delegate only for its context, because the companion cannot reach instance
         * fields.
         */
        fun showLocationFailureToast(delegate: CaptureImageDelegate) {
            Toast.makeText(delegate.context, R.string.capture_image_fail_get_location, Toast.LENGTH_SHORT).show()
        }

        fun onUploadSuccess(resourceId: String) {
            Timber.d("capture image resourceId = " + resourceId)
            // This completes the pending screenshot request with the uploaded image's resource id.
            HLGssVideoManager.screenCaptureManager.captureScreenshot(resourceId)
        }

        fun onUploadError(e: Throwable) {
            Timber.e("Exception uploading screenshot", e.message)
            HLGssVideoManager.screenCaptureManager.cancelScreenshot(HLGssVideoManager.screenCaptureManager.pendingRequestId)
        }
    }

}
