/*
 * Turns decoded server response maps into the library's model objects. The maps use string keys,
 * and their values can be scalars, Date objects, Object arrays or nested maps. Each public
 * function decodes one kind of map, and nested objects are passed to sibling functions: for
 * example avatars go to deserializeAvatar and sessions go to deserializeSession. A cast to a
 * nullable type, often followed by an elvis default, makes a field optional. A cast to a non-null
 * type makes the field required, and an absent, null or mistyped value then throws. No state is
 * kept between calls; only the GssSessionStateFactory singleton and the system clocks are
 * consulted.
 */
package com.renvevex.libballyhooj.comm

import android.os.SystemClock
import android.text.TextUtils

import com.renvevex.libballyhooj.client.models.Account
import com.renvevex.libballyhooj.client.models.ApplianceRegistrationInfo
import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.libballyhooj.client.models.AwsCredentials
import com.renvevex.libballyhooj.client.models.BrandingV421
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.CallComment
import com.renvevex.libballyhooj.client.models.ContactRequest
import com.renvevex.libballyhooj.client.models.Disclaimer
import com.renvevex.libballyhooj.client.models.Enterprise
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.GetHelpResponse407
import com.renvevex.libballyhooj.client.models.Group
import com.renvevex.libballyhooj.client.models.GssSessionAuth
import com.renvevex.libballyhooj.client.models.HLLink
import com.renvevex.libballyhooj.client.models.LicenseType
import com.renvevex.libballyhooj.client.models.LinkDataCenter
import com.renvevex.libballyhooj.client.models.LinkInfo
import com.renvevex.libballyhooj.client.models.LinkWorkflow
import com.renvevex.libballyhooj.client.models.Oauth2
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult
import com.renvevex.libballyhooj.client.models.PaginatedResult
import com.renvevex.libballyhooj.client.models.PaginatedResultBuilder
import com.renvevex.libballyhooj.client.models.PasswordPolicy
import com.renvevex.libballyhooj.client.models.PasswordRule
import com.renvevex.libballyhooj.client.models.PinResponse
import com.renvevex.libballyhooj.client.models.RecentCall
import com.renvevex.libballyhooj.client.models.RequestInfo
import com.renvevex.libballyhooj.client.models.ResourceInfo
import com.renvevex.libballyhooj.client.models.SessionAuth
import com.renvevex.libballyhooj.client.models.SessionChat
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.libballyhooj.client.models.Workspace
import com.renvevex.libballyhooj.gss.models.Access
import com.renvevex.libballyhooj.gss.models.Chat
import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.libballyhooj.gss.models.ChatSender
import com.renvevex.libballyhooj.gss.models.GssInfo
import com.renvevex.libballyhooj.gss.models.GssSessionJoinResponse
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.Organizer
import com.renvevex.libballyhooj.gss.models.ReceptionUser
import com.renvevex.libballyhooj.gss.models.Resource
import com.renvevex.libballyhooj.gss.models.SessionType
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.GssSessionStateFactory
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.libballyhooj.utils.Utils

import java.io.Serializable
import java.util.Date

import kotlin.jvm.JvmStatic

import timber.log.Timber

object Deserializer {

