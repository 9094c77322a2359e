/*
 * Serializable holder for the local participant's ID used by the chat scope.
 */
package com.renvevex.lime.hlsdk.message.di

import java.io.Serializable

data class GssChatScopeData(
    val localParticipantId: String,
) : Serializable
