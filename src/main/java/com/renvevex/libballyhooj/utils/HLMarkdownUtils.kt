package com.renvevex.libballyhooj.utils

import android.net.Uri
import com.renvevex.libballyhooj.message.MessageAttachment
import timber.log.Timber
import java.util.regex.Matcher
import java.util.regex.Pattern

object HLMarkdownUtils {


    /**
     * Formats markdown code for the image from parameters provided.
     * Resource itself is not copied, but resource data (like
     * resource id, content type and thumbnail id) is embedded into
     * the message text.
     *
     * @param schema String Schema used in resource uri (gss or galdr)
     *
     * @param filename String File name for the resource
     *
     * @param resourceId String Resource id
     *
     * @param thumbnailId String Thumbnail id for the resource
     *
     * @param mimeType String Content type of the resource
     *
     * @return String Return formatted uri for the resource in
     * markdown format.
     */
    fun generateAttachMessage(schema: String,
                              filename: String,
                              resourceId: String,
                              thumbnailId: String?,
                              mimeType: String): String {
        return if (null == thumbnailId || thumbnailId.isEmpty())
            "![$filename]" + "($schema://$resourceId?hlContentType=${Uri.encode(mimeType)})"
        else
            "![$filename]" + "($schema://$resourceId?hlContentType=${Uri.encode(mimeType)}" + "&hlThumbnail=$thumbnailId)"
    }

    /**
     * Returns only the first attachment with a non-empty resource id. Returns null when there is
     * none or when parsing throws.
     */
    fun getAttachmentsFromMessage(body: String): MessageAttachment? {
        try {
            if (!isContainsAttachments(body)) return null
            val nodes = getImageMarkdownNodes(body) ?: return null
            val roomAttachments: MutableList<MessageAttachment> = mutableListOf()
            nodes.forEach {
                val mediaNode = getResourceIdFromAttachmentNode(it)
                mediaNode?.let { resourceId ->
                    if (resourceId.isEmpty()) return@let
                    val mimeType = getAttachmentMimeType(it)
                    val thumbnailId = getAttachmentThumbnailResourceId(it)
                    val contentName = getAttachmentContentName(it)
                    roomAttachments.add(
                        MessageAttachment(
                            resourceId = resourceId,
                            mimeType = mimeType,
                            thumbnailId = thumbnailId,
                            contentName = contentName
                        )
                    )
                }
            }
            if (roomAttachments.isNotEmpty())
                return roomAttachments.first()
        } catch (ex: java.lang.Exception) {
            Timber.e(ex)
            return null
        }
        return null
    }

    /**
     * Get content mime type from image markdown code.
     *
     * Generated Messages with attachments contain
     * image markdown, but content type is also provided
     * there as a parameter.
     *
     * @param node String Image markdown code node
     *
     * @return String Content mime type of an image. If it is not found
     * an empty string is returned.
     */
    fun getAttachmentMimeType(node: String?): String {

        node ?: return ""

        val contentTypeMatchResults: MutableList<String> = mutableListOf()

        val pattern: Pattern = Pattern.compile(REGEX_CONTENT_TYPE_HL)
        val matcher: Matcher = pattern.matcher(node)
        while (matcher.find()) {
            val type = matcher.group()
            val substring = type.substring(HL_CONTENT_TYPE_KEY_LENGTH)
            // Only the %2F and %2B escapes are undone, so "image%2Fpng" becomes "image/png". The
            // match stops at the first character other than a letter, digit, "/", "%", "." or "-".
            contentTypeMatchResults.add(substring.replace("%2F", "/").replace("%2B", "+"))
        }

        return if (contentTypeMatchResults.size > 0) contentTypeMatchResults[0] else ""
    }


    /**
     * Get thumbnail resource id  from image markdown code.
     *
     * Generated Messages with attachments contain
     * image markdown, but thumbnail id is also provided
     * there as a parameter.
     *
     * @param node String Image markdown code node
     *
     * @return String Thumbnail resource id of an image. If it is not found
     * null is returned.
     */
    fun getAttachmentThumbnailResourceId(node: String?): String? {

        node ?: return null

        val thumbnailMatchResults: MutableList<String> = mutableListOf()

        val pattern: Pattern = Pattern.compile(REGEX_THUMBNAIL_HL)
        val matcher: Matcher = pattern.matcher(node)
        while (matcher.find()) {
            matcher.group(1)?.let {
                thumbnailMatchResults.add(it)
            }
        }
        // Group 1 is lazy and stops at the first "&", ")", whitespace or line end, so
        // "&hlThumbnail=t1)" gives "t1"; any ")" left in it is removed.
        return if (thumbnailMatchResults.size > 0) thumbnailMatchResults[0].replace(")", "") else null
    }