    /**
     * id, name and auth_type are required. avatar and oauth2 must be present maps because they go
     * straight to deserializeAvatar and deserializeOauth2.
     */
    @JvmStatic
    fun deserializeAccount(accountInfo: Map<String, Any?>): Account {
        // These four flags test containsKey, not null. An absent key gives the default, but a key
        // present with a null value makes the non-null cast throw. An absent available means true.
        val available = if (accountInfo.containsKey("available")) accountInfo["available"] as Boolean else true
        // An absent unavailable_expires_at becomes the current time. A key present with null stays
        // null because this cast is nullable.
        var unavailableExpiresAt = if (accountInfo.containsKey("unavailable_expires_at")) accountInfo["unavailable_expires_at"] as Date? else Date(System.currentTimeMillis())
        val isExpert = if (accountInfo.containsKey("is_expert")) accountInfo["is_expert"] as Boolean else false
        val isExpertOnCall = if (accountInfo.containsKey("expert_on_call")) accountInfo["expert_on_call"] as Boolean else false

        return Account.Builder(accountInfo["id"] as Serializable, accountInfo["name"] as String)
                .setUsername(accountInfo["username"] as String?)
                .setTitle(accountInfo["title"] as String?)
                .setLocation(accountInfo["location"] as String?)
                .setPhoneNumber(accountInfo["phone"] as String?)
                .setEmail(accountInfo["email"] as String?)
                .setStatus(accountInfo["status"] as String?)
                .setAvatar(deserializeAvatar((accountInfo["avatar"] as Map<String, Any>)))
                .setAvailable(available)
                .setUnavailableExpiresAt(unavailableExpiresAt)
                .setExpert(isExpert)
                .setExpertOnCall(isExpertOnCall)
                .setAuthType((accountInfo["auth_type"] as String))
                .setOauth2(deserializeOauth2(accountInfo["oauth2"] as Map<String, String?>))
                .setLicenseType(accountInfo["license"] as String?)
                .setLanguage(accountInfo["language"] as String?)
                .apply {
                    // disclaimer_accepted reaches the builder only when non-null, so an absent
                    // value and a null value both leave the builder's own value in place.
                    if (accountInfo["disclaimer_accepted"] != null)
                        setDisclaimerAccepted(accountInfo["disclaimer_accepted"] as Boolean)
                }.build()
    }

    @JvmStatic
    fun deserializeApplianceRegistrationInfo(response: Map<String, Any?>): ApplianceRegistrationInfo {
        // All three values are required; if any one is missing the function throws
        // IllegalStateException and builds no object at all.
        val uuid = response["uuid"] as String?
        val token = response["token"] as String?
        val refresh = response["refresh"] as String?
        if (uuid == null || token == null || refresh == null) {
            throw IllegalStateException("error decoding appliance registration info")
        }
        return ApplianceRegistrationInfo(uuid, token, refresh)
    }

    @JvmStatic
    fun deserializeAvatar(avatarInfo: Map<String, Any?>): Avatar {

        // The result is true only when the key exists and holds true; an absent key gives false,
        // and a key holding null throws on the non-null cast.
        val isDefault = if (avatarInfo.containsKey("is_default") && (avatarInfo["is_default"] as Boolean)) true else false
        // The URL passes through Utils.getSanitizedUrl before storage. timestamp must already be a
        // Date, not a number or text.
        return Avatar(isDefault, Utils.getSanitizedUrl(avatarInfo["url"] as String?), avatarInfo["timestamp"] as Date?)
    }

    @JvmStatic
    fun deserializeBranding(brandingInfo: Map<String, Any?>) : BrandingV421 {
        // enabled is required. The two image URLs go through Utils.getSanitizedUrl, while
        // product_name and accent_color are kept as given.
        return BrandingV421(
                brandingInfo["enabled"] as Boolean,
                brandingInfo["product_name"] as String?,
                brandingInfo["accent_color"] as String?,
                Utils.getSanitizedUrl(brandingInfo["big_logo_url"] as String?),
                Utils.getSanitizedUrl(brandingInfo["default_avatar_url"] as String?))
    }

    @JvmStatic
    fun deserializeBriefContact(briefContactInfo: Map<String, Any?>): BriefContact {
        // avatar and favorite are required. When title or location is absent or null it becomes
        // empty text, and reachable, active and supports_messaging default to true.
        val avatar = briefContactInfo["avatar"] as Map<String, Any>
        return BriefContact(
                briefContactInfo["id"] as Serializable?,
                briefContactInfo["name"] as String?,
                briefContactInfo["username"] as String?,
                deserializeAvatar(avatar),
                briefContactInfo["favorite"] as Boolean,
                briefContactInfo["title"] as String? ?: "",
                briefContactInfo["location"] as String? ?: "",
                briefContactInfo["reachable"] as Boolean? ?: true,
                briefContactInfo["active"] as Boolean? ?: true,
                LicenseType.fromString(briefContactInfo["license"] as String?),
                briefContactInfo["supports_messaging"] as Boolean? ?: true)
    }

