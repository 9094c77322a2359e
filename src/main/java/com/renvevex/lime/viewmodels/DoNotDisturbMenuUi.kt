package com.renvevex.lime.viewmodels

/**
 * The ui for DND items
 */
data class DoNotDisturbMenuUi(val isShowing: Boolean, val userIsAvailable: Boolean)
