/*
 * Wraps content in a Material 3 theme whose primary color follows the app-wide main color from
 * ThemeManager's LiveData, falling back to the accentColor resource. The darkTheme flag picks the
 * dark or light scheme. In light mode it also sets the host Activity's status bar to that color
 * after each successful composition.
 */
package com.renvevex.lime.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import timber.log.Timber

@Composable
fun LimeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val mainColorLiveData = ThemeManager.getInstance().mainColorLiveData
    // Recomposes whenever the LiveData emits; the first value is the LiveData's current one, which
    // is null if none was set, so the fallback is used.
    val mainColorInt by mainColorLiveData.observeAsState()

    val mainColor = mainColorInt?.let {
        try {
            Color(it)
        } catch (e: Exception) {
            // A failure while building the color is logged, and the accent resource replaces it.
            Timber.e(e)
            colorResource(id = R.color.accentColor)
        }
    } ?: colorResource(id = R.color.accentColor)

    val colorScheme =
        if (darkTheme) darkColorScheme(primary = mainColor, primaryContainer = mainColor) else
            lightColorScheme(primary = mainColor, primaryContainer = mainColor)

    val view = LocalView.current
    // Edit mode (a layout preview) has no real Activity window to tint.
    if (!view.isInEditMode) {
        SideEffect {
            // Dark theme leaves the status bar color as it is.
            if (!darkTheme) {
                val window = (view.context as Activity).window
                window.statusBarColor = colorScheme.primary.toArgb()
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
