/*
 * Supplies the ViewPager2 fragments for the main screen's navigation tabs. The Page enum gives
 * each tab its resource ids and a previousPage link that fixes tab order, with CONTACTS at the
 * head. The companion works out the wanted tabs from three feature flags and folds any overflow
 * into MORE. Each instance keeps a mutable pages list that starts as CONTACTS and CALLS.
 * invalidatePages brings that list in line with the wanted tabs and reports each single insert or
 * removal, while item ids come from each page's hash code.
 */
package com.renvevex.lime.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment
import com.renvevex.lime.R
import com.renvevex.lime.fragments.ContactsContainerFragment
import com.renvevex.lime.fragments.RecentSessionChatsCollectionFragment
import com.renvevex.lime.fragments.more.MoreItemsFragment
import com.renvevex.lime.fragments.recent.RecentContactsFragment
import com.renvevex.lime.fragments.smartpins.SmartPinsFragment
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListFragment

class MainScreenFragmentAdapter(fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity) {

    /**
     * id, titleId and iconId are resource ids; previousPage points to the tab just before this
     * one, so together the entries form one chain that sets the order.
     */
    enum class Page(val id: Int,
                    val titleId: Int,
                    val iconId: Int,
                    val previousPage: Page?) {

        CONTACTS(
            id = R.id.nav_contacts,
            titleId = R.string.contacts,
            iconId = R.drawable.ic_navigation_contacts,
            previousPage = null
        ),
        WORK_BOXES(
            id = R.id.nav_workboxes,
            titleId = R.string.tab_workboxes_txt,
            iconId = R.drawable.ic_workbox_light,
            previousPage = CONTACTS
        ),
        SMART_PINS(
            id = R.id.nav_smartpins,
            titleId = R.string.tab_smartpins,
            iconId = R.drawable.location_on,
            previousPage = WORK_BOXES
        ),
        KNOWLEDGE(
            id = R.id.nav_knowledges,
            titleId = R.string.tab_knowledge_txt,
            iconId = R.drawable.hltheme_ic_knowledge,
            previousPage = SMART_PINS
        ),
        MESSAGES(
            id = R.id.nav_messages,
            titleId = R.string.tab_messages_txt,
            iconId = R.drawable.hltheme_ic_chat,
            previousPage = KNOWLEDGE
        ),
        CALLS(
            id = R.id.nav_calls,
            titleId = R.string.tab_calls_txt,
            iconId = R.drawable.ic_navigation_calls,
            previousPage = MESSAGES
        ),
        MORE(
            id = R.id.nav_more,
            titleId = R.string.more,
            iconId = R.drawable.more_horizontal,
            previousPage = CALLS
        );

        /**
         * Counts the steps back to the head of the chain: CONTACTS is 0, WORK_BOXES 1, and so on
         * up to MORE at 6.
         */
        val chainIndex: Int by lazy {
            previousPage?.let { it.chainIndex + 1 } ?: 0
        }
    }

    companion object {
        /**
         * The main nav holds at most 5 tabs; when more are available, the first 4 stay and MORE
         * takes the fifth slot.
         */
        private const val MAX_PAGES = 5
        private const val MAX_PAGES_WITHOUT_MORE = MAX_PAGES - 1

        // "More" category is added when we have too many entries to fit in the main nav
        fun getDesiredPages(
            showMessages: Boolean,
            showWorkboxesAndKnowledge: Boolean,
            showSmartPins: Boolean,
        ): List<Page> {
            val availablePages = createPages(showMessages, showWorkboxesAndKnowledge, showSmartPins)
            // With all flags on, createPages gives 6 pages (CONTACTS, WORK_BOXES, SMART_PINS,
            // KNOWLEDGE, MESSAGES, CALLS); 6 > 5, so the result is the first 4 plus MORE. Exactly
            // 5 pages pass through with no MORE.
            return if (availablePages.size > MAX_PAGES) {
                availablePages.take(MAX_PAGES_WITHOUT_MORE) + Page.MORE
            } else {
                availablePages
            }
        }
        fun getDesiredMorePages(
            showMessages: Boolean,
            showWorkboxesAndKnowledge: Boolean,
            showSmartPins: Boolean,
        ): List<Page> {
            val availablePages = createPages(showMessages, showWorkboxesAndKnowledge, showSmartPins)
            return if (availablePages.size > MAX_PAGES) {
                // This is the complement of getDesiredPages: with 6 available it takes the last 6
                // - 4 = 2, which are MESSAGES and CALLS. Each available page therefore lands in
                // exactly one of the two lists.
                availablePages.takeLast(availablePages.size - MAX_PAGES_WITHOUT_MORE)
            } else {
                emptyList()
            }
        }
        /**
         * CONTACTS and CALLS are always present and MORE never is, since only getDesiredPages adds
         * it; sorting by chainIndex keeps the result in chain order whatever the declaration
         * order.
         */
        private fun createPages(showMessages: Boolean, showWorkboxesAndKnowledge: Boolean, showSmartPins: Boolean): List<Page> {
            // pages are ordered by their position in the previousPage chain
            val availablePages = Page.entries.filter { page ->
                when (page) {
                    Page.CONTACTS, Page.CALLS -> true
                    Page.MESSAGES -> showMessages
                    Page.WORK_BOXES, Page.KNOWLEDGE -> showWorkboxesAndKnowledge
                    Page.SMART_PINS -> showSmartPins
                    Page.MORE -> false
                }
            }.sortedBy{it.chainIndex}
            return availablePages
        }
    }

