/*
 * Gives read-only access to an email address, which may be null.
 */
package com.renvevex.libballyhooj.model

interface EmailProvider {
    val email: String?
}
