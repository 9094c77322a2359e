/*
 * Shows each call participant as a row with name, avatar and, for everyone except the local
 * participant, mic and co-host badges. setParticipants replaces the adapter's own list and redraws
 * every row. onCreateViewHolder inflates a binding per row, and onBindViewHolder hands the holder
 * the local id plus the participant at that position. Tapping a row reports that participant to
 * the listener given at construction.
 */
package com.renvevex.lime.hlsdk.views.actionbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.databinding.ParticipantItemBinding
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.models.gss.ParticipantStreamItem

class ParticipantAdapter(
    private val localParticipantId: String?,
    private val listener: ParticipantSelectionListener
) : RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder>() {
    /**
     * A private copy of the rows, so later changes to a caller's list do not reach the adapter
     * until setParticipants is called again.
     */
    private val participants = ArrayList<StateParticipant>()

    fun setParticipants(participants: List<StateParticipant>) {
        this.participants.clear()
        if (!participants.isEmpty()) {
            this.participants.addAll(participants)
        }
        // Every row is rebound because the whole list may have changed; an empty input leaves zero
        // rows.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return participants.size
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        holder.bind(localParticipantId, participants[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val binding = ParticipantItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return ParticipantViewHolder(binding, listener)
    }

    class ParticipantViewHolder(
        val binding: ParticipantItemBinding,
        val listener: ParticipantSelectionListener
    ) : RecyclerView.ViewHolder(
        binding.getRoot()
    ) {
        fun bind(
            localParticipantId: String?,
            participant: StateParticipant
        ) {
            val mute = ContextCompat.getDrawable(
                itemView.getContext(),
                R.drawable.hltheme_ic_mic_on
            )
            val unmute = ContextCompat.getDrawable(
                itemView.getContext(),
                R.drawable.hltheme_ic_mic_off
            )

            // The local participant shows neither mic nor co-host state
            if (participant.participantId == localParticipantId) {
                // Both visibilities are set in every branch because holders are recycled and would
                // otherwise keep a previous participant's icons.
                binding.micIcon.visibility = View.GONE
                binding.coHostIcon.visibility = View.GONE
            } else {
                binding.micIcon.visibility = View.VISIBLE
                // A participant with isMicOn true gets the hltheme_ic_mic_on drawable, which is
                // held in the variable named mute.
                binding.micIcon.setImageDrawable(if (participant.isMicOn) mute else unmute)
                // INVISIBLE rather than GONE keeps the badge's space in the layout for non-host
                // rows.
                binding.coHostIcon.visibility = if (participant.isCoHost) View.VISIBLE else View.INVISIBLE
            }
            binding.nameText.text = participant.name

            PictureManager.getInstance()
                .loadAvatarIntoInCallView(
                    binding.getRoot().getContext(),
                    binding.avatar,
                    ParticipantStreamItem(participant)
                )

            // The listener is replaced on every bind, so a recycled row reports the participant it
            // currently shows.
            binding.getRoot()
                .setOnClickListener(View.OnClickListener { v: View? -> listener.onParticipantSelected(participant) })
        }
    }
}
