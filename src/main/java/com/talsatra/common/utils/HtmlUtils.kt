/*
 * Works on HTML fragments with Jsoup. It checks leaf elements for a phrase, and it wraps phone
 * numbers, web addresses and e-mail addresses found in leaf text in anchor tags.
 * searchAndMarkRegex parses the input, runs the three MatchType patterns in turn over each
 * eligible leaf through markInfo, and returns the body's HTML. Each MatchType supplies the regex,
 * an optional rewrite of the match, a validity check and the anchor markup.
 */
package com.talsatra.common.utils

import android.util.Patterns
import android.webkit.URLUtil
import org.apache.commons.lang3.StringUtils
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.util.regex.Matcher

object HtmlUtils {

    private val LOG_TAG = "HtmlUtils"

    /**
     * Only leaf elements are checked, case-insensitively, against their inner HTML, so markup
     * entities count as text. A leaf holding exactly "&nbsp;" is skipped.
     */
    fun containsPhrase(html: String, searched : String): Boolean {
        val result = Jsoup.parse(html)
        val nodes = result.allElements
        for (node in nodes) {
            if (node.childrenSize() == 0) {
                if (node.html() != "&nbsp;") {
                    if (node.html().contains(searched, true )) {
                        return true
                    }
                }
            }
        }
        return false
    }
    
    /**
     * Only leaves that are not already links are marked. Phone matches are tried first, then web,
     * then mail, and each pass sees the HTML left by the previous one.
     */
    fun searchAndMarkRegex(html: String): String {
        val result = Jsoup.parse(html)
        val nodes = result.allElements
        for (node in nodes) {

            val skipTags = arrayOf("a")
            if (node.childrenSize() == 0 && !skipTags.contains(node.tagName())) {
                markInfo(node, MatchType.PHONE)
                markInfo(node, MatchType.WEB)
                markInfo(node, MatchType.MAIL)
            }
        }

        return result.body().html().toString()
    }

    /**
     * Matches are found in the unchanged node HTML, but replacements go into markedStr. Each
     * insertion changes the length of markedStr, so shift holds the difference to move later match
     * positions onto it. Any exception is logged and leaves the node as it was.
     */
    private fun markInfo(node: Element, type: MatchType) {
        try {
            val nodeStr = node.html()
            val matcher= type.matcher(nodeStr)
            var markedStr = nodeStr
            var shift = 0
            while (matcher!!.find()) {
                val matchedInfo = matcher.group()
                val adjustedInfo = type.adjustInfoIfNeeded(matchedInfo)
                if (type.isValidInfo(adjustedInfo)) {
                    val matchStartIdx = matcher.start()
                    val matchEndIdx = matcher.end()
                    val replacement = type.replaceData(matchedInfo, adjustedInfo)
                    // Example: a match at 4..15 (11 chars) becomes a 30-char anchor, so shift
                    // becomes 19 and a next match starting at 20 is replaced at 39.
                    markedStr = markedStr.replaceRange(matchStartIdx + shift, matchEndIdx + shift, replacement)
                    shift += replacement.length - (matchEndIdx - matchStartIdx)
                }
            }
            // The node is rewritten only if at least one match was replaced.
            if (markedStr != nodeStr) {
                node.html(markedStr)
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "can't mark info for ${node.html()} with $type", e)
        }
    }

    private enum class MatchType {

        WEB() {
            override fun matcher(html: String): Matcher = Patterns.WEB_URL.matcher(html)

            override fun replaceData(info: String, adjustedInfo: String): String = """<a href='$adjustedInfo'>$info</a>"""

            override fun adjustInfoIfNeeded(info: String): String =
                    if (StringUtils.startsWithAny(info, "www.") && !StringUtils.startsWithAny(info, "http:", "https:")) "https://$info" else info

            override fun isValidInfo(info: String): Boolean = if (info.isEmpty()) { false } else { URLUtil.isValidUrl(info) }
        },
        MAIL() {
            override fun matcher(html: String): Matcher = Patterns.EMAIL_ADDRESS.matcher(html)

            // The adjusted info is ignored here; the raw match is used for both the mailto target
            // and the text.
            override fun replaceData(info: String, adjustedInfo : String): String = """<a href='mailto:$info'>$info</a>"""

            override fun adjustInfoIfNeeded(info: String): String = info

            override fun isValidInfo(info: String): Boolean = info.isNotEmpty()
        },
        PHONE() {
            override fun matcher(html: String): Matcher = Patterns.PHONE.matcher(html)

            override fun replaceData(info: String, adjustedInfo : String): String = """<a href='tel:$info'>$info</a>"""

            override fun adjustInfoIfNeeded(info: String): String = info

            // Matches shorter than 5 characters, such as "1234", are not linked.
            override fun isValidInfo(info: String): Boolean {
                return when {
                    info.isEmpty() -> false
                    info.length < 5 -> false
                    else -> true
                }
            }
        };

        abstract fun matcher(html: String): Matcher
        abstract fun adjustInfoIfNeeded(info: String): String
        abstract fun replaceData(info: String, adjustedInfo: String): String
        abstract fun isValidInfo(info: String): Boolean
    }
}
