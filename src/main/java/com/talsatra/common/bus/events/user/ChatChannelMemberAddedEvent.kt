/*
 * Immutable holder pairing a member identifier string with a channel identifier string.
 */
package com.talsatra.common.bus.events.user

class ChatChannelMemberAddedEvent(val memberSid: String, val channelSid: String)
