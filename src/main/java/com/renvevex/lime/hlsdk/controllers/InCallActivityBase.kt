package com.renvevex.lime.hlsdk.controllers

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.databinding.InCallBinding
import kotlin.math.max

/**
 * A class containing overrides for the lifecycle of the InCallActivity.
 */
open class InCallActivityBase : AppCompatActivity() {
    // View Binding instance.
    lateinit var inCallBinding: InCallBinding
    var mWaitingForVideos: RelativeLayout? = null
    var touchListener: View.OnTouchListener? = null
    var showChatOnSide = true

    /**
     * A listener on resize events (fired by orientation change) so that we can account for notches, etc.
     */
    private fun setupInsetsListener() {

        // A view holds one insets listener, so calling this again from onConfigurationChanged
        // replaces the old listener rather than adding another.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->

            val orientation = this.resources.configuration.orientation
            var chinInsets = insets.getInsets(WindowInsetsCompat.Type.tappableElement())
            var cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            // Also account for the keyboard. If it's visible, add the max
            var keyboardInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val uiVisible = insets.isVisible(WindowInsetsCompat.Type.statusBars())
            // Also follow custom edge to edge layout guidelines from API 35
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Below API 35 no padding is set here; the insets are only passed on to default
                // handling.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Each edge takes the larger of the tappable and cutout insets, and the bottom
                    // also takes the keyboard: chin 48, ime 300, cutout 0 gives bottom padding
                    // 300.
                    findViewById<View>(R.id.in_call_root_layout).setPadding(
                        0, max(chinInsets.top, cutoutInsets.top),
                        0, max(max(chinInsets.bottom, keyboardInsets.bottom), cutoutInsets.bottom)
                    )
                } else { // Landscape mode
                    // Landscape pads left and right as well, and drops top padding to 0 while the
                    // status bars are hidden, so hidden bars leave no gap.
                    findViewById<View>(R.id.in_call_root_layout).setPadding(
                        max(chinInsets.left, cutoutInsets.left),
                        if (uiVisible) max(chinInsets.top, cutoutInsets.top) else 0,
                        max(chinInsets.right, cutoutInsets.right),
                        max(max(chinInsets.bottom, keyboardInsets.bottom), cutoutInsets.bottom)
                    )
                }
            }
            // Returning the default handling result keeps the view's normal inset processing after
            // the padding is set.
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }

    fun hideSystemWindows() {
        // Hide the system window decoration
        ViewCompat.getWindowInsetsController(window.decorView)?.let { controller ->
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // The legacy flags are set as well as the controller call; showSystemWindows clears
            // them all by setting 0.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun showSystemWindows() {
        // Show  the system window decorations
        window.decorView.systemUiVisibility = 0
        ViewCompat.getWindowInsetsController(
            window.decorView
        )?.show(WindowInsetsCompat.Type.systemBars())
    }

    // Whether the activity is currently in Picture-in-Picture mode.
    fun isPiPOn():Boolean {
        // isInPictureInPictureMode exists only from API 26, so the version check must come first
        // to short-circuit on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.isInPictureInPictureMode
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-registering after a rotation makes the new orientation's padding rules take effect.
        setupInsetsListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These flags keep the call screen on and show it over the lock screen without unlocking.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        val binding = InCallBinding.inflate(layoutInflater, null, false)
        val view = binding.root
        setContentView(view)
        // findViewById only works after setContentView, so this lookup must stay below it.
        mWaitingForVideos = findViewById<RelativeLayout>(R.id.waitingForVideos)
        // Give the initial focus to this view
        binding.main.initialFocusView.requestFocus()

        // inCallBinding is lateinit, so reading it before onCreate reaches this line throws.
        inCallBinding = binding

        hideSystemWindows()
        setupInsetsListener()

        // Read from resources, so its value can differ per configuration qualifier.
        showChatOnSide =  resources.getBoolean(R.bool.in_call_chat_by_side)
    }
}
