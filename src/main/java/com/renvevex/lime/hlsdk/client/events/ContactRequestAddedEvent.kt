package com.renvevex.lime.hlsdk.client.events

import com.renvevex.libballyhooj.client.models.ContactRequest
import com.renvevex.lime.hlsdk.models.Direction

/**
 * Signal that a contact request has been received.
 */
class ContactRequestAddedEvent(contactRequest: ContactRequest, direction: Direction) :
        ContactRequestEvent(contactRequest, direction)
