/*
 * Holds one immutable snapshot of the main screen's flags and counters. Every field defaults to
 * false, zero or null, so a no-argument instance describes a signed-out screen with the UI
 * disabled.
 */
package com.renvevex.lime.viewmodels

/**
 * As a data class, a single field is changed with copy, which keeps all the others.
 */
data class AppMainScreenUiState(
    val isSignedIn: Boolean = false,
    val isShowingFab: Boolean = false,
    val isShowingConnecting: Boolean = false,
    val canManageContacts: Boolean = false,
    val incomingContactRequestCount: Int = 0,
    val isShowingMessages: Boolean = false,
    val isUiEnabled: Boolean = false,
    val unreadMessageCount: Int = 0,
    val isInEnterprise: Boolean = false,
    val isShowingOnCallToggle: Boolean = false,
    val doNotDisturbMenu: DoNotDisturbMenuUi = DoNotDisturbMenuUi(false, false),
    val userUnreachableMessage: UserUnreachableMessage? = null,
    val isTalsatraEnabled: Boolean = false,
    val isSmartPinsEnabled: Boolean = false,
)
