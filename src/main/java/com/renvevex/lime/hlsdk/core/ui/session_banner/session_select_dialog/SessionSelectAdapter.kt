/*
 * Backs a RecyclerView list of BannerSession rows. The adapter inflates one item layout per holder
 * and gives each holder the shared listener. It binds each row by position from items. Each row
 * shows the contact name or a guest label, plus a time string relative to now, and a tap sends
 * that row's session to the listener.
 */
package com.renvevex.lime.hlsdk.core.ui.session_banner.session_select_dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvevex.lime.hlsdk.core.ui.R
import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession
import com.renvevex.lime.hlsdk.core.ui.session_banner.SessionRequestedListener
import com.renvevex.lime.hlsdk.core.ui.util.toFormattedString

class SessionSelectAdapter(
    val listener: SessionRequestedListener?,
    val items: List<BannerSession>
) : RecyclerView.Adapter<SessionSelectAdapter.SessionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_session, parent, false)
        return SessionViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class SessionViewHolder(
        val itemView: View,
        val listener: SessionRequestedListener?
    ) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.requireViewById(R.id.label)
        private val time: TextView = itemView.requireViewById(R.id.time)

        fun bind(session: BannerSession) {
            // A name that is empty or only whitespace falls back to the guest string resource.
            title.text = session.contactName.ifBlank { itemView.context.getString(R.string.guest) }
            time.text = session.date.toFormattedString()

            // The click listener is set again on every bind, so a recycled view always reports the
            // session it now shows. With a null listener, taps do nothing.
            itemView.setOnClickListener {
                listener?.onSessionRequested(session)
            }
        }
    }
}
