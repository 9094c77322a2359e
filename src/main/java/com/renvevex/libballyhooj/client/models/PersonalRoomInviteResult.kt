/*
 * Reports whether a personal room invite succeeded, together with the related session.
 */
package com.renvevex.libballyhooj.client.models

data class PersonalRoomInviteResult(
    val isSuccess: Boolean,
    val session: GaldrSession,
)
