/*
 * Holds user id, refresh token and flags; with no arguments the user is anonymous.
 */
package com.renvevex.lime.hlsdk.client.model

class HLAuthenticatedUser @JvmOverloads constructor(
    val userId: String? = null,
    val refreshToken: String? = null,
    val isEnterprise: Boolean = false,
    val isAnonymous: Boolean = true,
    val isInstant: Boolean = false)
