/*
 * Shows StateParticipant rows in a RecyclerView, labelling the current participant with a "me"
 * string and the host with a host-formatted name. The owner calls setClickListener before any row
 * is bound, then supplies data through updateParticipants. onBindViewHolder passes each row and
 * the shared listener to the holder's bind. The selected and active ids stored by
 * updateParticipants set the indicator's states in bind, so they affect only rows bound after the
 * update.
 */
package com.renvevex.lime.hlsdk.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.ShareOptionClickListener
import com.renvevex.lime.hlsdk.databinding.ParticipantItemBinding

class ParticipantListAdapter(
    private val currentParticipantId: String,
    private val currentHostId: String,
) : RecyclerView.Adapter<ParticipantListAdapter.ParticipantViewHolder>() {

    inner class ParticipantViewHolder(val binding: ParticipantItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: StateParticipant, listener: ShareOptionClickListener) {
            // Show "me" as the title for the current participant
            var title = item.name;
            // Add HOST idicator to host
            if (item.participantId == currentParticipantId) {
                title =  binding.root.context.getString(R.string.stream_me)
            } else if(item.id == currentHostId) {
                // The host string resource takes the participant name as a format argument. The
                // "me" check runs first, so a row matching currentParticipantId never gets the
                // host label, even when item.id equals currentHostId.
                title = binding.root.context.getString(R.string.stream_host,title)
            }
            binding.participantName.text = title
            binding.participantContainer.setOnClickListener { dispatchParticipantChosen(listener, item, it) }
            // These are two separate flags: activated marks the active participant and selected
            // marks the selected one. One row can have both, and no row has either when the
            // matching id is null.
            binding.selectionIndicator.isActivated = item.participantId == activeId
            binding.selectionIndicator.isSelected = item.participantId == selectedId
        }

        private fun dispatchParticipantChosen(
            listener: ShareOptionClickListener,
            item: StateParticipant,
            it: View
        ) {
            listener.onParticipantChosen(item)
        }
    }

    private var participants: List<StateParticipant> = listOf()

    /**
     * A null list keeps the current participants. Both ids are always overwritten, so passing null
     * for an id clears it.
     */
    fun updateParticipants(item: List<StateParticipant>?, selectedParticipant: String?, activeParticipant: String?) {
        if (item != null) {
            participants = item
        }
        this.selectedId = selectedParticipant
        this.activeId = activeParticipant
    }

    override fun getItemCount(): Int = participants.size
    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        // setClickListener must have run first, because reading the lateinit listener before it is
        // set throws.
        holder.bind(participants[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        return ParticipantViewHolder(
            ParticipantItemBinding.inflate(
                LayoutInflater.from(
                    parent.context), parent, false))
    }

    private lateinit var listener: ShareOptionClickListener
    public fun setClickListener(listener: ShareOptionClickListener) {
        this.listener = listener
    }

    private var selectedId: String? = null
    private var activeId: String? = null
}
