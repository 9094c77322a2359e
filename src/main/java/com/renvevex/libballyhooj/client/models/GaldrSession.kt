/*
 * Models a chat session that Gson fills from the token, users, pin and updatedAt keys, plus a
 * message list kept in a MutableStateFlow that collectors read through messageList. Inside this
 * class the list changes only through addSessionMessages, called directly or when latestMessage is
 * assigned, and each call merges, deduplicates by id and sorts before publishing. Equality and
 * hashing ignore the messages. compareTo orders sessions newest first by latest message time, or
 * by updatedAt. The companion builds display strings for names and message previews.
 */
package com.renvevex.libballyhooj.client.models

import com.google.gson.annotations.SerializedName
import com.renvevex.libballyhooj.model.AbstractIdentifiable
import com.renvevex.libballyhooj.model.TokenProvider
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import java.io.Serializable
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class GaldrSession(
    id: String?,
    @SerializedName("token") private var mToken: String,
    @SerializedName("users") var users: Array<User>,
    @SerializedName("pin") var pin: String?,
    @SerializedName("updatedAt") var updatedAt: Date,
    @Transient @SerializedName("is_video_active") var isVideoActive: Boolean,
    @Transient private val messages: MutableStateFlow<List<SessionMessage>> = MutableStateFlow(emptyList()),
) : AbstractIdentifiable<String>(id), TokenProvider, Comparable<GaldrSession> {
    /**
     * Copies every field of an existing session except messages, which come from messageFlow, so
     * the copy publishes its updates into that flow.
     */
    constructor(
        galdrSession: GaldrSession,
        messageFlow: MutableStateFlow<List<SessionMessage>>,
    ) : this(
        galdrSession.id,
        galdrSession.token,
        galdrSession.users,
        galdrSession.pin,
        galdrSession.updatedAt,
        galdrSession.isVideoActive,
        messageFlow,
    )

    /**
     * Leaves pin null and starts with a new, empty message flow.
     */
    constructor(
        id: String?,
        token: String,
        users: Array<User>,
        updatedAt: Date,
        isVideoActive: Boolean,
    ) : this(id, token, users, null, updatedAt, isVideoActive, MutableStateFlow(emptyList()))

    constructor(
        id: String?,
        token: String,
        users: Array<User>,
        updatedAt: Date,
        isVideoActive: Boolean,
        messageFlow: MutableStateFlow<List<SessionMessage>>,
    ) : this(id, token, users, null, updatedAt, isVideoActive, messageFlow)

    constructor(
        id: String,
        token: String,
        users: Array<User>,
        pin: String,
        updatedAt: Date,
        isVideoActive: Boolean,
    ) : this(id, token, users, pin, updatedAt, isVideoActive, MutableStateFlow(emptyList()))

    override val token: String
        get() = mToken

    @Transient
    var mostRecentReadMessage: SessionMessage? = null

    @Transient
    var unreadMessageCount: Int = 0

    @Transient
    var oldestMessageId: String = ""

    @Transient
    var newestMessageId: String = ""

    /**
     * Read-only view of the same flow, which emits each list that addSessionMessages assigns.
     */
    @Transient
    val messageList = messages.asStateFlow()

    @Transient
    var latestMessage: SessionMessage? = null
        set(value) {
            // True when the list's last message has the same id as the previous latestMessage, so
            // the list already ends with it.
            val messageInFlow = messages.value.isNotEmpty() && messages.value.last().id == (latestMessage?.id ?: "")
            // If the list has moved past the previous latest message, only the field changes.
            // Otherwise, including when the list is empty, a non-null value is first merged into
            // the list. For example, assigning a message while the list is empty leaves the list
            // with that one message.
            if (!messageInFlow && messages.value.isNotEmpty()) {
                field = value
            } else {
                if (value != null) {
                    addSessionMessage(value)
                }
                field = value
            }
        }

    fun addSessionMessage(sessionMessage: SessionMessage) {
        addSessionMessages(listOf(sessionMessage))
    }

    /**
     * Existing messages go before new ones, so on a repeated id the earlier entry wins: existing
     * [a1] plus [a2, b], where a1 and a2 share an id, yields a1 and b. The list is then sorted by
     * SessionMessage's own ordering and assigned whole, so collectors see one emission per call.
     */
    fun addSessionMessages(sessionMessages: List<SessionMessage>) {
        val toConcat: MutableList<SessionMessage> = mutableListOf()

        toConcat += messages.value
        toConcat += sessionMessages

        // This should be unique
        val seenIds = mutableSetOf<String?>()
        val uniqueArray = mutableListOf<SessionMessage>()

        toConcat.forEach { obj ->
            if (seenIds.add(obj.id)) {
                uniqueArray.add(obj)
            }
        }

        messages.value = uniqueArray.sorted()
    }

    /**
     * Compares id through super, plus token, pin, update time, the video flag and the users
     * element by element; messages and read counters take no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as GaldrSession

        if (token != other.token) return false
        if (!users.contentEquals(other.users)) return false
        if (pin != other.pin) return false
        if (updatedAt != other.updatedAt) return false
        if (isVideoActive != other.isVideoActive) return false

        return true
    }

    /**
     * Mixes in the fields that equals compares, hashing users by content to match contentEquals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + token.hashCode()
        result = 31 * result + users.contentHashCode()
        result = 31 * result + (pin?.hashCode() ?: 0)
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + isVideoActive.hashCode()
        return result
    }

    /**
     * Returns the first user, in array order, whose id differs from userId. Returns null when
     * every user has that id or the array is empty.
     */
    fun getNextOtherUser(userId: Serializable?): User? {
        users.forEach {
            if (it.id != userId) {
                return it
            }
        }

        return null
    }

    fun getOtherUsers(userId: Serializable?): Array<User> {
        return users.filter { it.id != userId }.toTypedArray()
    }

    override fun toString(): String {
        return "GaldrSession(id=$id, mToken='$token', users=${users.contentToString()}, pin=$pin, updatedAt=$updatedAt, isVideoActive=$isVideoActive)"
    }

    companion object {
        /**
         * With two or more names, keeps the first space-separated word of each and joins them with
         * joinToString's default comma separator, so ["A B", "C D"] gives "A, C". A single name is
         * returned whole, and an empty list gives an empty string.
         */
        fun joinNames(names: List<String>): String {
            return when {
                names.size > 1 -> {
                    "${names.joinToString { it.split(" ")[0] }}"
                }

                names.size == 1 -> {
                    names[0]
                }

                else -> {
                    ""
                }
            }
        }

        /**
         * Builds preview text. Null gives an empty string, an attachment whose MIME type starts
         * with image gives [Image], any other attachment gives [Document], and other messages
         * return their body.
         */
        fun getFormattedMessage(message: SessionMessage?): String {
            return message?.let {
                if (HLMarkdownUtils.isAttachmentMessage(message.body)) {
                    val mimeType = HLMarkdownUtils.getAttachmentMimeType(message.body)

                    if (mimeType.startsWith("image")) {
                        return "[Image]"
                    }

                    return@let "[Document]"
                }

                return@let message.body
            } ?: ""
        }

        fun getUserNames(users: List<User>): String {
            return joinNames(users.map { it.name })
        }
    }

    /**
     * Sorts newest first. When both sessions have a latestMessage, their timestamps decide: 200
     * versus 100 returns -1, so the 200 session comes first. If either is missing, updatedAt
     * decides instead.
     */
    override fun compareTo(other: GaldrSession): Int {
        val latestMessage = latestMessage
        val otherLatestMessage = other.latestMessage

        return if (latestMessage != null && otherLatestMessage != null) {
            when {
                latestMessage.timestamp > otherLatestMessage.timestamp -> -1
                latestMessage.timestamp < otherLatestMessage.timestamp -> 1
                else -> 0
            }
        } else {
            when {
                updatedAt > other.updatedAt -> -1
                updatedAt < other.updatedAt -> 1
                else -> 0
            }
        }
    }
}
