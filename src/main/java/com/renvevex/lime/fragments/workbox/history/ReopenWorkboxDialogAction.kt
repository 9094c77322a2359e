package com.renvevex.lime.fragments.workbox.history

import com.renvevex.lime.misc.dialog.DialogFactory
import com.renvevex.lime.workbox.Workbox

/**
 * Reopens the event's workbox once the user confirms the reopen dialog.
 */
internal class ReopenWorkboxDialogAction(
    private val fragment: HistoryWorkboxListFragment,
    private val event: Workbox
) : DialogFactory.OnConfirmListener {

    override fun onConfirmed() {
        fragment.viewModel.reopenWorkbox(event)
    }
}
