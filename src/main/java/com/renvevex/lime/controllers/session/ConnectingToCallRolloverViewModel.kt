/*
 * Extends the shared outgoing-call view model with a handler for canceled video requests.
 */
package com.renvevex.lime.controllers.session

import com.renvevex.lime.R
import com.renvevex.lime.events.VideoRequestCanceledEvent
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class ConnectingToCallRolloverViewModel : OutgoingCallBaseViewModel() {
    @Subscribe
    fun onVideoRequestCanceled(event: VideoRequestCanceledEvent) {
        Timber.d("onSessionVideoRequestCanceled")
        // Only a timeout shows the call-ended toast, which includes the app name.
        if (event.isTimeout) {
            showToast(R.string.CALL_ENDED, appNameRepository?.appName)
        }
    }
}
