/*
 * A shared base activity for screens that need the signed-in client. It injects dependencies
 * before the framework's onCreate and requests a client start on every onStart. It also registers
 * itself with CurrentActivity from onResume until onPause. Event-bus subscribers route connection,
 * logout, enterprise, refresh and disclaimer events into theme updates, error dialogs or doLogout.
 * Subclasses must implement onUserRefreshed and can override the empty hooks for connection
 * status, refresh failure and authentication results. Dialogs tagged "authentication_failed" that
 * report their clicks back to this activity lead to doLogout.
 */
package com.renvevex.lime.controllers

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.libballyhooj.exceptions.NoWorkspacesException
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.welcome.WelcomeActivity
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.events.LogoutEvent
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.misc.Foreground
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.Util
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.models.galdr.events.DisclaimerRequiredEvent
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.misc.ModulesAuthFlowManager
import com.renvevex.lime.models.CurrentActivity
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.services.HLInCallService
import java.io.File
import java.io.IOException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlin.jvm.JvmField
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * Implements HLDialogListener so that dialogs registering this activity report their button clicks
 * here. Only alertDialogNoCancel registers it.
 */
abstract class ClientActivity : EventBusActivity(), HLDialogFragment.HLDialogListener {
    @JvmField
    protected  val hlClient: HLClient = HLClient

    /**
     * Set by the injection call at the top of onCreate and null before it.
     */
    @Inject
    @JvmField
    var appNameRepository: AppNameRepository? = null

    /**
     * Holds the theme after getTheme has applied the branded style, so that style is applied once
     * per activity instance.
     */
    private var brandedTheme: Resources.Theme? = null
    /**
     * The last toast shown, kept so showToast can cancel it and only one toast is visible at a
     * time.
     */
    private var toast: Toast? = null

    /**
     * Called at the end of onRefreshed after the shared success or failure handling, on both
     * paths.
     */
    abstract  fun onUserRefreshed(event: RefreshUserEvent)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected fields are already set for anything the
        // framework creates during super.onCreate.
        LimeApp.appComponent.limeActivityComponent().create().inject(this)

        super.onCreate(savedInstanceState)

