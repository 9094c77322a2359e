/*
 * Answers whether a MIME type is one of four image types accepted for file analysis, by exact
 * string match.
 */
package com.renvevex.lime.hlsdk.message.ai.util

object AiAgentUtil {
    private val fileAnalyzeSupportedMimeTypes: List<String> =
        listOf("image/png", "image/jpeg", "image/webp", "image/gif")

    fun isFileAnalyzeSupported(mimeType: String): Boolean {
        return fileAnalyzeSupportedMimeTypes.contains(mimeType)
    }
}
