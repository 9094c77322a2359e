/*
 * Holds a PIN with its uuid, lifetime and start time, and prints them as JSON text.
 */
package com.renvevex.libballyhooj.client.models

data class PinResponse(
    val pin: String,
    val uuid: String,
    val lifeTime: Int,
    val startTime: Long,
) {
    // Rendered as a JSON object.
    override fun toString(): String {
        // Strings are quoted and numbers are written bare, e.g. pin 12, uuid u, lifeTime 60 and
        // startTime 5 give {"pin":"12","uuid":"u","lifeTime":60,"startTime":5}.
        return "{\"pin\":\"$pin\",\"uuid\":\"$uuid\",\"lifeTime\":$lifeTime,\"startTime\":$startTime}"
    }
}
