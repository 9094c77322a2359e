/*
 * Models an enterprise read through Gson keys. Branding-derived values (color, default avatar,
 * product name) return null when branding is null. The token falls back to an empty string, and
 * the translation file URL is built from the stored base URL.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.model.AbstractNamedIdentifiable
import com.renvevex.libballyhooj.model.TokenProvider

class Enterprise(
    id: Int,
    @SerializedName("name") val enterpriseName: String?,
    @SerializedName("branding") val branding: BrandingV421? = BrandingV421(false, "", "", "", ""),
    @SerializedName("token") val enterpriseToken: String?,
    @SerializedName("disclaimer_enabled") val isDisclaimerEnabled: Boolean,
    @SerializedName("workbox_enabled") val isWorkboxEnabled: Boolean,
    @SerializedName("translation_file_url") private val translationFileUrl: String?,
    @SerializedName("aws_credentials") val awsCredentials: AwsCredentials?
) : AbstractNamedIdentifiable<Int>(id, enterpriseName), TokenProvider {
    @SerializedName("contacts")
    var contacts: MutableList<BriefContact> = ArrayList<BriefContact>()

    /**
     * Sets id 0, null strings and false flags, so token returns "" and getTranslationFileUrl
     * returns null.
     */
    constructor() : this(0, null, BrandingV421(false, "", "", "", ""), null, false, false, null, null)

    val color: Int?
        get() = branding?.accentColor

    override val token: String
        get() = enterpriseToken ?: ""

    val defaultAvatarUrl: String?
        get() = branding?.defaultAvatarUrl
    val productName: String?
        get() = branding?.productName

    fun getTranslationFileUrl(): String? {
        // Adds a slash only when one is missing: "files" and "files/" both give
        // "files/translation-web.zip".
        return if (translationFileUrl != null) if (translationFileUrl.endsWith("/")) translationFileUrl + translationFileName else "$translationFileUrl/$translationFileName" else null
    }

    companion object {
        const val translationFileName: String = "translation-web.zip"
    }
}
