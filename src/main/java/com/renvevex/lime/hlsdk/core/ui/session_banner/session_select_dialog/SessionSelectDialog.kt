/*
 * Shows the sessions in a bottom sheet, newest first, and closes once one is picked. The layout
 * must be set before the list is looked up. The adapter gets a wrapper around the caller's
 * listener, so the choice is passed on first and the dialog is dismissed after.
 */
package com.renvevex.lime.hlsdk.core.ui.session_banner.session_select_dialog

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renvevex.lime.hlsdk.core.ui.R
import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession
import com.renvevex.lime.hlsdk.core.ui.session_banner.SessionRequestedListener

class SessionSelectDialog(
    context: Context,
    sessions: List<BannerSession>,
    listener: SessionRequestedListener?
) : BottomSheetDialog(context) {

    init {
        setContentView(R.layout.dialog_select_session)
        val recyclerView = findViewById<RecyclerView>(R.id.sessions_list)
        recyclerView?.adapter = SessionSelectAdapter(
            object : SessionRequestedListener {
                override fun onSessionRequested(session: BannerSession) {
                    listener?.onSessionRequested(session)
                    dismiss()
                }
            },
            sessions.sortedByDescending { it.date }
        )
        behavior.setPeekHeight(
            context.resources.getDimensionPixelSize(R.dimen.active_sessions_dialog_peek_height),
            true
        )
    }
}
