/*
 * Shows a banner for a list of sessions in one of three states. setSessions hides the view for
 * null or empty input. Otherwise a session marked joining takes priority and shows a progress
 * indicator. A single session offers a join button that notifies sessionRequestedListener. Several
 * sessions offer a button that opens SessionSelectDialog with the same list and listener. Child
 * views are looked up on each access, so they are reachable only after the inflation in init.
 */
package com.renvevex.lime.hlsdk.core.ui.session_banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.renvevex.lime.hlsdk.core.ui.R
import com.renvevex.lime.hlsdk.core.ui.session_banner.session_select_dialog.SessionSelectDialog

class ActiveSessionBanner(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

    init {
        View.inflate(context, R.layout.session_banner_view, this)
    }

    private val button: TextView
        get() = findViewById(R.id.button_join)

    private val joinSessionProgress: View
        get() = findViewById(R.id.join_session_progress)

    private val label: TextView
        get() = findViewById(R.id.label)

    /**
     * Read at click time, so a listener set after setSessions still receives the request; while it
     * is null, clicks do nothing.
     */
    var sessionRequestedListener: SessionRequestedListener? = null

    fun setSessions(sessions: List<BannerSession>?) {
        if (!sessions.isNullOrEmpty()) {
            visibility = View.VISIBLE
            if (sessions.size == 1) {
                val firstSession = sessions.single()
                if (firstSession.joining) {
                    handleJoiningSession(firstSession)
                } else {
                    handleSingleSession(firstSession)
                }
            } else {
                // With several sessions, the first one marked joining wins over the list view; for
                // example, [A, B joining, C joining] shows B.
                val joiningSession = sessions.firstOrNull(BannerSession::joining)
                if (joiningSession != null) {
                    handleJoiningSession(joiningSession)
                } else {
                    handleMultipleSessions(sessions)
                }
            }
        } else {
            visibility = View.GONE
        }
    }

    private fun handleSingleSession(session: BannerSession) {
        // A blank name, including whitespace only, falls back to the guest string.
        val contactName = session.contactName.ifBlank { context.getString(R.string.guest) }

        label.text = context.getString(R.string.active_session_with, contactName)
        button.visibility = View.VISIBLE
        joinSessionProgress.visibility = View.INVISIBLE
        button.text = context.getString(R.string.join_now)
        button.setOnClickListener {
            sessionRequestedListener?.onSessionRequested(session)
        }
    }

    private fun handleMultipleSessions(sessions: List<BannerSession>) {
        label.text = context.getString(R.string.active_sessions_with_you, sessions.size)
        button.visibility = View.VISIBLE
        joinSessionProgress.visibility = View.INVISIBLE
        button.text = context.getString(R.string.view)
        button.setOnClickListener {
            showSessionSelectDialog(sessions)
        }
    }

    private fun handleJoiningSession(session: BannerSession) {
        val contactName = session.contactName.ifBlank { context.getString(R.string.guest) }

        label.text = context.getString(R.string.joining_session_with, contactName)
        // INVISIBLE rather than GONE keeps the button's space in the layout, and any earlier click
        // listener stays attached.
        button.visibility = View.INVISIBLE
        joinSessionProgress.visibility = View.VISIBLE
    }

    private fun showSessionSelectDialog(sessions: List<BannerSession>) {
        SessionSelectDialog(
            context,
            sessions,
            sessionRequestedListener
        ).show()
    }
}
