/*
 * Reads and writes the app name through the shared ThemeManager instance, using the context given
 * at construction.
 */
package com.renvevex.lime.hlsdk.misc.theme

import android.content.Context

class AppNameRepositoryImplementation(private val context: Context) : AppNameRepository {
    override fun getAppName(): String? {
        return ThemeManager.getInstance().getAppName(context)
    }

    override fun setAppName(appName: String?) {
        ThemeManager.getInstance().setAppName(context, appName)
    }

}
