/*
 * Keeps each workspace's custom fields in an in-memory map backed by a Preferences DataStore that
 * holds one JSON string per workspace. Reads check the map first, then decode the stored JSON and
 * cache it. Writes update the map and persist JSON. clear() empties both.
 */
package com.renvevex.lime.customfields.storage

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.serialize.CustomFieldsSerializer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import timber.log.Timber
import java.util.HashMap
import javax.inject.Inject

class CustomFieldsHolderImpl @Inject constructor(
    private val context: Context
) : CustomFieldsHolder {
    /**
     * Cache keyed by workspace id, filled by both getCustomFields and setCustomFields.
     */
    private val customFields = HashMap<Int, List<BaseCustomField>>()

    private fun getCustomFieldsKey(workspaceId: Int) =
        stringPreferencesKey("custom_fields_${workspaceId}")

    /**
     * Takes only the first value of the stored data; a read error is replaced by empty
     * preferences, so a failure and a missing key both give an empty string.
     */
    private suspend fun retrieveCustomFields(workspaceId: Int): String = runBlocking {
        context.workboxSettingsDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { pref -> pref[getCustomFieldsKey(workspaceId)] ?: "" }
            .firstOrNull() ?: ""
    }

    private suspend fun storeCustomFields(workspaceId: Int, fields: String) {
        context.workboxSettingsDataStore.edit { pref ->
            pref[getCustomFieldsKey(workspaceId)] = fields
        }
    }

    override suspend fun clear() {
        customFields.clear()
        // Removes every key in the store, for all workspaces, not just one.
        context.workboxSettingsDataStore.edit { pref -> pref.clear() }
    }

    override suspend fun getCustomFields(workspaceId: Int): List<BaseCustomField> {
        var cf = customFields[workspaceId] ?: emptyList()
        // An empty cached list counts as a miss, so a workspace with no fields is read from the
        // store again on every call.
        if (cf.isNotEmpty()) {
            return cf
        }
        // if we don't have it here, let's try to get it from the persistent store.
        cf = try {
            CustomFieldsSerializer.gson.fromJson<List<BaseCustomField>>(
                retrieveCustomFields(workspaceId),
                object : TypeToken<List<BaseCustomField>?>() {}.type
            ) ?: emptyList()
        } catch (e: JsonSyntaxException) {
            // Malformed JSON is logged and treated as no fields.
            Timber.e(e, "Failed to deserialize custom fields")
            emptyList()
        }
        customFields[workspaceId] = cf
        return cf
    }

    override suspend fun setCustomFields(workspaceId: Int, fields: List<BaseCustomField>) {
        customFields[workspaceId] = fields
        storeCustomFields(workspaceId, CustomFieldsSerializer.gson.toJson(fields))
    }
}
