/*
 * Holds one guest's identity, joined flag, unread count and lastReadMessage value, as a
 * WorkboxMember.
 */
package com.renvevex.lime.workbox

import com.renvevex.libballyhooj.client.models.Avatar

data class Guest(
    override val id: Int,
    val uuid: String,
    override val name: String,
    val joined: Boolean,
    val unreadCount: Int,
    override val avatar: Avatar,
    val lastReadMessage: Int
) : WorkboxMember
