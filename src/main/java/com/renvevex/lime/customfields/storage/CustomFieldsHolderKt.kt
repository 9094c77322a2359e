/*
 * Defines the Preferences DataStore, named custom_fields, holding each workspace's serialized
 * fields.
 */
package com.renvevex.lime.customfields.storage

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.workboxSettingsDataStore by preferencesDataStore(
    name = "custom_fields",
)
