/*
 * Lists the remote participants in a RecyclerView under a top app bar, driven by a
 * ParticipantsDialogViewModel scoped to this fragment. onViewCreated wires the bar, builds the
 * adapter, then observes the list, which refreshes the rows and the add-people menu item, and the
 * leave flag. Tapping a row adds a ParticipantDialogFragment to settings_fragment_container on the
 * back stack, with the participant passed as a serializable argument under "participant". When the
 * leave flag turns true, the fragment asks the hosting context to go back and then clears the
 * flag.
 */
package com.renvevex.lime.hlsdk.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.base.ConfigurationAwareFragment
import com.renvevex.lime.hlsdk.databinding.ParticipantMenuLayoutBinding
import com.renvevex.lime.hlsdk.fragments.ParticipantDialogFragment
import com.renvevex.lime.hlsdk.views.actionbar.ParticipantAdapter

class ParticipantsFragment : ConfigurationAwareFragment() {
    private val viewModel: ParticipantsDialogViewModel by viewModels()

    companion object {
        const val TAG = "Participants"
    }

    private lateinit var adapter: ParticipantAdapter
    private lateinit var binding: ParticipantMenuLayoutBinding
    /**
     * Read from resources in onCreateView; when true the navigation icon is removed from the top
     * bar.
     */
    private var showChatOnSide = false

    private fun exitFragment() {
        (context as? BackPressListener)?.onBackPressed()
    }

    private fun setAdapter() {
        adapter = ParticipantAdapter(viewModel.getAiBotParticipantId()) { _participant ->
            val dialog = ParticipantDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("participant", _participant)
            dialog.arguments = bundle
            requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.settings_fragment_container, dialog)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        showChatOnSide = resources.getBoolean(R.bool.in_call_chat_by_side)
        val from = LayoutInflater.from(context)
        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // root.
        binding = ParticipantMenuLayoutBinding.inflate(from, null, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.topAppBar.setNavigationOnClickListener {
            (requireActivity() as InCallActivity).onBackPressed()
        }
        binding.topAppBar.setOnMenuItemClickListener {
            if (it.itemId == R.id.actions_add_people) {
                // Returning true marks the click as handled; any other item falls through as
                // unhandled.
                viewModel.inviteAnotherParticipant(); true
            } else false
        }

        if (showChatOnSide) {
            binding.topAppBar.navigationIcon = null
        }

        // The adapter must exist before observing, because observe can deliver the current list
        // right away.
        setAdapter()
        binding.participantRecycler.adapter = adapter

        viewModel.remoteParticipantList.observe(viewLifecycleOwner) { participants ->
            participants?.let {
                adapter.setParticipants(participants)
                // Recomputed on every list change because the participant count decides whether
                // the limit is reached.
                binding.topAppBar.menu.findItem(R.id.actions_add_people).isVisible =
                    viewModel.shouldShowAddPeopleAction()
            }
        }

        viewModel.shouldLeaveScreenEvent.observe(viewLifecycleOwner) {
            if (it) {
                exitFragment()
                // Cleared after exiting so a recreated view does not receive true again and exit
                // twice.
                viewModel.onLeaveEventConsumed()
            }
        }
    }
}