    @JvmStatic
    fun deserializeCallComment(callCommentMap: Map<String, Any?>): CallComment {
        // All three fields are required. creator is decoded as a brief contact, so it must also
        // meet deserializeBriefContact's requirements.
        return CallComment(
                (callCommentMap["text"] as String),
                (callCommentMap["creator"] as Map<String, Any>)
                        .let { deserializeBriefContact(it) },
                (callCommentMap["created_at"] as Date))
    }

    @JvmStatic
    fun deserializeChat(chatInfo: Map<String, Any?>): Chat {
        val userList = ArrayList<String>()
        // user_ids and messages must both be Object arrays. Null user ids are kept as empty
        // strings, so the list is always as long as the array.
        for (user in chatInfo["user_ids"] as Array<Any>) {
            userList.add(user as String? ?: "")
        }
        val messageList = ArrayList<ChatMessage>()
        for (message in (chatInfo["messages"] as Array<Any>)) {
            messageList.add(deserializeChatMessages(message as Map<String, Any?>))
        }
        // Messages are reordered by ChatMessage's own ordering rather than left in the order the
        // array gave them.
        messageList.sort()
        // An absent id or purpose becomes an empty string, and public_chat defaults to false.
        return Chat(chatInfo["id"] as String?
                        ?: "",
                chatInfo["purpose"] as String?
                        ?: "",
                chatInfo["public_chat"] as Boolean? ?: false,
                userList,
                messageList)
    }

    @JvmStatic
    fun deserializeChatMessages(chatMessageInfo: Map<String, Any?>): ChatMessage {
        // from must be a map. body defaults to empty text and an absent timestamp to 0.0. A
        // timestamp that arrives as an Int fails the Double cast.
        return ChatMessage(
                deserializeChatSender((chatMessageInfo["from"] as Map<String, Any?>)),
                (chatMessageInfo["body"] as String?)
                        ?: "",
                chatMessageInfo["timestamp"] as Double? ?: 0.0
        )
    }

    /**
     * Every sender field falls back to an empty string, so even a map with no keys yields a
     * ChatSender.
     */
    private fun deserializeChatSender(map: Map<String, Any?>): ChatSender {
        return ChatSender(map["avatar_color"] as String? ?: "",
                map["avatar_url"] as String? ?: "",
                map["name"] as String? ?: "",
                map["id"] as String? ?: "",
                map["user_initials"] as String? ?: "")
    }

    @JvmStatic
    fun deserializeContactRequest(contactRequestInfo: Map<String, Any?>): ContactRequest {
        // The scalar fields are all nullable, but avatar must be a present map, and sent_at must
        // already be a Date when present.
        return ContactRequest(
                contactRequestInfo["id"] as Serializable?,
                contactRequestInfo["name"] as String?,
                contactRequestInfo["email"] as String?,
                contactRequestInfo["direction"] as String?,
                contactRequestInfo["sent_at"] as Date?,
                (contactRequestInfo["avatar"] as Map<String, Any>)
                        .let { deserializeAvatar(it) })
    }

    @JvmStatic
    fun deserializeDisclaimer(disclaimerInfo: Map<String, Any>): Disclaimer {
        // The decline flag uses a null check, so absent and null both give false. The other four
        // fields are required, and enterprise_id must be an Int.
        val deleteUserUponDecline = if (disclaimerInfo["delete_user_upon_decline"] != null) disclaimerInfo["delete_user_upon_decline"] as Boolean else false
        return Disclaimer(
                disclaimerInfo["enterprise_id"] as Int,
                disclaimerInfo["enterprise_name"] as String,
                disclaimerInfo["needs_acceptance"] as Boolean,
                disclaimerInfo["disclaimer_text"] as String,
                deleteUserUponDecline
        )
    }

