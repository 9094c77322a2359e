/*
 * Declares the workbox_settings preferences DataStore, one instance shared by every Context that
 * reads it.
 */
@file:JvmName("WorkboxSettingsHolderKt")

package com.renvevex.lime.workbox.util

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.workboxSettingsDataStore by preferencesDataStore(name = "workbox_settings")
