/*
 * Stores a set of permission strings as Gson JSON under one shared-preferences key and reads it
 * back with permissionsType. A released weakly held context makes get return null and set do
 * nothing.
 */
package com.renvevex.lime.hlsdk.models.galdr

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.renvevex.lime.hlsdk.misc.Holder
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import timber.log.Timber

internal class PermissionsStore(private val contextRef: WeakReference<Context?>) :
    Holder<Set<String?>?> {
    companion object
    {
        // Captures the generic Set<String?> type at runtime so that Gson can deserialize into it,
        // and @JvmField exposes it as a plain static field to Java callers.
        @JvmField
        val permissionsType: Type = object : TypeToken<Set<String?>?>() {}.type
    }


    private val gson: Gson = Gson()
    private fun clearPermissions() {
        contextRef.get()?.let { SharedPrefsUtil.wipeSharedSetting(it, "hl_current_user_permissions") }
    }

    override fun set(permissions: Set<String?>?) {
        contextRef.get()?.let {
            // Null and empty sets are handled the same way: both remove the key, so get after an
            // empty set returns null rather than an empty set.
            if (permissions == null || permissions.isEmpty()) {
                clearPermissions()
            } else {
                SharedPrefsUtil.saveSharedSetting(it, "hl_current_user_permissions", gson.toJson(permissions))
            }

        }
    }

    override fun get(): Set<String?>? {
        contextRef.get()?.let {
            val json = SharedPrefsUtil.readSharedSetting(it, "hl_current_user_permissions", null) ?: return null
            return try {
                gson.fromJson<Set<String?>>(json, permissionsType)
            } catch (jse: JsonSyntaxException) {
                Timber.e(jse)
                clearPermissions()

                null
            }
        }
        return null
    }
}
