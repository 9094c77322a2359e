/*
 * Holds one participant's identity, owner, removed and participation flags and lastReadMessage
 * value, as a WorkboxMember.
 */
package com.renvevex.lime.workbox

import com.renvevex.libballyhooj.client.models.Avatar

data class Participant(
    override val id: Int,
    override val name: String,
    val owner: Boolean,
    val removed: Boolean,
    val hasParticipated: Boolean,
    override val avatar: Avatar,
    val lastReadMessage: Int
) : WorkboxMember