    @JvmStatic
    fun deserializeEnterprise(enterpriseInfo: Map<String, Any?>): Enterprise {
        // id, branding, disclaimer_enabled and workbox_enabled are required. aws_credentials may
        // be absent, and deserializeAwsCredentials then returns null.
        return Enterprise(
                enterpriseInfo["id"] as Int,
                enterpriseInfo["name"] as String?,
                (enterpriseInfo["branding"] as Map<String, Any?>).let { deserializeBranding(it) },
                enterpriseInfo["token"] as String?,
                enterpriseInfo["disclaimer_enabled"] as Boolean,
                enterpriseInfo["workbox_enabled"] as Boolean,
                enterpriseInfo["translation_file_url"] as String?,
                deserializeAwsCredentials(enterpriseInfo["aws_credentials"] as Map<String, Any>?)
        )
    }

    @JvmStatic
    fun deserializeGetHelpResponse407(getHelpResponse407Info: Map<String, Any>): GetHelpResponse407 {
        // session_auth is read twice. The whole map goes to deserializeGssSessionAuth, which looks
        // inside it for gss_info, and its nested session_info map becomes the session. Both nested
        // maps must exist.
        return GetHelpResponse407(
                getHelpResponse407Info["request_id"] as String,
                (getHelpResponse407Info["session_auth"] as Map<String, Any>)
                        .let { deserializeGssSessionAuth(it) },
                ((getHelpResponse407Info["session_auth"] as Map<String,Any>)["session_info"] as Map<String,Any>)
                        .let { deserializeSession(it) }
        )
    }

    @JvmStatic
    fun deserializeGroup(groupInfo: Map<String, Any?>): Group {

        // id, enterprise_id and favorite are required and avatar must be a map. The last
        // constructor argument is always false, whatever the input.
        return Group(
                groupInfo["id"] as Int,
                groupInfo["enterprise_id"] as Int,
                groupInfo["name"] as String?,
                deserializeAvatar((groupInfo["avatar"] as Map<String, Any>)),
                groupInfo["favorite"] as Boolean,
                groupInfo["description"] as String?,
                false
        )
    }

    @JvmStatic
    fun deserializeGssAccessInfo(info: Map<String, Any?>): Access {
        Timber.d("deserializeGssSessionJoinResponse: %s", info)
        val id = info["id"] as String?
        val token = info["token"] as String?
        val perms = (info["permissions"] as Array<Any>?) ?: arrayOf<Any>()
        return Access(id, token, ArrayList<String>(perms.size)
                .apply {
                    for (perm in perms)
                        add(perm.toString())
                }, SessionType.fromId(info["session_type"] as Int), info["participant_id"] as String?)
    }

    @JvmStatic
    fun deserializeGssInfo(gssInfoInfo: Map<String, Any?>): GssInfo {
        // participants may be null. The raw array is handed as is to the GssSessionStateFactory
        // singleton, which builds the participant map. active is required.
        val participants = gssInfoInfo["participants"] as Array<Any>?
        val participantMap = GssSessionStateFactory.getInstance().getParticipantMap(participants)

        return GssInfo(
                gssInfoInfo["active"] as Boolean,
                participantMap
        )
    }

    @JvmStatic
    fun deserializeGssSessionAuth(gssSessionAuthInfo: Map<String, Any?>): GssSessionAuth {
        // Token and server come from the nested gss_info map rather than the top level, so callers
        // pass the map that contains gss_info.
        val gssInfo = gssSessionAuthInfo["gss_info"] as Map<String, Any>

        return GssSessionAuth(
                gssInfo["token"] as String,
                gssInfo["server"] as String
        )
    }

    @JvmStatic
    fun deserializeGssSessionJoinResponse(info: Map<String, Any?>): GssSessionJoinResponse {
        Timber.d("deserializeGssSessionJoinResponse: %s", info)
        // id and call_id are optional, and guests and extra_permissions fall back to empty arrays
        // when absent.
        val sessionId = info["id"] as String?
        val callId = info["call_id"] as String?
        val guests = (info["guests"] as Array<Any>?) ?: arrayOf()
        // Each extra permission is turned into text through toString, collected in a list, then
        // copied into an array.
        val eps = ((info["extra_permissions"] as Array<Any>?) ?: arrayOf()).let { extraPermissions ->
            ArrayList<String>(extraPermissions.size).let { a ->
                for (e in extraPermissions)
                    a.add(e.toString())
                a.toTypedArray()
            }
        }
        val guestList = ArrayList<ReceptionUser>(guests.size)
        // Each guest must be a map; any other element type throws on the cast.
        for (guest in guests) {
            guestList.add(deserializeReceptionUser((guest as Map<String, Any>)))
        }
        return GssSessionJoinResponse(
                sessionId,
                callId,
                guestList,
                eps
        )
    }

