/*
 * Handles a launch from a notification tap. It reads a PushObject from the "message" extra and
 * cancels the matching ticket notification for ticket-related push types. It finishes right away
 * for any type that has nothing to open. onCreate runs this handling once, and onStop finishes the
 * activity if it is still alive so that it does not stay in the back stack.
 */
package com.talsatra.baseclient.utils.fcm

import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.talsatra.common.entities.PushObject

import timber.log.Timber

/**
 * A dummy activity to be able to handle a deeplink by a notification.
 */
class PushHandlingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleStartByPush(intent)
    }

    /**
     * If we were started by a push, cancel its ticket notification and finish when there is nothing to open
     */
    private fun handleStartByPush(intent: Intent) {
        val pushObject: PushObject? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the typed overload is used, and older versions fall back to the
                // untyped call with a cast. A missing extra gives null, which both when blocks
                // send to their else branches.
                intent.getSerializableExtra("message", PushObject::class.java)
            } else {
                intent.getSerializableExtra("message") as PushObject?
            }
        when (pushObject?.pushType) {
            // A notification is cancelled only if the object is also a PushedTicket. Otherwise the
            // as? cast gives null and nothing is cancelled.
            PushObject.PushTypes.TICKET_CLOSED,
            PushObject.PushTypes.TICKET_ABANDONED,
            PushObject.PushTypes.OTHER_ACQUIRED_TICKET,
            PushObject.PushTypes.TICKET_OPENED,
            PushObject.PushTypes.TICKET_REOPENED,
            PushObject.PushTypes.TICKET_REASSINGED,
            PushObject.PushTypes.TICKET_CHANGE_OWNER,
            PushObject.PushTypes.TICKET_REMOVED,
            PushObject.PushTypes.ACQUIRED_MY_TICKET,
            PushObject.PushTypes.TICKET_LIST_UPDATED,
            PushObject.PushTypes.NOTIFY_EXPERT_ON_CLOSED_REPORT -> {
                (pushObject as? PushedTicket)?.let { ticket -> NotificationsHelper.cancelNotification(ticket.ticketId) }
            }

            else -> {
                Timber.d("Started by push -> no need to cancel notification for $pushObject")
            }
        }

        // This check is independent of the first one. VIEWER_INVITED, CALL_ME and CHAT_MESSAGE
        // keep the activity open without any notification being cancelled.
        when (pushObject?.pushType) {
            PushObject.PushTypes.TICKET_CLOSED,
            PushObject.PushTypes.TICKET_OPENED,
            PushObject.PushTypes.TICKET_REOPENED,
            PushObject.PushTypes.TICKET_REASSINGED,
            PushObject.PushTypes.TICKET_CHANGE_OWNER,
            PushObject.PushTypes.ACQUIRED_MY_TICKET,
            PushObject.PushTypes.TICKET_ABANDONED,
            PushObject.PushTypes.TICKET_LIST_UPDATED,
            PushObject.PushTypes.NOTIFY_EXPERT_ON_CLOSED_REPORT,
            PushObject.PushTypes.VIEWER_INVITED,
            PushObject.PushTypes.CALL_ME,
            PushObject.PushTypes.CHAT_MESSAGE -> {
            }

            else -> {
                Timber.d("Start by push $pushObject -> nothing in FB to open")
                finish()
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // The check skips a second finish() when handleStartByPush already finished the activity.
        if (!isFinishing) {
            finish()
        }
    }
}
