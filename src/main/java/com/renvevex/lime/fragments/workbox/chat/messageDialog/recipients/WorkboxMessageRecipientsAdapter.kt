/*
 * Lists a message's recipients in a RecyclerView, one row each with name, avatar, a delivery
 * status and, for guests only, a resend-invite button. ListAdapter diffs each submitted list with
 * RecipientDiffCallback and rebinds only the rows it reports as changed. Avatars are loaded
 * through the shared PictureManager instance.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageDialogViewModel.MessageRecipientUi
import com.renvevex.lime.misc.PictureManager

class WorkboxMessageRecipientsAdapter : ListAdapter<MessageRecipientUi, WorkboxMessageRecipientsAdapter.WorkboxParticipantViewHolder>(
    WorkboxMessageRecipientsAdapter.RecipientDiffCallback
) {
    /**
     * Rows are matched by userId. A matched row is rebound only when name, isGuest, received or
     * read differ, so a change only to avatarUrl or to the resend callback leaves the row as it
     * was bound.
     */
    object RecipientDiffCallback : DiffUtil.ItemCallback<MessageRecipientUi>() {

        override fun areItemsTheSame(
            oldItem: MessageRecipientUi,
            newItem: MessageRecipientUi
        ) =
            oldItem.userId == newItem.userId

        override fun areContentsTheSame(
            oldItem: MessageRecipientUi,
            newItem: MessageRecipientUi
        ) =
            oldItem.name == newItem.name && oldItem.isGuest == newItem.isGuest && oldItem.received == newItem.received
                    && oldItem.read == newItem.read
    }

    inner class WorkboxParticipantViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val status: TextView = view.findViewById(R.id.status)
        private val resendInviteButton: TextView = view.findViewById(R.id.resend_invite_button)

        private val avatarImage: AppCompatImageView = view.findViewById(R.id.contact_avatarImage)

        /**
         * Called for every (re)use of a holder, so every view state set here must be set for all
         * cases, not just the non-default one.
         */
        fun bind(recipient: MessageRecipientUi) {
            name.text = recipient.name
            PictureManager.getInstance().loadImageIntoView(recipient.avatarUrl, avatarImage)

            // Read takes precedence over received: a recipient with read = true and received =
            // false still shows the read label.
            if (recipient.read) {
                status.setText(R.string.read)
            } else if (recipient.received) {
                status.setText(R.string.received)
            } else {
                status.setText(R.string.not_received)
            }

            // Only a guest's row offers resend. Set on every bind because a recycled holder keeps
            // the visibility of the row it last showed.
            resendInviteButton.isVisible = recipient.isGuest
            // Replaced on every bind so the click calls the callback of the recipient now shown,
            // not that of an earlier row this holder displayed.
            resendInviteButton.setOnClickListener { recipient.onResendInvite() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkboxParticipantViewHolder {
        // Passing parent with attachToRoot = false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_workbox_message_receiver, parent, false)
        return WorkboxParticipantViewHolder(view)
    }

    override fun onBindViewHolder(holder: WorkboxParticipantViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
