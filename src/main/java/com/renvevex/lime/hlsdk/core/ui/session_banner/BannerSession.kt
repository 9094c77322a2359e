/*
 * Session data the banner shows; the joining flag defaults to false.
 */
package com.renvevex.lime.hlsdk.core.ui.session_banner

import java.util.Date

data class BannerSession(
    val id: String,
    val contactName: String,
    val date: Date,
    val joining: Boolean = false
)