    fun getAttachmentContentName(node: String?): String? {

        node ?: return null

        val pattern: Pattern = Pattern.compile("^\\!\\[(.*)\\]")
        val matcher: Matcher = pattern.matcher(node)
        if (matcher.find()) {
            // Captures up to the last "]" in the node. Bare links not starting with "![" give
            // null.
            return matcher.group(1)
        }
        return null
    }

    fun getResourceIdFromAttachmentNode(node: String?): String? {

        node ?: return null

        val pattern: Pattern = Pattern.compile(REGEX_RESOURCE_ID_HL)
        val matcher: Matcher = pattern.matcher(node)

        // Group 2 is the id up to the first character that is not a word character or "-", such as
        // "?". It may be empty.
        return if (matcher.find()) matcher.group(2) else null
    }

    /**
     * Given an input message, returns a list of image markdown nodes
     * from the message or a list of gss:// and galdr:// links
     * to the resources or null.
     *
     * Regular expressions are used to parse the message text.
     *
     * @param text String Message text
     *
     * @return List of image markdown nodes or list of gss:// and
     * galdr:// links to the resources, or null if the text is null.
     */
    fun getImageMarkdownNodes(text: String?): List<String>? {

        text ?: return null

        val nodes: MutableList<String> = mutableListOf()

        val pattern: Pattern = Pattern.compile(REGEX_MARKDOWN_IMAGE_NODE)
        val matcher: Matcher = pattern.matcher(text)
        while (matcher.find()) {
            val node = matcher.group()
            nodes.add(node)
        }
        // Bare scheme links are searched only when there is no image markdown. Each match also
        // includes the text before the link on its line.
        if (nodes.isEmpty()) {
            val pattern: Pattern = Pattern.compile(REGEX_SEARCH_SCHEMAS)
            val matcher: Matcher = pattern.matcher(text)
            while (matcher.find()) {
                val node = matcher.group()
                nodes.add(node)
            }
        }
        return nodes
    }

    const val REGEX_RESOURCE_ID_HL: String =
        "(gss|galdr)\\:\\/\\/([\\w-]*)"
    const val REGEX_CONTENT_TYPE_HL: String =
        "hlContentType=[A-Za-z0-9\\/\\%\\.\\-]*"
    const val REGEX_THUMBNAIL_HL: String =
        "hlThumbnail=(.*?)(&|\\)|\\s|$)"
    /**
     * This is greedy and stays within one line, so a node spans from the first "![" to the last
     * ")" on that line.
     */
    const val REGEX_MARKDOWN_IMAGE_NODE: String = "[!][\\[].*[\\]][\\(].*[\\)]"
    /**
     * This is the length of "hlContentType=", the key REGEX_CONTENT_TYPE_HL matches.
     * getAttachmentMimeType cuts it off by this count, so change both together.
     */
    const val HL_CONTENT_TYPE_KEY_LENGTH = 14

    /**
     * Used to search for schemas within markdown code
     * used in the text of the messages.
     */
    const val REGEX_SEARCH_SCHEMAS: String = ".*((gss|galdr)://.*)(?:\\s|$)"

    /**
     * Used when processing messages. Used for schema checking.
     */
    const val REGEX_MATCH_SCHEMAS: String = ".*(gss|galdr)://.*"

    /**
     * Check whether the text contains a gss:// or galdr:// uri.
     *
     */
    fun isContainsAttachments(message: String): Boolean {
        return REGEX_MATCH_SCHEMAS.toRegex().containsMatchIn(message)
    }

    /**
     * Check whether the whole message matches the attachment schema pattern.
     *
     */
    fun isAttachmentMessage(message: String): Boolean {
        // "." does not cross line breaks, so a multi-line message never matches as a whole.
        return REGEX_MATCH_SCHEMAS.toRegex().matches(message)
    }

    fun generatePlainAttachMessage(schema: String, resourceId: String, thumbnailId: String?, mimeType: String): String {
        return if (null == thumbnailId || thumbnailId.isEmpty()) {
            "$schema://$resourceId" + "?hlContentType=${Uri.encode(mimeType)}"
        } else {
            "$schema://$resourceId" + "?hlContentType=${Uri.encode(mimeType)}" + "&hlThumbnail=$thumbnailId"
        }
    }
}
