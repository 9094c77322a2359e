/*
 * Adds an invitee name to a success or error result; both constructors require it.
 */
package com.renvevex.lime.hlsdk.events

class VideoInviteResultEvent : SuccessOrErrorEvent {

    var name: String

    constructor(name: String) : super() {
        this.name = name
    }

    constructor(error: Throwable?, name: String) : super(error) {
        this.name = name
    }
}
