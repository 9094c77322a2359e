/*
 * Works out how the app was installed and checks for a newer version to match. Google Play
 * installs use the Play Core flexible update flow. Other installs compare the installed version
 * code with a cached JSON version file, which is downloaded again over OkHttp at most once a day.
 * The host activity calls checkForUpdate to start a check, checkForDownload to find an update that
 * has already downloaded, installUpdate to finish it, and dispose at the end. Results reach the
 * activity only through InAppUpdateListener callbacks.
 */
package com.renvevex.lime.misc.update

import android.app.Activity
import android.content.Context
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.misc.getInstallingPackageNameCompat
import com.renvevex.lime.misc.getLongVersionCodeCompat
import com.renvevex.lime.misc.getPackageInfoCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber.Forest.d
import timber.log.Timber.Forest.w
import java.io.IOException
import java.util.concurrent.TimeUnit

class InAppUpdateManager(
    private val activity: AppCompatActivity,
    private val listener: InAppUpdateListener
) : InstallStateUpdatedListener {
  private val client = OkHttpClient()
  /**
   * Holds the result of the last checkForUpdate call; checkForNonGooglePlayUpdate throws while it
   * is still GOOGLE_PLAY, so that path must run only after checkForUpdate picked another method.
   */
  private var installMethod = InstallMethod.GOOGLE_PLAY
  /**
   * Registered at construction, so Play install state changes reach onStateUpdate until dispose
   * unregisters this instance.
   */
  private val updateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity).also { it.registerListener(this) }

  /**
   * AndroidX requires result launchers to be registered before the activity reaches STARTED, so
   * the manager must be constructed during activity setup.
   */
  private val updateLauncher =
      activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        d("On update request result: ${result.resultCode}")
        // Only cancellation is reported; other result codes are just logged.
        if (result.resultCode == Activity.RESULT_CANCELED) {
          listener.onGooglePlayStoreUpdateCanceled()
        }
      }

  /**
   * Checks for an update. On a Google Play install, the Play update check is started. Otherwise the
   * version file is downloaded in the background at most once a day and compared with the current
   * version; between downloads the cached version file is used.
   */
  fun checkForUpdate() {
    installMethod = getInstallMethod()
    when (installMethod) {
      InstallMethod.GOOGLE_PLAY -> checkForGooglePlayUpdate()
      else -> {
        val lastDownload =
            SharedPrefsUtil.readSharedSetting(activity, "hl_last_version_download_time", 0L)
        val now = System.currentTimeMillis()
        // Example: with no stored time the default 0 makes the difference exceed one day, so the
        // file is downloaded; 23 hours after the last download the cached file is used instead.
        if (now - lastDownload > TIME_BETWEEN_DOWNLOAD) {
          activity.lifecycleScope.launch {
            try {
              updateVersionInfo()
            } catch (e: IOException) {
              w(e, "Version info download failed")
            }
          }
        } else {
          checkForNonGooglePlayUpdate()
        }
      }
    }
  }

  /**
   * Checks if an update has been downloaded and needs to be installed, and notifies the
   * [InAppUpdateListener] if so. Does not check if there is an update available.
   */
  fun checkForDownload() {
    d("checkForDownload")
    val appUpdateInfoTask = updateManager.appUpdateInfo
  
    appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
      d("checkForDownload success: $appUpdateInfo")
      // Only DOWNLOADED triggers the listener; any other status, or a failed task, produces no
      // callback.
      if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
        onUpdateDownloaded()
      }
    }
  }

  fun dispose() {
    updateManager.unregisterListener(this)
  }

  private fun startAppUpdate(appUpdateInfo: AppUpdateInfo) {
    d("startAppUpdate")

    // Only start the update flow while the activity is at least started.
    if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      // FLEXIBLE lets the download run while the app stays usable; asset pack deletion is allowed
      // for this update.
      updateManager.startUpdateFlowForResult(
          appUpdateInfo,
          updateLauncher,
          AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).setAllowAssetPackDeletion(true).build()
      )
    } else {
      w("Activity not in a valid state to launch update flow.")
    }
  }

  override fun onStateUpdate(installState: InstallState) {
    val status = installState.installStatus()
    d("onStateUpdate: $status")
    when (status) {
      // Both this listener and checkForDownload can report the same download, so the listener may
      // be told more than once.
      InstallStatus.DOWNLOADED -> onUpdateDownloaded()
      else -> {
        // ignore
      }
    }
  }

  private fun onUpdateDownloaded() {
    d("onUpdateDownloaded -> prompt user to finish app update")
    listener.onUpdateDownloaded()
  }
  
  fun installUpdate() {
    d("installUpdate")
    // Finishes installing a FLEXIBLE update, which Play Core does only once the download has
    // completed.
    updateManager.completeUpdate()
  }

  private fun getInstallMethod(): InstallMethod {
    val pm = activity.packageManager
    val installingPackageName = pm.getInstallingPackageNameCompat(activity.packageName)
    // A null installer name falls through to APK_DOWNLOAD; any installer name containing vuzix
    // maps to VUZIX_STORE.
    return if (installingPackageName == GOOGLE_PLAY_PACKAGE_INSTALLER) {
      InstallMethod.GOOGLE_PLAY
    } else if (installingPackageName != null && installingPackageName.contains("vuzix")) {
      InstallMethod.VUZIX_STORE
    } else {
      InstallMethod.APK_DOWNLOAD
    }
  }

  private fun checkForGooglePlayUpdate() {
    d("checkForUpdate")
    val appUpdateInfoTask = updateManager.appUpdateInfo

    // Check for 'FLEXIBLE' updates that can happen in the background without interrupting the app process.
    // If an error occurs with the update check, such as a lack of internet connectivity, we will silently
    // fail and not bother the user.
    appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
      d("checkForUpdate success: $appUpdateInfo")
      if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
          appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
      ) {
        startAppUpdate(appUpdateInfo)
      }
    }
  }
  
  private suspend fun updateVersionInfo() {
    val request = Request.Builder().url(VERSIONS_URL).build()
    // The network call and preference writes run on the IO dispatcher; the comparison then
    // switches back to Main.
    withContext(Dispatchers.IO) {
      FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
        if (!response.isSuccessful) throw IOException("Unexpected code $response")

        // A null body saves nothing and skips the comparison.
        response.body?.let { body ->
          SharedPrefsUtil.saveSharedSetting(activity, "hl_last_version_download_time", System.currentTimeMillis())
          SharedPrefsUtil.saveSharedSetting(activity, "hl_version_file", body.string())
          withContext(Dispatchers.Main) { checkForNonGooglePlayUpdate() }
        }
      }
    }
  }
  
  private fun checkForNonGooglePlayUpdate() {
    val versionInfo = SharedPrefsUtil.readSharedSetting(activity, "hl_version_file", "")
    // An empty setting means no version file has been cached yet, so there is nothing to compare.
    if (versionInfo?.isEmpty() == true) return
    
    val gson = Gson()
    val apiVersion: Version = gson.fromJson(versionInfo, Version::class.java)
    val curVersion: VersionDetail = when (installMethod) {
      // Not reached through checkForUpdate, which sends Play installs to the Play Core check.
      InstallMethod.GOOGLE_PLAY -> throw IllegalArgumentException("Invalid build property: $installMethod")
      InstallMethod.VUZIX_STORE -> apiVersion.android.vuzix
      InstallMethod.APK_DOWNLOAD -> apiVersion.android.apk
    }
    
    // A missing version_code skips the check. Example: a cached code of 42 against installed 41
    // notifies the listener; 41 against 41 does not.
    curVersion.versionCode?.let {
      if (it.toLong() > getAppVersionCode(activity)) {
        listener.onNonGooglePlayUpdateDetected()
      }
    }
  }
  
  private fun getAppVersionCode(context: Context): Long {
    val pm = context.packageManager
    val packageInfo = pm.getPackageInfoCompat(context.packageName, 0)
    return packageInfo.getLongVersionCodeCompat()
  }
  
  companion object {
    /**
     * One day, 86,400,000 ms, between version file downloads.
     */
    private val TIME_BETWEEN_DOWNLOAD = TimeUnit.DAYS.toMillis(1)
    private const val GOOGLE_PLAY_PACKAGE_INSTALLER = "com.android.vending"
    private const val VERSIONS_URL =
        "https://updates.example/.well-known/application-versions"
  }
}
