/*
 * Describes an image layered at a z-index, with its resource URI, pose values and MIME type, plus
 * an owner inherited from Ownable. Gson maps the snake_case keys through SerializedName, while
 * fromMap builds an image from an untyped map and sets the owner afterwards. equals, hashCode and
 * toString are written by hand so that pose is compared, hashed and printed by content rather than
 * by array identity.
 */
package com.renvevex.libballyhooj.gss.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.gss.models.state.ParamsBase

data class OverlayImage(@SerializedName("zindex") override var zIndex: Int,
                   @SerializedName("resource_uri") var resourceUri: String,
                   @SerializedName("pose") var pose: FloatArray,
                   @SerializedName("mime_type") var mimeType: String
): Ownable(), ZIndexHolder {
    val resourceId: String
        get() = ParamsBase.getResourceIdFromUri(resourceUri)

    override fun equals(other: Any?): Boolean {
        if(this === other) {
            return true
        }
        if(other !is OverlayImage) {
            return false
        }
        // Ownable's equality check must pass before any image field is compared.
        if(!super.equals(other)) {
            return false
        }
        if(zIndex != other.zIndex) {
            return false
        }
        if(resourceUri != other.resourceUri) {
            return false
        }
        if(!pose.contentEquals(other.pose)) {
            return false
        }
        return if(mimeType != other.mimeType) {
            false
        }
        else true
    }

    override fun hashCode(): Int {
        var hash = super.hashCode()
        hash = 31 * hash + zIndex.hashCode()
        hash = 31 * hash + resourceUri.hashCode()
        hash = 31 * hash + pose.contentHashCode()
        hash = 31 * hash + mimeType.hashCode()
        return hash
    }

    override fun toString(): String {
        return "OverlayImage(zIndex=$zIndex, resourceUri=$resourceUri, pose=${pose.contentToString()}," + " mimeType=$mimeType)"
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromMap(overlayImageInfo: Map<String, Any>): OverlayImage {
            // The "pose" entry must be an Array, not a List, or this cast throws. Each element is
            // widened to Float, so [1.5 (Double), 2 (Int)] becomes [1.5f, 2f].
            val uncast = overlayImageInfo["pose"] as Array<Any>
            val length = uncast.size
            val cast = FloatArray(length)
            for (i in 0 until length) {
                val o = uncast[i]
                cast[i] = when (o) {
                    is Double -> o.toFloat()
                    is Int -> o.toFloat()
                    is Float -> o
                    else -> {
                        throw IllegalArgumentException("Unsupported type in pose array.")
                    }
                }
            }
            // A missing or differently typed "zindex", "resource_uri" or "mime_type" entry fails
            // these casts; "zindex" must already be an Int, not a Double.
            val image = OverlayImage(
                overlayImageInfo["zindex"] as Int, overlayImageInfo["resource_uri"] as String,
                cast, overlayImageInfo["mime_type"] as String
            )
            image.owner = overlayImageInfo["owner"] as String
            return image
        }
    }
}
