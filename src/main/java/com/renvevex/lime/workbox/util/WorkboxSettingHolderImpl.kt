/*
 * Records per workspace whether its last update succeeded, as boolean entries in the shared
 * workbox preferences store; missing values read as false, and clear wipes every workspace at
 * once.
 */
package com.renvevex.lime.workbox.util

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

internal class WorkboxSettingHolderImpl @Inject constructor(
    private val context: Context,
) : WorkboxSettingsHolder {

    /**
     * Each workspace ID gets its own key, e.g. 7 maps to last_update_succes_7.
     */
    private fun getKey(workspaceId: Int) =
        booleanPreferencesKey("last_update_succes_$workspaceId")

    override suspend fun clear() {
        context.workboxSettingsDataStore.edit { it.clear() }
    }

    /**
     * A read error becomes empty preferences, so a failed read, missing key or empty flow all
     * yield false.
     */
    override suspend fun getLastUpdateResult(workspaceId: Int) = run {
        context.workboxSettingsDataStore.data
            .catch { emit(emptyPreferences()) }
            .map { it[getKey(workspaceId)] ?: false }.firstOrNull() ?: false
    }

    override suspend fun setLastUpdateResult(workspaceId: Int, success: Boolean) {
        context.workboxSettingsDataStore.edit { it[getKey(workspaceId)] = success }
    }
}
