/*
 * Describes a contact request read by Gson. The SerializedName keys map the JSON fields, and the
 * id and name go to the named-identifiable base.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.model.AbstractNamedIdentifiable
import com.renvevex.libballyhooj.model.EmailProvider
import java.io.Serializable
import java.util.Date

class ContactRequest(id: Serializable?, name: String?, @SerializedName("email") override val email: String? = null, @SerializedName("direction") val direction: String? = null, @SerializedName("sent_at") val sentAt: Date? = null, @SerializedName("avatar") private val avatar: Avatar? = null) : AbstractNamedIdentifiable<Serializable?>(id, name), EmailProvider {

    /**
     * Null when no avatar was supplied; otherwise this is the avatar's url.
     */
    val avatarUrl: String?
        get() = if (avatar != null) avatar.url else null
}
