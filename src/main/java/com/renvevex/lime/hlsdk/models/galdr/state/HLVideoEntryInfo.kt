/*
 * Holds one video session's identity, its contacts and its request ids. It also records which of
 * those requests were declined. The single-contact getters read only the first array element, or
 * return an empty string when the array is null.
 */
package com.renvevex.lime.hlsdk.models.galdr.state

import java.io.Serializable

/**
 * Entry info of a Galdr video session: its id and token, the contacts and the video requests.
 */
class HLVideoEntryInfo(val sessionId: String,
                       val sessionToken: String,
                       val contactDisplayNames: Array<String>?,
                       val contactAvatarUrls: Array<String>?,
                       val contactIds: Array<String>?,
                       var galdrRequestArray: GaldrRequestArray = GaldrRequestArray(arrayOf<String>(), GaldrRequestArray.RequestDirection.NO_REQUEST)) {
    /**
     * Declined ids are kept separately from galdrRequestArray, so replacing that array leaves this
     * list unchanged. Duplicates are harmless.
     */
    private val declinedRequestIds = ArrayList<String>()

    /**
     * Convenience form for a session with exactly one contact, which wraps each value in a
     * one-element array.
     */
    constructor(sessionId: String,
                sessionToken: String,
                contactDisplayName: String,
                contactAvatarUrl: String,
                contactId: String,
                galdrRequestArray: GaldrRequestArray) : this(sessionId, sessionToken, arrayOf(contactDisplayName), arrayOf(contactAvatarUrl), arrayOf(contactId), galdrRequestArray)

    val contactId: Serializable
        get() {
            return contactIds?.get(0) ?: ""
        }

    val contactDisplayName: String
        get() {
            return contactDisplayNames?.get(0) ?: ""
        }

    val contactAvatarUrl: String
        get() {
            return contactAvatarUrls?.get(0) ?: ""
        }

    fun containsRequestId(requestId: String): Boolean {
        // Returns false when requestIds is null.
        return if (galdrRequestArray.requestIds?.contains(requestId) == true) true else false
    }

    /**
     * Returns false when requestIds is null but true when it is empty, which is the case for the
     * default array. With ids [a, b] and declined [a] it returns false, and after
     * onRequestDeclined("b") it returns true.
     */
    fun isAllRequestIdsDeclined(): Boolean {
        galdrRequestArray.requestIds?.forEach {
            if (!declinedRequestIds.contains(it)) {
                return false
            }
        } ?: return false
        return true
    }

    fun onRequestDeclined(requestId: String) {
        declinedRequestIds.add(requestId)
    }
}
