/*
 * Holds host, port, TLS flag and versions. The API key lives only in headers, and the apiKey
 * property reads it back from there.
 */
package com.renvevex.libballyhooj.comm

import java.util.Locale

class ConnectionConfiguration @JvmOverloads constructor(
    val host: String,
    val port: Int,
    val isTls: Boolean,
    val protocolVersion: String?,
    val apiVersion: String?,
    apiKey: String,
    val headers: HashMap<String, String> = HashMap()
) {

    val apiKey: String?
        get() = headers[API_KEY_HEADER]

    /**
     * This writes into the map passed in, overwriting any existing key entry.
     */
    init {
        headers[API_KEY_HEADER] = apiKey
    }

    /**
     * Only host and port are included.
     */
    override fun toString(): String {
        return String.format(Locale.getDefault(), "host: %s\nport: %s\n", host, port)
    }

    companion object {
        const val API_KEY_HEADER = "x-torvator-api-key"
    }
}
