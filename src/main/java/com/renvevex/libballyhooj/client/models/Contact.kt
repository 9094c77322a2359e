/*
 * Models a callable contact that also supplies a username, email and token. The constructor passes
 * id, name, avatar, favorite and message support to the Callable base, always as type CONTACT with
 * an EXPERT license, and then keeps its own copies of those fields. The provider properties simply
 * return the stored contact values.
 */
package com.renvevex.libballyhooj.client.models

import com.renvevex.libballyhooj.model.Callable
import com.renvevex.libballyhooj.model.EmailProvider
import com.renvevex.libballyhooj.model.TokenProvider
import com.renvevex.libballyhooj.model.UsernameProvider
import java.io.Serializable

class Contact : com.renvevex.libballyhooj.model.Callable<Serializable?>, UsernameProvider, EmailProvider, TokenProvider {
    val contactEmail: String
    val contactToken: String
    val contactUsername: String
    val status: String
    val avatar: Avatar?

    val favorite: Boolean
    val tags: List<String>
    val enterpriseIds: List<Int>
    val supportingMessage: Boolean

    constructor(id: Serializable?, name: String?, contactUsername: String, contactEmail: String, status: String, avatar: Avatar?, contactToken: String, favorite: Boolean, tags: List<String>, enterpriseIds: List<Int>, supportingMessage: Boolean) : super(id, name, avatar, favorite, Callable.CallableType.CONTACT, true, LicenseType.EXPERT, supportingMessage) {
        this.contactEmail = contactEmail
        this.contactUsername = contactUsername
        this.status = status
        // Avatar, favorite and message support are stored here as well as being passed to the base
        // constructor.
        this.avatar = avatar
        this.favorite = favorite
        this.contactToken = contactToken
        this.tags = tags
        this.enterpriseIds = enterpriseIds
        this.supportingMessage = supportingMessage
    }

    /**
     * Returns the stored token unchanged; no fallback is applied.
     */
    override val token: String
        get() = contactToken

    /**
     * A null id counts as anonymous, as does any id whose string form contains "anon"; for
     * example, an id of 42 does not.
     */
    val isAnonymous: Boolean
        get() = id == null || id.toString().contains("anon")
    override val email: String
        get() = contactEmail
    override val username: String
        get() = contactUsername
}
