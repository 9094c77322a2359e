/*
 * Gives read-only access to a token string, which may be null.
 */
package com.renvevex.libballyhooj.model

interface TokenProvider {
    val token: String?
}
