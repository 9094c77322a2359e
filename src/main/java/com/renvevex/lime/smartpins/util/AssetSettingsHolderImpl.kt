/*
 * Keeps one boolean per workspace id in the asset_settings store. setLastUpdateResult writes it,
 * getLastUpdateResult reads the current stored value, and clear wipes the whole store.
 */
package com.renvevex.lime.smartpins.util

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class AssetSettingsHolderImpl @Inject constructor(
    private val context: Context
) : AssetSettingsHolder {

    /**
     * Workspace 7 maps to the key last_update_success_7, so each workspace id has its own entry.
     */
    private fun getKey(workspaceId: Int): Preferences.Key<Boolean> =
        booleanPreferencesKey("last_update_success_$workspaceId")

    /**
     * Removes every key in the store, so each workspace then reads false.
     */
    override suspend fun clear() {
        context.assetSettingsDataStore.edit {
            it.clear()
        }
    }

    /**
     * Suspends until the first value; unset workspaces read as false.
     */
    override suspend fun getLastUpdateResult(workspaceId: Int): Boolean = run {
        // Read failures fall back to empty preferences, i.e. "false"
        context.assetSettingsDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { it[getKey(workspaceId)] ?: false }
            .firstOrNull() ?: false
    }

    /**
     * Suspends until the edit is committed, so a later getLastUpdateResult sees the new value.
     */
    override suspend fun setLastUpdateResult(workspaceId: Int, success: Boolean) {
        context.assetSettingsDataStore.edit {
            it[getKey(workspaceId)] = success
        }
    }
}
