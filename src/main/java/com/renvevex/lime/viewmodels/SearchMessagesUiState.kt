/*
 * Holds the message search screen's loading flag, chosen message, search focus and last query.
 */
package com.renvevex.lime.viewmodels

import com.renvevex.libballyhooj.client.models.SessionMessage

data class SearchMessagesUiState(
    val loadingMessages: Boolean,
    val selectedMessage: SessionMessage? = null,
    val hasFocusedSearch: Boolean,
    val lastQuery: String)
