/*
 * Pairs a GssSessionAuth with an array of request ids, and compares the ids array by its contents.
 */
package com.renvevex.libballyhooj.client.models

data class RequestInfo(
        val gssSessionAuth: GssSessionAuth,
        val requestIds: Array<String>) {

    // Request ids are compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RequestInfo

        if (gssSessionAuth != other.gssSessionAuth) return false
        if (!requestIds.contentEquals(other.requestIds)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the auth hash with the ids' content hash, so the hash agrees with equals.
        return gssSessionAuth.hashCode() * 31 + requestIds.contentHashCode()
    }
}
