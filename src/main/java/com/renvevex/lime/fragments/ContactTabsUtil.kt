/*
 * Keeps the shown contact tabs in enum declaration order: construction seeds favorites plus the
 * flagged tabs, later calls add or remove tabs, and getDiff compares two lists.
 */
package com.renvevex.lime.fragments

class ContactTabsUtil(
    hasTeam: Boolean = false,
    hasDirectory: Boolean = false,
    hasPersonal: Boolean = false
) {

    private val _tabs = mutableListOf<ContactTab>()
    /**
     * Shares the backing list, so it reflects later edits unless reassigned.
     */
    var tabs : List<ContactTab> = _tabs

    init {
        initializeTabs(hasTeam, hasDirectory, hasPersonal)
    }

    fun addTab(tab: ContactTab) {
        if (!_tabs.contains(tab)) {
            _tabs.add(tab)
            // Sorting by ordinal makes the final order independent of insertion order.
            if (_tabs.size > 1) _tabs.sortBy { it.ordinal }
        }
    }

    fun removeTab(tab: ContactTab) {
        _tabs.remove(tab)
    }

    private fun initializeTabs(hasTeam: Boolean, hasDirectory: Boolean, hasPersonal: Boolean) {
        _tabs.clear()
        _tabs.add(ContactTab.FAVORITES)

        if (hasTeam) _tabs.add(ContactTab.TEAM)
        if (hasDirectory) _tabs.add(ContactTab.DIRECTORY)
        if (hasPersonal) _tabs.add(ContactTab.PERSONAL)

        if (_tabs.size > 1) _tabs.sortBy { it.ordinal }
    }

    fun getTabFromPosition(position: Int): ContactTab {
        // Positions at or past the end fall back to FAVORITES.
        return if (position < _tabs.size) _tabs[position] else ContactTab.FAVORITES
    }

    companion object {
        /**
         * Old [FAVORITES, TEAM] and new [FAVORITES, DIRECTORY] give [(TEAM,-1),(DIRECTORY,1)];
         * reordering alone gives nothing.
         */
        fun getDiff(old: List<ContactTab>, new: List<ContactTab>): List<Pair<ContactTab, Int>> {
            val removed = old - new.toSet()
            val added = new - old.toSet()

            val list = mutableListOf<Pair<ContactTab, Int>>()
            removed.forEach { list.add(it to -1) }
            added.forEach { list.add(it to 1) }
            return list
        }
    }

    fun printList() {
        println(tabs)
    }

    /**
     * Gives -1 when no team tab exists.
     */
    fun getTeamTabPosition() = tabs.indexOf(ContactTab.TEAM)
}
