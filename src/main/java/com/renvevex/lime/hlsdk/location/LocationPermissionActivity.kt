/*
 * Asks the user for fine or coarse location access, then returns control by posting a
 * ContinueUploadingCapturedImageEvent for the file path from its launching intent and finishing.
 * The layout shows either a rationale panel with Continue and Cancel buttons or a denied panel
 * with an OK button. permissionsDenied picks the panel and is kept across recreation in the saved
 * instance state. Continue returns at once when a location permission is already held, and
 * otherwise launches the system request. That request's result either returns or switches to the
 * denied panel. Back, Cancel and OK all return the same way.
 */
package com.renvevex.lime.hlsdk.location

import android.Manifest
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.models.gss.events.ContinueUploadingCapturedImageEvent
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

public class LocationPermissionActivity : AppCompatActivity() {

    public companion object {
        public const val PERMISSIONS_DENIED_KEY = "PERMISSIONS_DENIED_KEY"
        public const val EXTRA_FILE_PATH_KEY = "EXTRA_FILE_PATH"
    }

    /**
     * Caches the theme after the main style is applied, so the style is layered on only during the
     * first getTheme call.
     */
    private var themeCache: Resources.Theme? = null

    /**
     * Enabled from creation, so Back posts the continue event before finishing instead of only
     * finishing.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = returnToService()
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the activity result API requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onPermissionsResult(it)
    }

    private lateinit var rationaleContainer: View
    private lateinit var deniedContainer: View
    private lateinit var continueButton: Button
    private lateinit var cancelButton: Button
    private lateinit var okButton: Button
    private fun bindViews() {
        rationaleContainer = findViewById(R.id.rationale_container)
        deniedContainer = findViewById(R.id.denied_container)
        continueButton = findViewById(R.id.continue_button)
        cancelButton = findViewById(R.id.cancel_button)
        okButton = findViewById(R.id.ok_button)

        updateContainerVisibility()
        cancelButton.setOnClickListener{ onCancelClicked(view = it) }
        okButton.setOnClickListener{ onOkClicked(view = it) }
        continueButton.setOnClickListener{ onContinueClicked(view = it) }
    }

    private fun returnToService() {
        Timber.d("Returning back to service")
        // A missing extra becomes an empty string, and an empty path posts no event. The activity
        // finishes in either case.
        val filePath = intent.getStringExtra(EXTRA_FILE_PATH_KEY) ?: ""
        if (filePath.isNotEmpty()) {
            EventBus.getDefault().post(
                ContinueUploadingCapturedImageEvent(
                    filePath
                ))
        }
        finish()
    }

    public override fun getTheme(): Resources.Theme {
        var cache = this.themeCache
        if (cache == null) {
            cache = super.getTheme()
            // Apply the configured main style, if there is one
            if (ThemeManager.getInstance().getMainStyleResourceId(this) != 0) {
                cache.applyStyle(ThemeManager.getInstance().getMainStyleResourceId(this), true)
            }
            this.themeCache = cache
        }
        return cache
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_permission)

        if (savedInstanceState != null) {
            // Restored before bindViews, so the first visibility update shows the denied panel
            // again after recreation.
            permissionsDenied = savedInstanceState.getBoolean(PERMISSIONS_DENIED_KEY, false)
        }

        bindViews()

        onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    override fun onResume() {
        super.onResume()
        relaunchFromPictureInPicture()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(PERMISSIONS_DENIED_KEY, permissionsDenied)
    }

    private var permissionsDenied = false
    private fun updateContainerVisibility() {
        deniedContainer.visibility = if (permissionsDenied) View.VISIBLE else View.GONE
        rationaleContainer.visibility = if (!permissionsDenied) View.VISIBLE else View.GONE
    }

    private fun onPermissionsResult(map: Map<String, Boolean>) {
        // Either permission alone is enough to continue. Both branches return the same way.
        if (map.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false)) {
            this.returnToService()
        } else if (map.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)) {
            this.returnToService()
        } else {
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) ||
            ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            )
            // When neither permission would show a rationale, the refusal is treated as final and
            // the denied panel replaces the rationale. Otherwise the rationale stays visible, so
            // Continue can ask again.
            if (!showRationale) {
                permissionsDenied = true
                updateContainerVisibility()
            }
        }
    }
    private fun onCancelClicked(view: View)  = returnToService()

    private fun onOkClicked(view: View)  = returnToService()

    private fun onContinueClicked(view: View) {
        if (PermissionsUtil.checkGPSAccuratePermission(this)
            || PermissionsUtil.checkGPSCoursePermission(this)) {
            Timber.d("We have permissions")
            returnToService()
            return
        }
        permissionLauncher.launch(arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    private fun relaunchFromPictureInPicture() {
        // Starts this activity again with REORDER_TO_FRONT and the same file path extra. This
        // brings the existing instance forward when it is already in the task.
        if (this.isInPictureInPictureMode) {
            Timber.d("Exiting PiP mode")
            val filePath = intent.getStringExtra(EXTRA_FILE_PATH_KEY)
            val i = Intent(this, LocationPermissionActivity::class.java)
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            i.putExtra(EXTRA_FILE_PATH_KEY, filePath)
            startActivity(i)
        }
    }
}
