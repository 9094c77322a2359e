/*
 * Drives the screen shown while an outgoing call to a help space connects. It turns EventBus
 * events about session joins, rejections and video requests into LiveData values that the screen
 * observes. It also turns the intent's meet link into a string. Each one-shot LiveData has a
 * matching consume method that the UI calls after acting on it, which resets the value so the
 * event is not handled twice.
 */
package com.renvevex.lime.controllers.session

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.renvevex.libballyhooj.gss.models.RejectedReason
import com.renvevex.lime.R
import com.renvevex.lime.events.VideoRequestAcceptedEvent
import com.renvevex.lime.events.VideoRequestCanceledEvent
import com.renvevex.lime.events.VideoRequestedEvent
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent
import com.renvevex.lime.misc.ModulesAuthFlowManager
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

open class ConnectingToHelpSpaceViewModel : OutgoingCallBaseViewModel() {

    /**
     * Set by obtainMeetLink whenever a link resolves, so later code can read the Uri as well as
     * the returned string; stays null until then.
     */
    var linkUri: Uri? =null

    /**
     * True means the active session is the user's own help space; it starts false and goes back to
     * false through onSetupOwnerViewEventConsumed.
     */
    private val _setupOwnerViewEvent: MutableLiveData<Boolean?> = MutableLiveData(false)
    val setupOwnerViewEvent: LiveData<Boolean?>
        get() = _setupOwnerViewEvent

    /**
     * Carries the active entry when the user joins someone else's space; set back to null once
     * consumed.
     */
    private val _setupCallerViewEvent: MutableLiveData<ActiveEntryWrapper?> = MutableLiveData()
    val setupCallerViewEvent: LiveData<ActiveEntryWrapper?> get() = _setupCallerViewEvent

    /**
     * Becomes true only through a timed-out cancellation in handleVideoRequestCanceled.
     */
    private val _isAnonymousTimeoutVisible: MutableLiveData<Boolean?> = MutableLiveData(false)
    val isAnonymousTimeoutVisible: LiveData<Boolean?> get() = _isAnonymousTimeoutVisible

    /**
     * Null means no pending event; true is set only when Firebase fails to decode the link.
     */
    private val _failedToDecodeFirebaseLinkEvent = MutableLiveData<Boolean?>(null)
    val failedToDecodeFirebaseLinkEvent: LiveData<Boolean?>
        get() = _failedToDecodeFirebaseLinkEvent

