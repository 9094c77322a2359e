package com.renvevex.lime.hlsdk.models.galdr.state

/**
 * The Galdr video request ids of a session and whether they were sent by us or to us.
 */
class GaldrRequestArray(val requestIds: Array<String>?, val requestDirection: RequestDirection) {

    enum class RequestDirection {
        NO_REQUEST,
        INCOMING,
        OUTGOING
    }
}
