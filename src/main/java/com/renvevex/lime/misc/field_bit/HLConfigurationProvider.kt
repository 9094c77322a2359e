/*
 * Exposes the app theme's main color and main style to shared code, reading the ThemeManager
 * singleton afresh on each call.
 */
package com.renvevex.lime.misc.field_bit

import android.content.Context

import androidx.annotation.ColorInt

import com.talsatra.common.help_lightning.TorvaTorConfigurationProvider
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager

object HLConfigurationProvider : TorvaTorConfigurationProvider {

    @ColorInt
    override fun getMainColor(): Int? {
        // A null main color passes through unchanged.
        return ThemeManager.getInstance().mainColor
    }

    override fun getThemeId(context: Context): Int {
        val themeManager = ThemeManager.getInstance()
        return themeManager.getMainStyleResourceId(context)
    }
}