    /**
     * Matches what createPages returns with every flag off.
     */
    private val pages = mutableListOf(Page.CONTACTS, Page.CALLS)

    /**
     * Ignores a page that is already present, so no duplicate tabs appear; the insert and its
     * notification use the same index.
     */
    private fun addPage(page: Page) {
        if (!hasPage(page)) {
            val desiredPagePosition = getDesiredPagePosition(page)
            pages.add(desiredPagePosition, page)
            notifyItemInserted(desiredPagePosition)
        }
    }

    /**
     * Gives the index just after the closest earlier page in the chain that is present, walking
     * back through missing ones, or 0 at the head. With pages [CONTACTS, CALLS], MESSAGES passes
     * the missing KNOWLEDGE, SMART_PINS and WORK_BOXES and reaches CONTACTS at 0, so it goes to 1.
     */
    private fun getDesiredPagePosition(page: Page): Int {
        if (page.previousPage == null) {
            return 0
        } else {
            var idx = pages.indexOf(page.previousPage)
            if (idx >= 0) {
                idx++
            } else {
                idx = getDesiredPagePosition(page.previousPage)
            }
            return idx
        }
    }

    /**
     * Does nothing for a page that is not present.
     */
    private fun removePage(page: Page) {
        val index = pages.indexOf(page)
        if (index >= 0) {
            pages.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * A null page counts as not present.
     */
    fun hasPage(page: Page?) : Boolean {
        return page?.let {
            pages.contains(page)
        } ?: false
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getPageByPosition(position: Int): Page? {
        return if (position in pages.indices) pages[position] else null
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * FragmentStateAdapter compares these ids with containsItem to keep or drop saved fragments
     * after the list changes, so both must map a page to an id in the same way.
     */
    override fun getItemId(position: Int): Long {
        return pages[position].hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return pages.any { it.hashCode().toLong() == itemId }
    }

    /**
     * Does nothing when the list already matches. Removals go first, and each looks its index up
     * again, so earlier removals shifting positions do no harm.
     */
    fun invalidatePages(showMessages: Boolean, showWorkboxesAndKnowledge: Boolean, showSmartPins: Boolean) {
        val newPages = getDesiredPages(showMessages, showWorkboxesAndKnowledge, showSmartPins)
        val oldPages = pages.toList()
        if (newPages != oldPages) {
            // remove pages no longer wanted, then add the missing ones
            for (page in oldPages) {
                if (page !in newPages) {
                    removePage(page)
                }
            }
            // newPages is in chain order, so each page's predecessors are placed before it. With
            // all flags on and old [CONTACTS, CALLS]: CALLS is removed, WORK_BOXES, SMART_PINS and
            // KNOWLEDGE go to 1, 2 and 3, and MORE walks back past the missing CALLS and MESSAGES
            // to KNOWLEDGE and lands at 4.
            for (page in newPages) {
                if (page !in oldPages) {
                    addPage(page)
                }
            }
        }
    }

    /**
     * Builds a new fragment each call, chosen by the page now at that position.
     */
    override fun createFragment(position: Int): Fragment {
        val page = pages[position]
        return when (page) {
            Page.CONTACTS -> ContactsContainerFragment()
            Page.CALLS -> RecentContactsFragment()
            Page.MESSAGES -> RecentSessionChatsCollectionFragment()
            Page.KNOWLEDGE -> MainKnowledgeFragment()
            Page.WORK_BOXES -> ActiveWorkboxListFragment()
            Page.SMART_PINS -> SmartPinsFragment()
            Page.MORE -> MoreItemsFragment()
        }
    }

    /**
     * Returns -1 when the page is null or absent, as indexOf does.
     */
    fun getPositionByPage(page: Page?): Int {
        return pages.indexOf(page)
    }
    fun getWorkboxesPosition() : Int { return getPositionByPage(Page.WORK_BOXES) }
    fun getKnowledgePosition() : Int { return getPositionByPage(Page.KNOWLEDGE) }
    fun getContactsPosition() : Int { return getPositionByPage(Page.CONTACTS) }
    fun getMessagesPosition() : Int { return getPositionByPage(Page.MESSAGES) }
    fun getCallsPosition() : Int { return getPositionByPage(Page.CALLS) }
    fun getSmartPinsPosition() : Int { return getPositionByPage(Page.SMART_PINS) }
    fun getMorePosition() : Int { return getPositionByPage(Page.MORE) }
    /**
     * Returns the adapter's own list object, so callers see later inserts and removals.
     */
    fun getCurrentPages(): List<Page> { return pages}
}
