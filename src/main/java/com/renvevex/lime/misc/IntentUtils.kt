package com.renvevex.lime.misc

import android.content.Context
import android.content.Intent

import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.controllers.session.OutgoingCallActivity

/**
 * The intents that open the outgoing call screen.
 */
object IntentUtils {

    fun getOutgoingCallContactIntent(context: Context, id: String, name: String, avatarUrl: String): Intent =
        OutgoingCallActivity.getSingleContactIntent(context, id, name, avatarUrl)

    /**
     * The call of a workbox: the screen also knows the workbox the call belongs to.
     */
    fun getOutgoingCallContactIntent(context: Context, workboxId: Int, id: String, name: String, avatarUrl: String): Intent =
        OutgoingCallActivity.getSingleContactIntent(context, workboxId, id, name, avatarUrl)

    fun getOutgoingCallContactsIntent(context: Context, users: Array<User>): Intent =
        OutgoingCallActivity.getMultipleUsersIntent(context, arrayOf<User?>(*users))
}
