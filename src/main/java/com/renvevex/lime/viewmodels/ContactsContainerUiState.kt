package com.renvevex.lime.viewmodels

/**
 * The three tab flags must always be passed; page-change and Talsatra flags start false.
 */
data class ContactsContainerUiState(
    val hasTeamTab: Boolean,
    val hasDirectoryTab: Boolean,
    val hasPersonalTab: Boolean,
    val contactsPageChanged: Boolean = false,
    val isTalsatraEnabled: Boolean = false
)