    @JvmStatic
    fun deserializeGssSessionState(gssStateInfo: Map<String, Any?>): GssSessionState{
        // Delegates entirely to the GssSessionStateFactory singleton, so the rules for the map's
        // layout live there.
        return GssSessionStateFactory.getInstance().getStateFromMap(gssStateInfo)
    }

    @JvmStatic
    fun deserializeGssStateCommand(id: String?, operationName: String?, value: Any?, processed: Boolean): GssStateCommand {
        // The operation starts as UNKNOWN and stays so when operationName is null or equals none
        // of the eight constants tested below.
        var operation = StateOperation.UNKNOWN
        // Each line compares operationName with one constant's toString text and leaves the block
        // at the first match. TextUtils.equals compares exactly, so a name differing only in
        // letter case from a constant's text stays UNKNOWN.
        run {
            StateOperation.APPEND.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.CLEAR_ALL.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.CREATE.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.DELETE.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.UPDATE.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.ADD.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.CLEAR_TOF.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
            StateOperation.CLEAR_TOS.let { if (TextUtils.equals(operationName, it.toString())) { operation = it; return@run } }
        }

        // The fourth constructor argument is always true here; id, value and processed pass
        // through unchanged.
        return GssStateCommand(id, operation, value, true, processed)
    }

    @JvmStatic
    fun deserializeHLLink(hlLinkInfo: Map<String, Any?>): HLLink {
        // All three link strings are required.
        return HLLink(
                hlLinkInfo["short_link"] as String,
                hlLinkInfo["long_link"] as String,
                hlLinkInfo["signature"] as String)
    }

    @JvmStatic
    fun deserializeLinkDataCenter(responseInfo: Map<String, Any?>): LinkDataCenter {
        return LinkDataCenter(
                responseInfo["environment"] as String
        )
    }

    @JvmStatic
    fun deserializeLinkInfo(linkInfoMap: Map<String, Any?>): LinkInfo {
        // creator is decoded as a User, and workflow must be an Int, mapped through
        // LinkWorkflow.fromInt. session goes to deserializeSession, so its users array must be
        // present.
        return LinkInfo(
                (linkInfoMap["creator"] as Map<String, Any>)
                        .let { deserializeUser(it) },
                (linkInfoMap["workflow"] as Int)
                        .let { LinkWorkflow.fromInt(it) },
                (linkInfoMap["session"] as Map<String, Any>)
                        .let { deserializeSession(it) }
        )
    }

    @JvmStatic
    fun deserializeLinkSendResult(infoList: Array<Any>, recipientEmail: String, recipientPhoneNumber: String): OneTimeUseLinkInviteResult {
        // Reads a positional array of at least three items. The first becomes a Boolean from its
        // text: "True" gives true, "1" gives false. The second and third must be Ints, and the
        // recipient details come from the caller.
        return OneTimeUseLinkInviteResult(
                infoList[0].toString().toBoolean(),
                infoList[1] as Int,
                infoList[2] as Int,
                recipientEmail,
                recipientPhoneNumber
        )
    }

    @JvmStatic
    fun deserializeOrganizer(recordingSettingsInfo: Map<String, Any>): Organizer? {
        // Returns null when no organizer map is present. Otherwise enabled is read from the outer
        // settings map, not the organizer map, and must be present.
        val organizer = recordingSettingsInfo["organizer"] as Map<String, Any?>?
        organizer?.let {
            // The organizer id is passed uncast, so whatever value type the map holds is kept.
            return Organizer(
                    it["id"],
                    it["name"] as String?,
                    it["recording_policy"] as String?,
                    recordingSettingsInfo["enabled"] as Boolean)
        }
        return null
    }

