/*
 * Gives any Context access to the preferences store file named area_settings.
 */
package com.renvevex.lime.smartpins.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate hands back the same DataStore on every access, so each read and write goes to one
 * file.
 */
internal val Context.areaSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "area_settings")
