package com.renvevex.lime.hlsdk.client.events

import com.renvevex.libballyhooj.client.models.ContactRequest
import com.renvevex.lime.hlsdk.models.Direction

/**
 * Signal that an existing contact request has been removed.
 */
class ContactRequestRemovedEvent(contactRequest: ContactRequest, direction: Direction) :
        ContactRequestEvent(contactRequest, direction)
