/*
 * Contact entry that extends Callable with the CONTACT type, adds a user name and active flag, and
 * exposes the name through UsernameProvider. Title and location are stored in Callable's two
 * extended-info slots by the secondary constructor and read back through getters. Equality and
 * hashing layer userName and isActive on top of Callable's own.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.libballyhooj.model.UsernameProvider
import java.io.Serializable
import java.util.Date
import java.util.Objects

class BriefContact(@SerializedName("user_name") val userName: String? = null,
                   @SerializedName("is_active") val isActive: Boolean = false,
                   id: Serializable? = null,
                   name: String? = null,
                   avatar: Avatar? = null,
                   favorite: Boolean = false,
                   consultable: Boolean = true,
                   licenseType: LicenseType? = LicenseType.TEAM,
                   supportMessaging: Boolean = false) :
        Callable<Serializable>(id, name, avatar, favorite, Callable.CallableType.CONTACT, consultable, licenseType, supportMessaging), UsernameProvider {

    /**
     * A null userName reads as an empty string.
     */
    override val username: String
        get() = userName ?: ""

    /**
     * Maps a User with an empty user name, title and location, an Avatar stamped Date(0) whose
     * null url becomes "", and the id turned into a String.
     */
    constructor(user : User) : this(user.id.toString(),
        user.name,
        "",
        Avatar(user.avatarUrl ?: "", Date(0)),
        false,
        "",
        "",
        true,
        true,
        LicenseType.TEAM,
        false)

    constructor(id: Serializable?,
                name: String?,
                userName: String?,
                avatar: Avatar?,
                isFavorite: Boolean = false,
                title: String? = "",
                location: String? = "",
                consultable: Boolean = true,
                active: Boolean = true,
                licenseType: LicenseType? = LicenseType.TEAM,
                supportMessaging: Boolean = false): this(userName, active, id, name, avatar, isFavorite, consultable, licenseType, supportMessaging) {

        // Runs after the primary constructor has built Callable, so title lands in slot 1 and
        // location in slot 2.
        setExtendedInfo1(title)
        setExtendedInfo2(location)
    }

    val contactUserName: String? get() = this.userName

    val location: String get() = this.extendedInfo2

    val title: String get() = this.extendedInfo1

    /**
     * True when the id's text contains "anon", and also when the id is null.
     */
    val isAnonymous : Boolean get() = id?.toString()?.contains("anon") ?: true

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null || BriefContact::class.java != other::class.java)
            return false
        if (!super.equals(other))
            return false
        val that = other as BriefContact
        return !(isActive != that.isActive || userName != that.userName)

    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), userName, isActive)
    }

}
