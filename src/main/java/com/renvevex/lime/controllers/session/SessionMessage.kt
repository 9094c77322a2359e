/*
 * Message payloads for showToastMessageLiveData, each pairing a string resource id with optional
 * arguments such as a username or status text.
 */
package com.renvevex.lime.controllers.session

interface SessionMessage {
    data class SessionMessageWithResource(val resourceId: Int) : SessionMessage
    data class SessionMessageWithResourceAndString(val resourceId: Int, val message: String) :
        SessionMessage

    data class SessionMessageWithResourceAndUserName(val resourceId: Int, val username: String?) :
        SessionMessage

    data class SessionMessageWithResourceAndUsernameWithParams(
        val resourceId: Int,
        val username: String?, val status: String
    ) : SessionMessage
}