    /**
     * Gets a paginated list of groups or contacts.
     * @param paginatedResultInfo map of the JSON response
     * @param deserializeGroups is this a list of groups? Otherwise contacts
     */
    @JvmStatic
    fun deserializePaginatedCallableResult(paginatedResultInfo: Map<String, Any>, deserializeGroups: Boolean): PaginatedResult<Callable<Serializable>> {
        // An absent entries array yields an empty page. The flag decodes every entry as either a
        // group or a brief contact, never a mix, and each entry must be a map.
        val entities = (paginatedResultInfo["entries"] as Array<Any>?) ?: arrayOf()
        val list = ArrayList<Callable<Serializable>>(entities.size)
        for (i in entities.indices) {
            if (deserializeGroups) {
                list.add(deserializeGroup(entities[i] as Map<String, Any>))
            } else {
                list.add(deserializeBriefContact(entities[i] as Map<String, Any>))
            }
        }

        return deserializePaginatedResult(paginatedResultInfo, list)
    }

    @JvmStatic
    private fun <T> deserializePaginatedResult(map: Map<String, Any>, list: List<T>): PaginatedResult<T> {
        // All four page counters are required Ints even when the entry list is empty; any missing
        // one throws.
        return PaginatedResultBuilder<T>()
                .setEntries(list)
                .setPage(map["page"] as Int)
                .setPageSize(map["page_size"] as Int)
                .setTotalPages(map["total_pages"] as Int)
                .setTotalEntries(map["total_entries"] as Int)
                .buildPaginatedResult()
    }

    /**
     * Gets a paginated list of session messages.
     * @param paginatedResultInfo map of the JSON response
     */
    @JvmStatic
    fun deserializePaginatedSessionMessageResult(paginatedResultInfo: Map<String, Any>): PaginatedResult<SessionMessage> {
        // An absent entries array gives an empty list; each entry must be a map for
        // deserializeSessionMessage.
        val entities = (paginatedResultInfo["entries"] as Array<Any>?) ?: arrayOf()
        val list = ArrayList<SessionMessage>(entities.size)
        for (i in entities.indices)
            list.add(deserializeSessionMessage(entities[i] as Map<String, Any>))

        return deserializePaginatedResult(paginatedResultInfo, list)
    }

    @JvmStatic
    fun deserializePasswordPolicy(passwordPolicy: Map<String, Any>): PasswordPolicy {
        val rules = ArrayList<PasswordRule>()
        // rules is required and keeps its array order. Each rule must be a map with text, regex
        // and required all present.
        for (ruleObj in (passwordPolicy["rules"] as Array<Any>)) {
            val rule = ruleObj as Map<String, Any>
            rules.add(PasswordRule(
                    rule["text"] as String,
                    rule["regex"] as String,
                    rule["required"] as Boolean
            ))
        }
        // The description may be absent.
        return PasswordPolicy(
                passwordPolicy["password_required_description"] as String?,
                rules
        )

    }

    @JvmStatic
    fun deserializePinResponse(response: Map<String, Any?>): PinResponse {
        // All three values are required; any missing one throws IllegalStateException.
        val pin = response["pin"] as String?
        val uuid = response["uuid"] as String?
        val lifetime = response["lifetime"] as Int?

        if (pin == null || uuid == null || lifetime == null) {
            throw IllegalStateException("error decoding pin response")
        }

        // The response is stamped with SystemClock.elapsedRealtime() at decode time. That clock
        // counts from boot and is not moved by changes to wall-clock time.
        return PinResponse(pin, uuid, lifetime, SystemClock.elapsedRealtime())
    }

