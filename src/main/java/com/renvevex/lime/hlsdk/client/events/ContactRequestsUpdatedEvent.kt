package com.renvevex.lime.hlsdk.client.events

import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent
import com.renvevex.lime.hlsdk.models.Direction

/**
 * Signal that a batch of contact request updates has completed.
 */
class ContactRequestsUpdatedEvent : SuccessOrErrorEvent {

    /**
     * Set only by the constructors; both forms require a direction.
     */
    @JvmField val direction: Direction

    constructor(direction: Direction) {
        this.direction = direction
    }

    /**
     * Failure form: the error goes to the base event.
     */
    constructor(error: Throwable?, direction: Direction) : super(error) {
        this.direction = direction
    }

}
