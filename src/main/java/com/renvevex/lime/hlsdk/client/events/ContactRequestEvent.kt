package com.renvevex.lime.hlsdk.client.events

import com.renvevex.libballyhooj.client.models.ContactRequest
import com.renvevex.lime.hlsdk.models.Direction

/**
 * Signal a contact request live delta--.
 */
open class ContactRequestEvent(
        @JvmField val contactRequest: ContactRequest,
        @JvmField val direction: Direction
)