    @JvmStatic
    fun deserializeRecentCall(recentCallMap: Map<String, Any?>): RecentCall {
        // is_group is required and chooses which nested map is read; the other map is ignored.
        val isGroup = recentCallMap["is_group"] as Boolean
        var contactToken : String? = null

        val contactOrGroup: Callable<*>?
        if (isGroup) {
            contactOrGroup = deserializeGroup((recentCallMap["group"] as Map<String, Any>))
        } else {
            // When a contact map is present, both the contact and its token come from it. When it
            // is absent, a BriefContact with id -1 and name "Anonymous User" is used instead, and
            // the token stays null.
            val contactMap = recentCallMap["contact"] as Map<String, Any?>?
            if (contactMap != null) {
                contactOrGroup = deserializeBriefContact(contactMap)
                contactToken = contactMap["token"] as String?
            } else {
                val anonymousUser = BriefContact()
                anonymousUser.id = -1
                anonymousUser.name = "Anonymous User"
                contactOrGroup = anonymousUser
            }
        }

        // outgoing, start_time, duration, reason and status are required. Each tag is stored
        // through toString, and absent tags give an empty array. call_id may be absent.
        return RecentCall(
                contactOrGroup,
                recentCallMap["outgoing"] as Boolean,
                recentCallMap["start_time"] as Date,
                recentCallMap["duration"] as Int,
                recentCallMap["reason"] as String,
                recentCallMap["status"] as Boolean,
                (recentCallMap["tags"] as Array<Any>?)
                        ?.let { it ->
                            Array<String>(it.size, { i ->
                                it[i].toString()
                            })
                        } ?: arrayOf(),
                recentCallMap["call_id"] as String?,
                contactToken

        )
    }

    @JvmStatic
    fun deserializeReceptionUser(receptionUserInfo: Map<String, Any?>): ReceptionUser {
        // Every field is optional. avatar here is a URL string rather than a map, and it goes
        // through Utils.getSanitizedUrl.
        return ReceptionUser(
                receptionUserInfo["user_id"] as String?,
                receptionUserInfo["display_name"] as String?,
                Utils.getSanitizedUrl((receptionUserInfo["avatar"] as String?)),
                receptionUserInfo["request_id"] as String?
        )
    }

    @JvmStatic
    fun deserializeRequestInfo(requestInfoInfo: Map<String, Any?>): RequestInfo {
        // Missing request_ids become an empty array, and each id is stored through toString.
        // session_auth must be a map containing gss_info.
        val requestIds = ((requestInfoInfo["request_ids"] as Array<Any>?) ?: arrayOf())
                .let { it ->
                    Array<String>(it.size) { i -> it[i].toString() }
                }
        return RequestInfo(
                deserializeGssSessionAuth((requestInfoInfo["session_auth"] as Map<String, Any>)),
                requestIds
        )
    }

    @JvmStatic
    fun deserializeResource(resourceInfo: Map<String, Any?>): Resource {
        // The Resource comes from its no-argument constructor and is filled through property
        // setters, so absent keys leave those four properties null.
        return Resource().also {
            it.id = (resourceInfo["id"] as String?)
            it.owner = (resourceInfo["owner"] as String?)
            it.description = (resourceInfo["description"] as String?)
            it.mimeType = (resourceInfo["mime_type"] as String?)
        }
    }

    @JvmStatic
    fun deserializeResourceInfo(resourceInfoMap: Map<String, Any?>): ResourceInfo {
        // An absent id or mime_type becomes empty text and created_at becomes 0.0. When created_at
        // is present it must be a Double.
        return ResourceInfo(
                resourceInfoMap["id"] as String? ?: "",
                resourceInfoMap["created_at"] as Double? ?: 0.0,
                resourceInfoMap["mime_type"] as String? ?: "",
                Utils.getSanitizedUrl((resourceInfoMap["url"] as String?))
        )
    }

    @JvmStatic
    fun deserializeSession(sessionInfo: Map<String, Any>): GaldrSession {
        // users must be present, since the non-null assertion throws on an absent array. Each
        // entry must be a map for deserializeUser.
        val userInfos = sessionInfo["users"] as Array<Any>?
        val users = userInfos!!.size.let {n ->
            ArrayList<User>(n).apply {
                for (i in userInfos) {
                    add(deserializeUser(i as Map<String, Any?>))
                }
            }.toTypedArray()
        }

        // token, updated_at and video_active are required; id and pin may be absent.
        return GaldrSession(
                sessionInfo["id"] as String?,
                sessionInfo["token"] as String,
                users,
                sessionInfo["pin"] as String?,
                sessionInfo["updated_at"] as Date,
                sessionInfo["video_active"] as Boolean
        )
    }

