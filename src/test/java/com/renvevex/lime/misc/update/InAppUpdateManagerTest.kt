/*
 * Drives the update manager on a created activity after setting its installer source, its last
 * download time and its cached version file, and counts how often it reports an update outside the
 * store. The version file is built as JSON with one entry per store, each holding a version name
 * and an optional version code. Most tests cache the file with the current time so that nothing is
 * downloaded. The last test forces a download and collects any exception thrown on the main
 * thread.
 */
package com.renvevex.lime.misc.update

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The update check of an install that did not come from the Play Store: the version file
 * downloaded today is compared with the app's version code for the store the app came from.
 */
@RunWith(RobolectricTestRunner::class)
class InAppUpdateManagerTest {

    /**
     * Counts only the callback for an update outside the store; the other two callbacks do
     * nothing.
     */
    private class Heard : InAppUpdateListener {
        var nonPlayUpdates = 0
        override fun onGooglePlayStoreUpdateCanceled() {}
        override fun onUpdateDownloaded() {}
        override fun onNonGooglePlayUpdateDetected() { nonPlayUpdates++ }
    }

    private fun versionFile(apkCode: Int?, vuzixCode: Int?): String {
        // An entry without a code leaves out the version_code key altogether. For example,
        // entry(null) gives {"current_version":"9.9"}, while entry(5) appends ,"version_code":5
        // before the closing brace.
        fun entry(code: Int?) = """{"current_version":"9.9"${if (code != null) ""","version_code":$code""" else ""}}"""
        return """{"android":{"apk":${entry(apkCode)},"realware":${entry(null)},"vuzix":${entry(vuzixCode)}},""" +
            """"microsoft":{}}"""
    }

    /** Runs the check with today's version file cached, so nothing is downloaded. */
    private fun check(versions: String, installer: String? = null): Int {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        // A sideloaded APK has no installer.
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, installer, installer)
        SharedPrefsUtil.saveSharedSetting(activity, "hl_last_version_download_time", System.currentTimeMillis())
        SharedPrefsUtil.saveSharedSetting(activity, "hl_version_file", versions)
        val heard = Heard()
        InAppUpdateManager(activity, heard).checkForUpdate()
        return heard.nonPlayUpdates
    }

    @Test
    fun sideloadedAppIsToldOfANewerApk() {
        assertEquals(1, check(versionFile(apkCode = 171002, vuzixCode = null)))
    }

    @Test
    fun sameVersionOrNoVersionCodeTellsNothing() {
        // the manifest's version code
        assertEquals(0, check(versionFile(apkCode = 171001, vuzixCode = null)))
        // With no code in the apk entry, the code in the other store's entry is not used for an
        // app that has no installer.
        assertEquals(0, check(versionFile(apkCode = null, vuzixCode = 99)))
    }

    @Test
    fun vuzixStoreInstallReadsTheVuzixEntry() {
        // With that store as the installer, a newer code in the apk entry alone reports nothing.
        // The same code in that store's own entry reports one update.
        assertEquals(0, check(versionFile(apkCode = 171002, vuzixCode = null), installer = "com.vuzix.store"))
        assertEquals(1, check(versionFile(apkCode = null, vuzixCode = 171002), installer = "com.vuzix.store"))
    }

    @Test
    fun aFailedVersionDownloadDoesNotCrashTheApp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        shadowOf(activity.packageManager).setInstallSourceInfo(activity.packageName, null, null)
        // Never downloaded, so the check downloads the version file; no update server answers.
        SharedPrefsUtil.saveSharedSetting(activity, "hl_last_version_download_time", 0L)
        val uncaught = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            InAppUpdateManager(activity, Heard()).checkForUpdate()
            // The loop sleeps and idles the main looper until the activity's lifecycle scope has
            // no child jobs left. An exception from the download job therefore reaches the handler
            // before the assertion runs.
            while (activity.lifecycleScope.coroutineContext.job.children.any()) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf<Throwable>(), uncaught)
    }
}
