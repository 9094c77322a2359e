/*
 * Immutable value carrying the user, session, canceler and request ids of a canceled session video
 * request.
 */
package com.renvevex.lime.hlsdk.models.galdr.events

import java.io.Serializable

data class SessionVideoRequestCanceledEvent(
        val userId: Serializable,
        val galdrSessionId: String,
        val cancelerId: String,
        val requestId: String)
