/*
 * Holds one chat session's id, token, participant users and initial message, serializable as a
 * unit.
 */
package com.renvevex.lime.message.di

import com.renvevex.libballyhooj.client.models.User
import java.io.Serializable

data class SessionData(
    val sessionId: String,
    val sessionToken: String,
    val users: Array<User>,
    val initialMessage: String
): Serializable
