/*
 * Tracks one pending screenshot request id across remote calls and incoming events. The id is set
 * when our own request succeeds or when a remote request arrives. It is cleared when a capture or
 * cancel call completes, when a matching cancel event arrives, or when refresh runs. Calls to the
 * GSS client are asynchronous, and failures are only logged, leaving the id as it was. Because
 * captureScreenshot needs a pending id, a cancel that completes first turns the capture into a
 * no-op.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.lime.hlsdk.models.gss.events.CaptureModeScreenshotRequestedEvent
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class ScreenshotController(private val gssClientProvider: GssClientProvider, private val authTokenProvider: GssAuthTokenProvider) : Refreshable {

    var pendingRequestId: String? = null
        private set

    private fun screenshotRequest() {
        // The id arrives in the success callback, so hasPendingRequest stays false until the
        // server answers.
        gssClientProvider.gssClient.screenshotRequest(authTokenProvider.gssAuthToken).addBlocks({ requestId: String ->
            pendingRequestId = requestId
        }) { throwable: Throwable ->
            Timber.e(throwable, "screenshotRequest failed")
        }
    }

    fun cancelScreenshot(requestId: String?) {
        // The id is cleared in the success callback whatever isSuccess reports.
        gssClientProvider.gssClient.screenshotCancel(authTokenProvider.gssAuthToken, requestId).addBlocks({ isSuccess: Boolean ->
            Timber.d("isSuccess: $isSuccess")
            pendingRequestId = null
        }) { error: Throwable ->
            Timber.e(error, "screenshotCancel failed")
        }
    }

    fun captureScreenshot(resourceId: String) {
        if (pendingRequestId == null) {
            Timber.d("screenshot capture with current request id was canceled")
            return
        }
        // Sends the resource as JPEG under the pending id. The success callback clears the id even
        // if isSuccess is false.
        gssClientProvider.gssClient.screenshotCapture(authTokenProvider.gssAuthToken, pendingRequestId, resourceId, "image/jpeg").addBlocks({ isSuccess: Boolean ->
            Timber.d("isSuccess: $isSuccess")
            pendingRequestId = null
        }) { error: Throwable ->
            Timber.e(error, "screenshotCapture failed")
        }
    }


    fun cancelPendingScreenshot() = cancelScreenshot(pendingRequestId)

    fun requestScreenshot() = screenshotRequest()

    fun hasPendingRequest(): Boolean = pendingRequestId != null

    // Returns true is the event was handled
    fun onScreenshotRequested(userId: String, sessionId: String, requestId: String, requestorId: String, includeGps: Boolean): Boolean {
        Timber.d("gssScreenshotRequested")
        // A remote request id replaces any earlier pending id.
        pendingRequestId = requestId
        EventBus.getDefault().post(CaptureModeScreenshotRequestedEvent(requestorId, includeGps))
        return true
    }

    // Returns true is the event was handled
    fun onScreenshotCanceledEvent(userId: String, sessionId: String, requestId: String, cancelParticipantId: String): Boolean {
        Timber.w("unexpected screenshot canceled event: " + requestId)
        // Only a cancel for the current id clears it, and the false return reports the event as
        // not handled.
        if (requestId == pendingRequestId) {
            pendingRequestId = null
        }
        return false
    }

    // Returns true is the event was handled
    fun onScreenshotResponse(userId: String, sessionId: String, requestId: String, responderId: String, resourceId: String, mimeType: String): Boolean {
        Timber.d("nothing for us to do with this at this point.")
        return false
    }

    override fun refresh() {
        pendingRequestId = null
    }
}
