/*
 * Exposes gssToken as its TokenProvider token and carries the gssServer string alongside it.
 */
package com.renvevex.libballyhooj.client.models

import com.renvevex.libballyhooj.model.TokenProvider

class GssSessionAuth(
    val gssToken: String,
    val gssServer: String,
) : TokenProvider {
    override val token: String
        get() = gssToken
}
