/*
 * Builds a StateParticipant from a ChatSender by copying its id, name, initials, avatar URL and
 * avatar colour.
 */
@file:JvmName("GssLoadMessageRepositoryKt")

package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.libballyhooj.gss.models.ChatSender
import com.renvevex.libballyhooj.gss.models.StateParticipant

internal fun ChatSender.toStateParticipant(): StateParticipant = StateParticipant.Builder()
    .setParticipantId(id)
    .setName(name)
    .setUserInitials(userInitials)
    .setAvatarUrl(avatarUrl)
    .setAvatarColor(avatarColor)
    .build()
