/*
 * Tells the user the network is unavailable. If any bus subscriber handles
 * NetworkUnavailableEvent, the event is posted. Otherwise, a snackbar is shown on the activity's
 * root view, or a toast if there is no activity or view. The Activity and Fragment overloads fall
 * back to the bus-or-toast path.
 */
package com.talsatra.common.utils

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.common.NetworkUnavailableEvent
import com.talsatra.fieldbitcommon.R
import com.google.android.material.snackbar.Snackbar

object SnackBarUtil {

    fun showNetworkUnavailableSnackBarWithCheck() {
        // Posting happens only when a subscriber exists, so the message is never silently dropped;
        // otherwise the toast shows it.
        if (FBEventBus.getBus().hasSubscriberForEvent(NetworkUnavailableEvent::class.java)) {
            FBEventBus.getBus().post(NetworkUnavailableEvent())
        } else {
            Toaster.show(R.string.network_unavailable_action)
        }
    }

    fun showNetworkUnavailableSnackBar(activity: Activity) {
        // The content view can be missing, for example before a layout is set; the else branch
        // covers that case.
        val view : View? = activity.findViewById(android.R.id.content)
        val rootView = view?.rootView
        if (rootView != null) {
            Snackbar.make(rootView, R.string.network_unavailable_action, Snackbar.LENGTH_SHORT).show()
        } else {
            showNetworkUnavailableSnackBarWithCheck()
        }
    }

    fun showNetworkUnavailableSnackBar(fragment: Fragment) {
        // A fragment that is not attached returns a null activity.
        val activity = fragment.activity
        if (activity != null) {
            showNetworkUnavailableSnackBar(activity)
        } else {
            showNetworkUnavailableSnackBarWithCheck()
        }
    }
}
