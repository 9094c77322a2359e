/*
 * Feeds a paged list of callables into invite rows for an InviteContactToVideoSession screen,
 * comparing pages with CallableDiffCallback. Each loaded row shows either the contact's avatar or,
 * when its id matches the fragment's currentContactId, a check mark tinted with the theme's
 * primary color. Rows whose item is not loaded yet become loading placeholders. Tapping a loaded
 * row calls the fragment's sendInvite for other contacts, or shows a toast naming the contact
 * already in the call.
 */
package com.renvevex.lime.adapters

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.libballyhooj.model.AbstractNamedIdentifiable
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.R
import com.renvevex.lime.controllers.ClientActivity
import com.renvevex.lime.controllers.InviteContactToVideoSession
import com.renvevex.lime.misc.PictureManager
import com.renvevex.lime.misc.Util

class SimpleContactDataAdapter(
    private val fragment: InviteContactToVideoSession,
) : PagedListAdapter<Callable<*>, RecyclerView.ViewHolder>(CallableDiffCallback) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A paged list yields null for positions that are not loaded yet, so those rows are
        // cleared to a loading state instead of being bound.
        getItem(position)?.let {
            (holder as ContactHolder).bindCallable(it)
        } ?: (holder as ContactHolder).clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = fragment.layoutInflater
        val view: View = inflater.inflate(R.layout.invite_contact_item, parent, false)
        return ContactHolder(view)
    }

    inner class ContactHolder(itemView: View) :
        CallableViewHolder(itemView), View.OnClickListener {
        private var isContactInCall = false
        private var isNull = false
        override fun bindCallable(callable: Callable<*>) {
            super.bindCallable(callable)
            this.callable = callable
            // The id is cast to Int so it can be compared with currentContactId; the result
            // decides both the icon and what a click does.
            isContactInCall = (callable.id as Int == fragment.currentContactId)
            if (isContactInCall) {
                // The contact already in the call gets a check mark instead of an avatar
                callerAvatar.setImageResource(R.drawable.ic_check_circle_black_54a_24dp)
                callerAvatar.setColorFilter(
                    Util.getAttributeColor(
                        fragment.requireContext(),
                        R.attr.colorPrimary
                    )
                )
            } else {
                // Holders are recycled, so the tint left by an earlier in-call row has to be
                // removed before a normal avatar is loaded.
                callerAvatar.clearColorFilter()
                PictureManager.getInstance().loadImageIntoView(callable.avatarUrl, callerAvatar)
            }
            // Reset here because a recycled holder may last have been a placeholder.
            isNull = false
        }

        fun clear() {
            name.setText(R.string.loading)
            // A placeholder may reuse a holder that last showed the tinted check mark, so the tint
            // is cleared here too.
            callerAvatar.clearColorFilter()
            PictureManager.getInstance().loadImageIntoView("", callerAvatar)
            isNull = true
        }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Placeholder rows have no loaded callable, so clicks on them are ignored.
            if (!isNull) {
                if (isContactInCall)
                    (fragment.requireActivity() as ClientActivity).showToast(
                        R.string.user_already_in_call,
                        (callable as AbstractNamedIdentifiable<*>).name
                    )
                else
                    fragment.sendInvite(callable)
            }
        }
    }
}
