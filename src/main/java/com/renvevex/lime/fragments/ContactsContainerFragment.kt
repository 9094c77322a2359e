/*
 * Hosts the contact tabs in a ViewPager2 paged by ContactContainerAdapter, with tab titles
 * supplied by a TabLayoutMediator. Each uiState emission first reconciles the view model's
 * contactTabsUtil list with the tabs the state allows. It then notifies the adapter of each
 * removal and insertion, jumps to the team tab if needed, and recolors the tab strip. The adapter
 * answers every position and id question from the view model, so the view model must already
 * reflect each change when the adapter is notified.
 */
package com.renvevex.lime.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.active.tiles.WorkboxTilesHintView
import com.renvevex.lime.misc.Util
import com.renvevex.lime.viewmodels.ContactsContainerUiState
import com.renvevex.lime.viewmodels.ContactsContainerViewModel

/***
 * Fragment for the host of the different contacts tabs
 */
class ContactsContainerFragment : Fragment() {
    /**
     * Scoped to this fragment, so the tab list survives configuration changes while the fragment's
     * views are rebuilt.
     */
    private val viewModel: ContactsContainerViewModel by viewModels()

    private lateinit var contactContainerAdapter: ContactContainerAdapter
    private lateinit var viewPager: ViewPager2
    private lateinit var workboxesHint: WorkboxTilesHintView
    private lateinit var tabLayout: TabLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_contact_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        contactContainerAdapter = ContactContainerAdapter(this)
        workboxesHint = view.findViewById(R.id.workbox_tiles_hint)

        viewPager = view.findViewById(R.id.contact_container_view_pager)
        viewPager.adapter = contactContainerAdapter

        tabLayout = view.findViewById(R.id.contact_container_tabs)
        // Labels each tab from the view model's order; the exhaustive when forces a title for any
        // new ContactTab value.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = getString(
                when(viewModel.getTabFromPosition(position)) {
                    ContactTab.FAVORITES -> R.string.tab_favorites_txt
                    ContactTab.TEAM -> R.string.team_contacts
                    ContactTab.PERSONAL -> R.string.personal
                    ContactTab.DIRECTORY -> R.string.tab_directory_txt
                }
            )
        }.attach()

        // Every page selection is reported, which lets scrollSilentlyToTeamTab stop overriding the
        // page once the state's contactsPageChanged flag is set.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.onContactsPageChanged()
            }
        })

        (activity as? WorkboxTilesHintView.WorkboxTilesHintListener)?.let { workboxesHint.setListener(it) }

        // Called before observing, so the first emitted state follows initialisation.
        viewModel.init()
        viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
            updateTabs(uiState)
            updateTilesState(uiState.isTalsatraEnabled)
        }
    }

    private fun updateTilesState(isTalsatraEnabled: Boolean) {
        // The hint and its highlighted strip appear only in portrait; in landscape they fall back
        // even when the feature is enabled.
        val isVisible = isTalsatraEnabled
                && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

        val tabTextColor = if (isVisible) {
            resources.getColor(R.color.contacts_tabs_background, requireContext().theme)
        } else {
            Util.getAttributeColor(requireContext(), R.attr.colorPrimary)
        }

        val tabColor = if (isVisible) {
            Util.getAttributeColor(requireContext(), R.attr.colorPrimary)
        } else {
            Util.getAttributeColor(requireContext(), R.attr.colorOnSecondary)
        }

        // When visible, the strip takes contacts_tabs_background with colorPrimary text and
        // indicator; otherwise the background is colorPrimary with colorOnSecondary text.
        tabLayout.setBackgroundColor(tabTextColor)
        tabLayout.setTabTextColors(tabColor, tabColor)
        tabLayout.setSelectedTabIndicatorColor(tabColor)

        workboxesHint.visibility = if (isVisible)  View.VISIBLE else View.GONE
    }

    private fun updateTabs(uiState: ContactsContainerUiState) {
        val tabsUtil = ContactTabsUtil(
            uiState.hasTeamTab,
            uiState.hasDirectoryTab,
            uiState.hasPersonalTab
        )

        // Pairs with second == -1 are removed and == 1 added. For a removal, the index is read
        // before removeTab, because afterwards indexOf would return -1. For an insertion, it is
        // read after addTab, once the tab has a position. For example, dropping TEAM from
        // [FAVORITES, TEAM, DIRECTORY] notifies removal at 1.
        if (viewModel.contactTabsUtil.tabs != tabsUtil.tabs){
            val diff = ContactTabsUtil.getDiff(viewModel.contactTabsUtil.tabs, tabsUtil.tabs)
            val removedDiff = diff.filter { it.second == -1 }
            removedDiff.forEach{
                val index = viewModel.contactTabsUtil.tabs.indexOf(it.first)
                viewModel.contactTabsUtil.removeTab(it.first)
                contactContainerAdapter.notifyItemRemoved(index)
            }

            val addedDiff = diff.filter { it.second == 1 }
            addedDiff.forEach{
                viewModel.contactTabsUtil.addTab(it.first)
                val index = viewModel.contactTabsUtil.tabs.indexOf(it.first)
                contactContainerAdapter.notifyItemInserted(index)
            }
        }

        scrollSilentlyToTeamTab(uiState)
    }

    private fun scrollSilentlyToTeamTab(uiState: ContactsContainerUiState) {
        // Skips the jump once the user has changed page, or when there is no team tab to show.
        if (uiState.contactsPageChanged || !uiState.hasTeamTab) {
            return
        }

        val teamTabPosition = viewModel.contactTabsUtil.getTeamTabPosition()
        // A negative position means the team tab is not in the list; the jump is made without
        // animation.
        if (teamTabPosition >= 0) {
            viewPager.setCurrentItem(teamTabPosition, false)
        }
    }

    inner class ContactContainerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        /**
         * Ids are enum ordinals, so each tab keeps its fragment and saved state when other tabs
         * are inserted or removed.
         */
        override fun getItemId(position: Int): Long = viewModel.getTabFromPosition(position).ordinal.toLong()

        /**
         * Maps an id back to its tab; only ids from getItemId reach here, so the index stays
         * within entries.
         */
        override fun containsItem(itemId: Long): Boolean = when(ContactTab.entries[itemId.toInt()]) {
            ContactTab.FAVORITES -> true
            ContactTab.TEAM -> viewModel.containsTeamTab()
            ContactTab.PERSONAL -> viewModel.containsPersonalTab()
            ContactTab.DIRECTORY -> viewModel.containsDirectoryTab()
        }

        override fun getItemCount(): Int {
            // Favorites is always present, so the count runs from 1 to 4.
            var count = 1
            if (viewModel.containsPersonalTab()) {
                count++
            }

            if (viewModel.containsTeamTab()) {
                count++
            }

            if (viewModel.containsDirectoryTab()) {
                count++
            }

            return count
        }

        /**
         * Returns a new fragment; FragmentStateAdapter calls this only for ids it does not already
         * hold.
         */
        override fun createFragment(position: Int): Fragment {
            return when(viewModel.getTabFromPosition(position)) {
                ContactTab.FAVORITES -> FavoritesCollectionFragment()
                ContactTab.TEAM -> TeamContactCollectionFragment()
                ContactTab.PERSONAL -> PersonalContactCollectionFragment()
                ContactTab.DIRECTORY -> EnterpriseDirectoryCollectionFragment()
            }
        }

    }
}