    @JvmStatic
    fun deserializeSessionAuth(sessionAuthInfo: Map<String, Any>): SessionAuth {

        // One map feeds both parts: deserializeGssSessionAuth reads its gss_info, and its
        // session_info is decoded as the session.
        return SessionAuth(
                deserializeGssSessionAuth(sessionAuthInfo),
                deserializeSession(sessionAuthInfo["session_info"] as Map<String, Any>)
        )
    }

    @JvmStatic
    fun deserializeSessionChat(sessionChatMap: Map<String, Any?>): SessionChat {
        // Both message maps and the session map are required, and unread_count must be an Int. The
        // most recently read message is passed before the latest one.
        val latestMessage = sessionChatMap["latest_message"] as Map<String, Any?>
        val mostRecentReadMessage = sessionChatMap["most_recent_read_message"] as Map<String, Any?>

        return SessionChat(
                deserializeSession(sessionChatMap["session"] as Map<String, Any>),
                deserializeSessionMessage(mostRecentReadMessage),
                deserializeSessionMessage(latestMessage),
                sessionChatMap["unread_count"] as Int
        )
    }

    @JvmStatic
    fun deserializeSessionMessage(sessionMessageInfo: Map<String, Any?>): SessionMessage {
        // Text fields default to empty and timestamp to 0.0, except owner_id and owner_name.
        // String templates turn an absent value into the text "null" and a numeric owner_id such
        // as 42 into "42".
        return SessionMessage(
                sessionMessageInfo["id"] as String? ?: "",
                sessionMessageInfo["reply_to_id"] as String? ?: "",
                sessionMessageInfo["session_id"] as String? ?: "",
                sessionMessageInfo["timestamp"] as Double? ?: 0.0,
                "${sessionMessageInfo["owner_id"]}",
                "${sessionMessageInfo["owner_name"]}",
                sessionMessageInfo["read_flag"] as Boolean? ?: false,
                sessionMessageInfo["body"] as String? ?: ""
        )
    }

    @JvmStatic
    fun deserializeUser(userInfo: Map<String, Any?>): User {
        // avatar must be a present map; id, name and username may be absent.
        val avatar = userInfo["avatar"] as Map<String, Any>

        return User(
                userInfo["id"] as Serializable?,
                userInfo["name"] as String?,
                userInfo["username"] as String?,
                deserializeAvatar(avatar)
        )
    }

    @JvmStatic
    fun deserializeWorkspace(workspace: Map<String, Any?>): Workspace {
        // id and workspace_id are both required Ints; name may be absent.
        return Workspace(
                workspace["id"] as Int,
                workspace["name"] as String?,
                workspace["workspace_id"] as Int
        )
    }

    /**
     * A null or empty map returns null rather than throwing. Otherwise every field except the two
     * URLs is required, and s3_cookie_expiration must be an Int.
     */
    fun deserializeAwsCredentials(map: Map<String, Any>?): AwsCredentials? {
        if (map.isNullOrEmpty()) return null
        return AwsCredentials(
                map["s3_region"] as String,
                Utils.getSanitizedUrl(map["s3_organization_base_path"] as String?),
                Utils.getSanitizedUrl(map["cloudfront_url"] as String?),
                map["s3_cookie_signature"] as String,
                map["s3_cookie_policy"] as String,
                map["s3_cookie_key_id"] as String,
                map["s3_cookie_expiration"] as Int,
                map["session_token"] as String,
                map["s3_bucket"] as String,
                map["secret_access_key"] as String,
                map["access_key_id"] as String
        )
    }

    /**
     * Both URLs go through Utils.getSanitizedUrl while provider is kept as given; absent keys read
     * as null.
     */
    fun deserializeOauth2(oauth2Info: Map<String, String?>): Oauth2 {
        return Oauth2(
                Utils.getSanitizedUrl(oauth2Info["logout_url"]),
                oauth2Info["provider"],
                Utils.getSanitizedUrl(oauth2Info["account_url"]),
        )
    }
}
