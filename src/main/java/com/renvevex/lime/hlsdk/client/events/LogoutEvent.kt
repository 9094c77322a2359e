package com.renvevex.lime.hlsdk.client.events

/**
 * Signal that the user has logged out.
 */
class LogoutEvent @JvmOverloads constructor(val isGcmLogout: Boolean = false)