    /**
     * A sticky subscription also receives a rejection posted before this subscriber registered.
     */
    @Subscribe(sticky = true)
    override fun onParticipantRejected(event: ParticipantRejectedEvent) {
        Timber.d("andr-2061 onParticipantRejected %s", event.reason.toString())

        val sessionId = HLClient.activeHLVideoEntryInfo?.sessionId
        val userId = HLClient.currentUser.id.toString()
        // Acts only when the rejection names both the active session and the current user; any
        // other rejection is just cleared.
        if (sessionId == event.sessionId) {
            if (userId == event.userId) {
                when (event.reason) {
                    RejectedReason.REJECTED_BY_OWNER -> {
                        // A rejection by the owner returns to the main screen with no message.
                        goProperMainScreenLiveData.value = BundleWrapper()
                    }
                    RejectedReason.REJECTED_BY_GSS_SCHEMA_INVALID -> {
                        showToast(
                            R.string.incompatible_gss_schema_message,
                            appNameRepository?.getAppName()
                        )
                        goProperMainScreenLiveData.setValue(BundleWrapper())
                    }
                    else -> {
                        // Show that call ended message
                        cancelCall(
                            R.string.CALL_ENDED,
                            appNameRepository?.getAppName()
                        )
                    }
                }
            }
        }
        // Removed whether or not it matched, so the same sticky rejection is not delivered again
        // on a later registration.
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    override fun onGssSessionJoined(event: GssSessionJoinedEvent) {
        Timber.d("andr-2061 onGssSessionJoined success: %s", event.isSuccessful)
        // On a failed join, cancel the call with a message matching the failure reason.
        if (!event.isSuccessful) {
            // User-exceeded is checked before schema-invalid, so if both flags are set the
            // user-exceeded message wins.
            if (event.isSessionUserExceeded) {
                cancelCall(R.string.SESSION_USER_EXCEEDED)
            } else if (event.isSchemaInvalid) {
                cancelCall(
                    R.string.incompatible_gss_schema_message,
                    appNameRepository?.getAppName()
                )
            } else {
                cancelCall(R.string.CALL_ANSWERED_CONNECT_FAILED)
            }
        }
    }

    @Subscribe
    override fun onVideoRequestAccepted(event: VideoRequestAcceptedEvent) {
        Timber.d("onVideoRequestAccepted")
        val activeHLVideoEntryInfo = HLClient.activeHLVideoEntryInfo
        // An acceptance with no active entry closes the screen; with an entry this override does
        // nothing more.
        if (null == activeHLVideoEntryInfo) {
            Timber.d("Error accepting call?")
            finishEventLiveData.value = true
        }
    }

    @Subscribe
    override fun onVideoRequested(event: VideoRequestedEvent) {
        // The base handling runs first; the branching below applies only to requests without an
        // error.
        super.onVideoRequested(event)
        if (null == event.error) {
            val activeHLVideoEntryInfo = HLClient.activeHLVideoEntryInfo
            if (null == activeHLVideoEntryInfo) {
                cancelCall(R.string.outgoingCallError)
            } else if (TextUtils.equals(activeHLVideoEntryInfo.sessionId, HLClient.currentUser.helpSpaceSessionId)) {
                //the active session is our own help space
                _setupOwnerViewEvent.value = true
            } else {
                _setupCallerViewEvent.setValue(ActiveEntryWrapper(activeHLVideoEntryInfo))
            }
        }
    }

    /**
     * Resolves the meet link carried by the intent. Links on the dynamic link host are
     * decoded through Firebase Dynamic Links first; any other link is used as it is.
     * */
    suspend fun obtainMeetLink(intent: Intent): String? {
        // Each path resumes the continuation once. For example, if the result is non-null but its
        // link is null, the inner let yields null, so the outer let also yields null and the elvis
        // resumes with null.
        return suspendCancellableCoroutine { cancellableContinuation ->
            if(intent.data?.host=="r.links.example"){
                FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
                        // Get deep link from result (may be null if no link is found)
                        pendingDynamicLinkData?.let { pendingDynamicLinkData ->
                            pendingDynamicLinkData.link?.let { deepLink ->
                                linkUri=deepLink
                                cancellableContinuation.resume(deepLink.toString())
                            }
                        } ?: cancellableContinuation.resume(null)
                    }
                    .addOnFailureListener { e: Exception ->
                        Timber.e(e, "Error getting firebase link")
                        // Set before the exception is rethrown, so callers of obtainMeetLink must
                        // catch it, while the UI learns of the failure through this event.
                        _failedToDecodeFirebaseLinkEvent.value = true
                        cancellableContinuation.resumeWithException(e)
                    }
            }else{
                // Any other host, or no host at all, is returned as it is without Firebase.
                intent.data?.let { deepLink ->
                    linkUri=deepLink
                    cancellableContinuation.resume(deepLink.toString())
                } ?: cancellableContinuation.resume(null)

            }
        }

    }

    fun handleVideoRequestCanceled(sessionId: String?, event: VideoRequestCanceledEvent) {
        // Only a non-timeout call with sessionId equal to the empty string is ignored; a null
        // sessionId passes, because TextUtils.equals(null, "") is false.
        if (!TextUtils.equals(sessionId, "") || event.isTimeout) {
            // An anonymous user is logged out before either outcome below.
            if(HLClient.currentUser.isAnonymous){
                ModulesAuthFlowManager.userLogout()
            }
            if (event.isTimeout) {
                _isAnonymousTimeoutVisible.value = true
            } else {
                finishEventLiveData.value = true
            }
        }
    }

    /**
     * Resetting to false means an observer that attaches later sees false and does not repeat the
     * owner setup.
     */
    fun onSetupOwnerViewEventConsumed() {
        _setupOwnerViewEvent.value = false
    }

   /**
    * Resetting to null stops the caller setup from running again for an observer that attaches
    * later.
    */
   fun onSetupCallerViewConsumed() {
        _setupCallerViewEvent.value = null
    }

     /**
      * Null returns the event to its "nothing pending" state.
      */
     fun onFailedToDecodeFirebaseLinkEventConsumed() {
        _failedToDecodeFirebaseLinkEvent.value = null
    }
}