        Timber.d(">>>>>>> ${javaClass.simpleName} onCreate")
    }

    open fun supportsAnonymousLogin(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to any subclass requests the client start again.
        HLAuthenticationHelper.startHLFullClient()
    }

    /**
     * The first call takes the base theme and applies the main style over it with force set,
     * overriding attributes already present. It then caches the result. A style id of 0 leaves the
     * base theme unchanged. Later calls return the cache, so a style change only shows once the
     * activity is recreated.
     */
    override fun getTheme(): Resources.Theme {
        return brandedTheme ?: super.getTheme().also {
            if (ThemeManager.getInstance().getMainStyleResourceId(this) != 0)
                it.applyStyle(ThemeManager.getInstance().getMainStyleResourceId(this), true)
            brandedTheme = it
        }
    }

    /**
     * The layout must contain toolbar_actionbar, because the toolbar is dereferenced without a
     * null check. actionBarRes is a string resource used as the title.
     */
    protected fun setupBasicActionBar(actionBarRes: Int) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(actionBarRes)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
    }

    /**
     * Overridden so any action bar setup also wires the update banner. Layouts without the banner
     * get null and skip the listener.
     */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)

         val updateBanner = findViewById<Button?>(R.id.update_banner_button)

         updateBanner?.setOnClickListener {
             val appPackageName: String? = packageName
             try {
                 // Tries the store app's market scheme first. If no activity handles it, the
                 // fallback opens the web listing, and that second start is not wrapped in a
                 // catch.
                 startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$appPackageName".toUri()))
             } catch (anfe: ActivityNotFoundException) {
                 Timber.e(anfe)
                 startActivity(
                     Intent(
                         Intent.ACTION_VIEW,
                         "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
                     )
                 )
             }
         }
    }

    override fun onResume() {
        super.onResume()
        Timber.d(">>>>>>> ${javaClass.simpleName} onResume")
        // Registered only while resumed and removed again in onPause.
        CurrentActivity.add(this)
    }

    override fun onPause() {
        super.onPause()
        CurrentActivity.remove(this)
    }

    /**
     * Delivered on the main thread because it may show a dialog. The subclass hook sees every
     * status first, then ERROR also opens a non-cancelable link dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onHLConnectionChanged(connection: HLFullClientConnection) {
        Timber.d("Connection Status: %s", connection.status)

        onHLConnectionStatusChanged(connection.status)

        if (connection.status === HLConnectionStatus.ERROR) {
            Timber.e("error connecting to Galdr")
            alertDialogWithLink(
                getResources().getString(R.string.ALERT_INVALID_PROTOCOL_HEADING),
                getString(R.string.INVALID_PROTOCOL_MSG, appNameRepository!!.appName),
                R.string.HELP_LIGHTNING_URL,
                "authentication_failed"
            )
        }
    }

    protected open fun onHLConnectionStatusChanged(status: HLConnectionStatus) {}

    /**
     * Uses the default thread mode, so it runs on the posting thread. A GCM-originated logout is
     * only logged, while any other logout event tears down local state through doLogout.
     */
    @Subscribe
    fun handleLogout(event: LogoutEvent) {
        if (event.isGcmLogout) {
            Timber.d("doLogout(GCM)")
        } else {
            doLogout()
        }
    }

    /**
     * Reapplies the same color and product name as a successful refresh does.
     */
    @Subscribe
    fun onEnterpriseUpdated(event: OnEnterpriseUpdatedEvent?) {
        ThemeManager.getInstance().setMainColor(this, hlClient.getEnterpriseColor(), true)
        ThemeManager.getInstance().setAppName(this, hlClient.getProductName())
    }

    /**
     * Order matters: the push id is deleted only while "registration_id" is still stored, so it
     * must run before the preferences are cleared. The activity switch comes last.
     */
    protected fun doLogout() {
        Timber.d("doLogout()")

        ModulesAuthFlowManager.userLogout()

        // deregister for GCM push notifications.
        if (SharedPrefsUtil.readSharedSetting(this, "registration_id", null) != null) {
            hlClient.deleteDevicePushId(Util.getDeviceId(baseContext))
        }

        // clear shared preferences
        SharedPrefsUtil.clearSharedPrefs(this)

        // hang up on any current calls
        if (HLGssVideoManager.isInCall()) {
            startService(HLInCallService.createHangupIntent(this, false))
        }

        // attempt to finish all top level activities, and return to the WelcomeActivity
        LimeApp.showTutorial = true
        // If no activity is in the foreground, activity is null, `null !is WelcomeActivity` is
        // true, and WelcomeActivity is still launched.
        val activity: Activity? = Foreground.get().current

        if (activity !is WelcomeActivity) {
            val intent = Intent(this, WelcomeActivity::class.java)
            // NEW_TASK with CLEAR_TASK replaces the whole back stack, so no earlier screen remains
            // to return to.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            )
            startActivity(intent)
        }
    }

    /**
     * Sticky, so a refresh posted before this activity registered is still delivered on
     * registration. Removing it at the end stops activities registering later from handling the
     * same event again.
     */
    @Subscribe(sticky = true)
    fun onRefreshed(event: RefreshUserEvent) {
        Timber.d("onRefreshed %s", localClassName)

        // Read before checking success, so the crash reporter's user id is set on both paths.
        var clientId = hlClient.hlGaldrClient.currentUser.id.toString()

        FirebaseCrashlytics.getInstance().setUserId(clientId)
        if (event.isSuccess) {
            // Stored under "pref_in_enterprise" and read back by inEnterprise, which defaults to
            // false.
            SharedPrefsUtil.saveSharedSetting(
                this, "pref_in_enterprise",
                hlClient.currentUser.inEnterprise()
            )
            ThemeManager.getInstance().setMainColor(this, hlClient.getEnterpriseColor(), true)
            ThemeManager.getInstance().setAppName(this, hlClient.getProductName())
        } else {
            handleAuthFailedError(event.error)
        }

        // Runs after the theme update or error handling and before the sticky event is removed.
        onUserRefreshed(event)
        EventBus.getDefault().removeStickyEvent(event)
    }

    open fun onAuthenticationSuccess(user: HLAuthenticatedUser) {}

    @Subscribe
    fun onDisclaimerRequiredEvent(disclaimerRequiredEvent: DisclaimerRequiredEvent?) {
        Timber.d("show disclaimer activity")
        startActivity(Intent(this, DisclaimerActivity::class.java))
    }

    /**
     * Checks run in order, first match wins. An IOException whose message equals INVALID_PROTOCOL
     * ignoring case, such as an upper-cased copy, gets the link dialog instead of onRefreshFailed.
     * A null message never matches and falls to the generic sign-in message.
     */
    fun handleAuthFailedError(error: Throwable?) {
        if (BallyhooExceptionDB.isBallyhooException(error)) {
            onRefreshFailed(BallyhooExceptionDB.getDescription(error))
        } else if (error is UnknownHostException) {
            onRefreshFailed(R.string.UNKNOWN_HOST_ERROR)
        } else if (error is NoWorkspacesException) {
            onRefreshFailed(R.string.no_workspaces_message)
        } else if (error is IOException && error.message.equals(
                getResources().getString(R.string.INVALID_PROTOCOL),
                true
            )
        ) {
            alertDialogWithLink(
                getString(R.string.ALERT_INVALID_PROTOCOL_HEADING),
                getString(R.string.INVALID_PROTOCOL_MSG, appNameRepository!!.appName),
                R.string.HELP_LIGHTNING_URL,
                "authentication_failed"
            )
        } else {
            onRefreshFailed(R.string.SIGN_IN_ERROR_MESSAGE)
        }
    }

    /**
     * Only logs here; subclasses override it to show the given string id.
     */
    protected open fun onRefreshFailed(errorId: Int) {

        Timber.d("onRefreshFailed")

    }

    /**
     * A deactivated account or missing workspaces shows a dialog with the listener set, so either
     * button leads to doLogout. An invalid token logs out at once, and any other error is ignored.
     */
    open fun onAuthenticationFailed(error: Throwable?) {
        if (BallyhooExceptionDB.isAccountDeactivatedException(error)
            || error is NoWorkspacesException
        ) {
            alertDialogNoCancel(
                R.string.ALERT_ERROR_HEADING,
                R.string.no_workspaces_message,
                "authentication_failed"
            )
        } else if (BallyhooExceptionDB.isInvalidTokenException(error)) {
            doLogout()
        }
    }

    /**
     * Positive and negative clicks behave alike for this tag; cancel and dismiss do nothing.
     */
    override fun onDialogPositiveClick(dialogFragment: HLDialogFragment) {
        if (dialogFragment.getTag() == "authentication_failed") {
            doLogout()
        }
    }

    override fun onDialogNegativeClick(dialogFragment: HLDialogFragment) {
        if (dialogFragment.getTag() == "authentication_failed") {
            doLogout()
        }
    }

    override fun onDialogCanceled(dialogFragment: HLDialogFragment) {

    }

    override fun onDialogDismissed(dialogFragment: HLDialogFragment) {

    }

    protected fun inEnterprise(): Boolean {
        return SharedPrefsUtil.readSharedSetting(
            this, "pref_in_enterprise",
            false
        )
    }

    /**
     * Skipped while finishing, so no fragment is shown on an activity that is closing. Unlike
     * alertDialogNoCancel, this one does not register this activity as its listener.
     */
    fun alertDialog(title: Int, msg: Int, fragmentTag: String?) {
        if (!isFinishing()) {
            HLDialogFragment.newAlertInstance(title, msg).show(supportFragmentManager, fragmentTag)
        }
    }

    fun alertDialogNoCancel(title: Int, msg: Int, fragmentTag: String?) {
        if (!isFinishing()) {
            val fragment = HLDialogFragment.newAlertInstance(title, msg)
            fragment.setCancelable(false)
            fragment.setHlDialogListener(this)
            fragment.show(supportFragmentManager, fragmentTag)
        }
    }

    /**
     * A plain Material dialog, not a fragment, with no tag; OK only dismisses it.
     */
    fun alertDialog(title: String?, msg: String?) {
        if (!isFinishing()) {
            val dialog = MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create()
            dialog.show()
        }
    }

    /**
     * Resolves both ids without format arguments, then delegates to the String overload.
     */
    fun alertDialogWithLink(title: Int, msg: Int, link: Int, fragmentTag: String?) {
        alertDialogWithLink(getString(title), getString(msg), link, fragmentTag)
    }

    fun alertDialogWithLink(title: String?, msg: String?, link: Int, fragmentTag: String?) {
        if (!isFinishing()) {
            val fragment: DialogFragment = HLDialogFragment.newAlertInstanceWithLink(title, msg, link)
            fragment.setCancelable(false)
            fragment.show(supportFragmentManager, fragmentTag)
        }
    }

    protected fun progressDialog(msg: Int, fragmentTag: String?) {
        if (!isFinishing()) {
            HLDialogFragment.newProgressInstance(msg).show(supportFragmentManager, fragmentTag)
        }
    }

    /**
     * args fill the format placeholders of the string resource.
     */
    fun showToast(msgId: Int, vararg args: Any?) {
        showToast(getString(msgId, *args))
    }

    protected fun showToast(msgId: Int) {
        showToast(getString(msgId))
    }

    protected fun showToast(msg: String) {
        showToast(msg, Toast.LENGTH_LONG)
    }

    protected fun showToast(msg: String?, duration: Int) {
        // The previous toast is cancelled even when finishing, so a stale message is not left
        // showing.
        toast?.cancel()
        if (!isFinishing()) {
            // Built with LimeApp.getContext() rather than this activity.
            toast = Toast.makeText(
                LimeApp.getContext(), msg, duration
            )
            toast?.show()
        }
    }

    /**
     * Both overloads use request code 100, so the result arrives in that caller's onActivityResult
     * with 100.
     */
    fun chooseExistingImage(fragment: Fragment) {
        fragment.startActivityForResult(createChoosePhotoIntent(), 100)
    }

    fun chooseExistingImage(activity: Activity) {
        activity.startActivityForResult(createChoosePhotoIntent(), 100)
    }

    private fun createChoosePhotoIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        return intent
    }

    /**
     * True only when the rationale should not be shown: storage for requestCode 0, camera for 3.
     * Any other code returns false. The platform also reports no rationale before the first
     * request and after the user picks "don't ask again".
     */
    fun shouldShowCameraOrStoragePermissionsSnackbar(requestCode: Int): Boolean {
        return (
            (requestCode == 0
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                    )
            ) || (
            requestCode == 3
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CAMERA
            )
            )
    }

    fun getUriFromFile(file: File): Uri {
        // The authority is the package name plus ".hl.fileprovider" and must match a declared
        // provider. FileProvider throws IllegalArgumentException for files outside its configured
        // paths.
        return FileProvider.getUriForFile(this, "$packageName.hl.fileprovider", file)
    }
}
