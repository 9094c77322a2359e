/*
 * Shows the screen for inviting people to a workbox as a pager of invite screens under a tab
 * strip. onCreate injects the view model factory before anything reads viewModel. The view model
 * is then created lazily with a SavedStateHandle seeded from the fragment arguments. onViewCreated
 * builds the pager from the view model's workbox id and external-participants flag, then observes
 * one-shot events for leaving the screen and for selecting the first tab.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerChildFragment

import javax.inject.Inject

class InviteWorkboxParticipantFragment: ContainerChildFragment() {

    companion object{
        const val ARG_WORKBOX_ID = "arg_workbox_id"
        const val ARG_INITIAL_TAB = "arg_initial_tab"

        /**
         * These argument keys go into the SavedStateHandle, because the view model factory passes
         * arguments as its default values.
         */
        fun newInstance(workboxId: Int, initialTab: Int = 0) = InviteWorkboxParticipantFragment()
            .apply {
                arguments = bundleOf(
                    ARG_WORKBOX_ID to workboxId,
                    ARG_INITIAL_TAB to initialTab
                )
            }

        /**
         * Creates the fragment with no arguments, so the handle starts without a workbox id or
         * initial tab.
         */
        fun newInstanceForResult() = InviteWorkboxParticipantFragment()
    }

    @Inject lateinit var viewModelFactory: InviteWorkboxParticipantViewModel.Factory
    /**
     * Lazy, so the factory is first used after injection in onCreate; reading viewModel earlier
     * fails on the uninitialised lateinit field.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this,
            object : AbstractSavedStateViewModelFactory(this, arguments){
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(handle) as T
            }
        }).get(InviteWorkboxParticipantViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the factory is in place before anything can
        // reach viewModel.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_invite_workbox_participant,
            container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle(getString(R.string.invite_participants))
        val tabLayout = view.findViewById<TabLayout>(R.id.invite_tabs)
        val pager = view.findViewById<ViewPager2>(R.id.invite_view_pager)
        val screensAdapter = InviteWorkboxParticipantScreensAdapter(
            viewModel.workboxId,
            this,
            viewModel.externalParticipantsEnabled
        )
        pager.adapter = screensAdapter
        // The tab strip shows only when external participants are enabled; the adapter gets the
        // same flag.
        tabLayout.isVisible = viewModel.externalParticipantsEnabled

        // Position 0 is titled external invite and position 1 internal contacts; any other tab
        // gets no text.
        TabLayoutMediator(tabLayout, pager){ tab: TabLayout.Tab, position: Int ->
            val tabTextId = when(position){
                0 -> R.string.external_invite
                1 -> R.string.internal_contacts
                else -> null
            }
            tabTextId?.let {
                tab.setText(it)
            }
        }.attach()

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                // Tells the internal invite screen whether it has just become the selected page
                // (position 1). The safe call skips this when the adapter returns no such
                // fragment.
                screensAdapter.getInternalInviteFragment()?.onNavigationChanged(position == 1)
            }
        })

        viewModel.leaveScreenLiveData.observe(viewLifecycleOwner){
            if(it) exitFragment()
        }

        // The initial tab is a one-shot event. setCurrentItem is posted so it runs after the
        // pager's current layout pass. The event is marked consumed right away, not after the post
        // runs.
        viewModel.initialTab.observe(viewLifecycleOwner){
            if(it != null){
                pager.post {
                    pager.setCurrentItem(it)
                }
                viewModel.onInitialTabEventConsumed()
            }
        }
    }
}
