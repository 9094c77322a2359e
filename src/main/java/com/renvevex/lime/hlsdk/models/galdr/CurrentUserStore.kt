/*
 * Stores the current user as JSON under one shared-preferences key, through HLUser.toJson and
 * HLUser.fromJson. The context is held weakly, so once it has been released, get returns null and
 * both set and clearCurrentUser do nothing.
 */
package com.renvevex.lime.hlsdk.models.galdr

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.renvevex.lime.hlsdk.misc.Holder
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.models.HLUser
import com.renvevex.lime.hlsdk.models.UserInterface
import java.lang.ref.WeakReference
import timber.log.Timber

internal class CurrentUserStore(private val contextRef: WeakReference<Context?>) :
    Holder<UserInterface> {

    override fun get(): UserInterface? {

        contextRef.get()?.let {
            val json = SharedPrefsUtil.readSharedSetting(it, "hl_current_user", null) ?: return null
            return try {
                HLUser.fromJson(json)
            } catch (jse: JsonSyntaxException) {
                Timber.e(jse)
                clearCurrentUser()

                null
            }
        }
        return null

    }

    fun clearCurrentUser() {

        contextRef.get()?.let { SharedPrefsUtil.wipeSharedSetting(it, "hl_current_user") }
    }

    override fun set(ui: UserInterface?) {
        contextRef.get()?.let {
            // Only an HLUser can be serialized, so null or any other UserInterface clears the
            // stored user instead of saving it.
            if (ui is HLUser) {
                SharedPrefsUtil.saveSharedSetting(it, "hl_current_user", ui.toJson())
            } else {
                clearCurrentUser()
            }
        }
    }
}
