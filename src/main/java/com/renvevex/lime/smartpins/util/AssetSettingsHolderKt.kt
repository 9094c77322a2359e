/*
 * Gives any Context access to the preferences store file named asset_settings.
 */
package com.renvevex.lime.smartpins.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * AssetSettingsHolderImpl reads and writes only this store.
 */
internal val Context.assetSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "asset_settings")
