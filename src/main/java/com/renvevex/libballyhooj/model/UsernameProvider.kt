/*
 * Gives read-only access to a username, which may be null.
 */
package com.renvevex.libballyhooj.model

interface UsernameProvider {
    val username: String?
}
