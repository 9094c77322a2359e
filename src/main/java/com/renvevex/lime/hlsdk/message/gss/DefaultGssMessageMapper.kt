/*
 * Maps GSS chat text to and from the server format: plain text passes through unchanged in both
 * directions, while attachments become an attach message built by HLMarkdownUtils with the "gss"
 * tag.
 */
package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.libballyhooj.utils.HLMarkdownUtils

internal class DefaultGssMessageMapper : GssMessageMapper {
    override fun mapToServerFormat(message: String): String {
        return message
    }

    override fun mapToServerFormat(
        filename: String,
        resourceId: String,
        fileTitle: String?,
        mimeType: String
    ): String {
        return HLMarkdownUtils.generateAttachMessage(
            "gss",
            filename,
            resourceId,
            fileTitle,
            mimeType
        )
    }

    override fun mapFromServerFormat(original: String): String {
        return original
    }
}
