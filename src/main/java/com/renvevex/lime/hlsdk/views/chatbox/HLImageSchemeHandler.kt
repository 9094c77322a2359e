/*
 * Resolves Markwon image links with the gss scheme into drawables for chat messages. handle reads
 * the first image node of the raw markdown to get a resource id and mime type. Images come from a
 * locally known URI when the repository has one and are otherwise fetched for Markwon to decode.
 * PDFs, videos and other files get a themed type icon.
 */
package com.renvevex.lime.hlsdk.views.chatbox

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.core.content.ContextCompat
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import io.noties.markwon.image.ImageItem
import io.noties.markwon.image.SchemeHandler
import java.io.IOException
import java.util.Collections

class HLImageSchemeHandler
    (private val resourceRepository: ResourceRepository, val context: Context) : SchemeHandler() {
    @Throws(IOException::class)
    override fun handle(raw: String, uri: Uri): ImageItem {
        // With no image nodes, the id lookup receives an empty string and the mime type lookup
        // receives null.
        val resourceId =
            HLMarkdownUtils.getResourceIdFromAttachmentNode(
                HLMarkdownUtils.getImageMarkdownNodes(raw)?.get(0) ?: "")
        val mimeType = HLMarkdownUtils.getAttachmentMimeType(HLMarkdownUtils.getImageMarkdownNodes(raw)?.get(0))
        // The repository is asked only when there is an id, so an empty or null id goes straight
        // to the fetch or icon path.
        val resourceUri: Uri? = if (resourceId.isNullOrEmpty()) null else resourceRepository.getUriFromResourceId(resourceId)

        return if (ExtensionConstants.isImageMimeType(mimeType)) {
            // Use the locally known resource if available, otherwise fetch it for decoding
            if (resourceUri != null) {
                // A known URI yields a finished drawable, so Markwon does no decoding of its own
                // for it.
                ImageItem.withResult(BitmapDrawable(context.resources, PictureManager.getInstance().getBitmapFromUri(context, resourceUri)))
            } else {
                // The fetched resource is labelled "image/jpeg" and Markwon decodes it; a resource
                // that does not arrive is an IOException, as handle declares.
                ImageItem.withDecodingNeeded(raw, HLGssVideoManager.getResourceForChat(resourceId ?: "", "image/jpeg")
                    ?: throw IOException("resource $resourceId did not arrive"))
            }
        } else {
            val drawable = if (ExtensionConstants.isPDFMimeType(mimeType)) {
                ContextCompat.getDrawable(context, ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_file_pdf_solid))
            } else if (ExtensionConstants.isVideoMimeType(mimeType)) {
                ContextCompat.getDrawable(context, ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_videocam))
            } else {
                ContextCompat.getDrawable(context, ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_file_solid))
            }
            // If the icon drawable cannot be loaded, a blank 64 by 64 ARGB bitmap is returned
            // instead, so handle still returns an item.
            ImageItem.withResult(
                drawable
                    ?: BitmapDrawable(context.resources, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
            )
        }
    }
    // Markwon routes only URLs whose scheme is gss to this handler.
    override fun supportedSchemes(): Collection<String> {
        return Collections.singleton("gss")
    }
}
