/*
 * Percent-decodes a string with the given charset. Null or empty input gives an empty string, and
 * input that makes decoding throw is logged and returned unchanged.
 */
package com.renvevex.lime.hlsdk.misc

import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import timber.log.Timber

object UrlDecoder {

    fun decode(content: String?, charset: String = StandardCharsets.UTF_8.name()): String {
        if (content.isNullOrEmpty()) return ""
        return try {
            // A plus sign becomes a space, so "a%20b+c" gives "a b c"; a malformed escape or an
            // unknown charset throws and lands in the catch.
            URLDecoder.decode(content, charset)
        } catch (exception: Exception) {
            Timber.e("Failed to decode content: $content", exception)
            content
        }
    }

}
