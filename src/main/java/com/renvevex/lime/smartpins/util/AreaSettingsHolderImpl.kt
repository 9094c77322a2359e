/*
 * Stores, per workspace id, the UUID of the selected area and whether the last update succeeded,
 * in the areaSettingsDataStore preferences store. Each read takes only the first value of the
 * store's data flow, so it returns a snapshot and does not watch for changes.
 */
package com.renvevex.lime.smartpins.util

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class AreaSettingsHolderImpl @Inject constructor(
    private val context: Context
) : AreaSettingsHolder {

    /**
     * The workspace id is part of the key name, so workspace 3 uses "selected_area_3" and each
     * workspace keeps its own entry.
     */
    fun getSelectedAreaKey(workspaceId: Int): Preferences.Key<String> = stringPreferencesKey("selected_area_$workspaceId")
    fun getUpdateKey(workspaceId: Int): Preferences.Key<Boolean> = booleanPreferencesKey("last_update_success_$workspaceId")

    override suspend fun setSelectedAreaUuid(workspaceId: Int, uuid: String) {
        context.areaSettingsDataStore.edit {
            it[getSelectedAreaKey(workspaceId)] = uuid
        }
    }

    override suspend fun getSelectedAreaUuid(workspaceId: Int): String? {
        return run {
            context.areaSettingsDataStore.data
                // Fall back to empty preferences when the store can't be read
                .catch {
                    // Any error from the data flow becomes an empty set, so the read returns null
                    // instead of throwing.
                    emit(emptyPreferences())
                }
                .map {
                    it[getSelectedAreaKey(workspaceId)]
                }
                .firstOrNull()
        }
    }

    /**
     * Removes every key in the store, for all workspaces at once.
     */
    override suspend fun clear() {
        context.areaSettingsDataStore.edit {
            it.clear()
        }
    }

    override suspend  fun getLastUpdateResult(workspaceId: Int): Boolean {
        return run {
            context.areaSettingsDataStore.data
                // Fall back to empty preferences when the store can't be read
                .catch {
                    emit(emptyPreferences())
                }
                .map {
                    // A missing key gives false, so "never recorded" and "failed" look the same.
                    it[getUpdateKey(workspaceId)] ?: false
                }
                .firstOrNull() ?: false
        }
    }

    override suspend  fun setLastUpdateResult(workspaceId: Int,success: Boolean) {
        context.areaSettingsDataStore.edit {
            it[getUpdateKey(workspaceId)] = success
        }
    }
}
