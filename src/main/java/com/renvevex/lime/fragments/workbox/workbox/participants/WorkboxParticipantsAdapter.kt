/*
 * Shows a workbox's members, both participants and guests, in one RecyclerView list, and sends
 * remove, leave and resend-invite taps to an OnMemberClickListener. ListAdapter uses
 * ParticipantDiffCallback to work out which rows changed when a new list is submitted. The view
 * holder sets each row's text, buttons and avatar according to the member's type. The
 * canRemoveParticipants flag sits outside the list data, so changing it redraws every row rather
 * than going through the diff.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants

import android.annotation.SuppressLint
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
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.misc.PictureManager
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import com.renvevex.lime.workbox.WorkboxMember

class WorkboxParticipantsAdapter(
    private val clickListener: OnMemberClickListener,
    private val currentUserId: Int
) : ListAdapter<WorkboxMember, WorkboxParticipantsAdapter.WorkboxParticipantViewHolder>(ParticipantDiffCallback) {

    /**
     * Matches items only when both are the same subtype: participants by id, guests by uuid. A
     * guest and a participant are never the same item, so a member who moves from one type to the
     * other is animated as a removal plus an insertion.
     */
    object ParticipantDiffCallback : DiffUtil.ItemCallback<WorkboxMember>() {
        override fun areItemsTheSame(oldItem: WorkboxMember, newItem: WorkboxMember): Boolean {
            return when{
                oldItem is Participant && newItem is Participant -> oldItem.id == newItem.id
                oldItem is Guest && newItem is Guest -> oldItem.uuid == newItem.uuid
                else -> false
            }
        }

        /**
         * Compares only the fields the row shows as text and state: name and owner for
         * participants, name and joined for guests. A change to any other field, such as the
         * avatar, does not trigger a rebind.
         */
        override fun areContentsTheSame(oldItem: WorkboxMember, newItem: WorkboxMember): Boolean {
            return when{
                oldItem is Participant && newItem is Participant -> oldItem.name == newItem.name
                        && oldItem.owner == newItem.owner
                oldItem is Guest && newItem is Guest -> oldItem.name == newItem.name
                        && oldItem.joined ==  newItem.joined
                else -> false
            }
        }
    }

    /**
     * Every bound row reads this flag in bind, so the setter rebinds the whole list instead of
     * diffing.
     */
    var canRemoveParticipants: Boolean = false
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class WorkboxParticipantViewHolder(
        val view: View
    ): RecyclerView.ViewHolder(view){
        private val name = view.findViewById<TextView>(R.id.name)
        private val removeButton = view.findViewById<TextView>(R.id.remove_button)
        private val resendInviteButton = view.findViewById<TextView>(R.id.resend_invite_button)
        private val avatarImage = view.findViewById<AppCompatImageView>(R.id.contact_avatarImage)

        fun bind(member: WorkboxMember){
            // Set before the type branch so both participant and guest rows follow the flag.
            removeButton.isVisible = canRemoveParticipants
            when(member){
                is Participant -> {
                    // Participants never offer a resend button; it must be hidden here because a
                    // recycled holder may last have shown a guest.
                    resendInviteButton.hide()
                    name.text = member.name
                    // Only the current user's own row says leave instead of remove; both labels go
                    // to the same callback. Example: with currentUserId 5, the participant with id
                    // 5 shows leave and every other participant shows remove.
                    removeButton.text = if(member.id == currentUserId){
                        view.context.getString(R.string.leave)
                    }else view.context.getString(R.string.remove)
                    // The listener is replaced on every bind, so a recycled holder always reports
                    // the member it shows now.
                    removeButton.setOnClickListener {
                        clickListener.onRemoveParticipantClicked(member)
                    }
                    PictureManager.getInstance().loadImageIntoView(
                        member.avatar.url, avatarImage
                    )
                }

                is Guest -> {
                    // Resending an invite is offered only while removal is allowed.
                    resendInviteButton.isVisible = canRemoveParticipants
                    name.text = member.name
                    removeButton.text = view.context.getString(R.string.remove)
                    removeButton.setOnClickListener {
                        clickListener.onRemoveGuestClicked(member)
                    }
                    resendInviteButton.setOnClickListener {
                        clickListener.onResendGuestInviteClicked(member)
                    }
                    PictureManager.getInstance().loadImageIntoView(
                        member.avatar.url, avatarImage
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WorkboxParticipantViewHolder {
        return WorkboxParticipantViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_workbox_participant, parent, false)
        )
    }

    override fun onBindViewHolder(holder: WorkboxParticipantViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    interface OnMemberClickListener{
        fun onRemoveParticipantClicked(participant: Participant)
        fun onRemoveGuestClicked(guest: Guest)
        fun onResendGuestInviteClicked(guest: Guest)
    }
}
