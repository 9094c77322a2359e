/*
 * Immutable snapshot of the knowledge screen's pending signals; null or false means nothing is
 * pending, and view models replace it with copy.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

data class UiState(
    val searchVisibilityEvent: Event<Boolean>? = null,
    val openSortDialogEvent: Boolean = false,
    val openFilterDialogEvent: Boolean = false,
    val openFavoriteEvent: Boolean = false,
    val openUploadKnowledgeDialogEvent: Boolean = false,
    val dataRefreshEvent: Event<Boolean>? = null
)
