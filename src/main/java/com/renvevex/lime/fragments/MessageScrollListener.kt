/*
 * Calls subclass hooks to page messages in when a scroll reaches either end of a linear list.
 */
package com.renvevex.lime.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class MessageScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // Because dy of zero counts here, a layout pass with item 0 visible also asks for older
        // messages. Both hooks can fire again on each scroll event while the edge stays visible.
        if (dy <= 0 && firstVisibleItemPosition == 0) {
            loadOlderMessages()
        } else if (dy > 0 && lastVisibleItemPosition == layoutManager.itemCount - 1) {
            loadNewerMessages()
        }
    }

    protected abstract fun loadOlderMessages()
    protected abstract fun loadNewerMessages()
}
