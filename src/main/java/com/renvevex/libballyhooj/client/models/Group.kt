/*
 * Adapts a group into a Callable of type ON_CALL_GROUP with EXPERT licensing, and keeps its
 * description in the inherited extendedInfo1 slot.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.model.Callable
import java.io.Serializable

class Group(
    id: Serializable,
    @SerializedName("enterprise_id") val enterpriseId: Serializable,
    name: String?,
    avatar: Avatar?,
    isFavorite: Boolean,
    description: String?,
    supportMessaging: Boolean,
) : Callable<Serializable>(
    id,
    name,
    avatar,
    isFavorite,
    Callable.CallableType.ON_CALL_GROUP,
    true,
    LicenseType.EXPERT,
    supportMessaging,
) {
    /**
     * Runs after the Callable constructor, so the description overwrites extendedInfo1; the
     * description getter reads it back.
     */
    init {
        extendedInfo1 = description
    }

    val description: String
        get() = extendedInfo1
}
