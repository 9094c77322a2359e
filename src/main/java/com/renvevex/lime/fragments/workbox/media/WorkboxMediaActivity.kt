/*
 * Full-screen activity that hosts WorkboxMediaFragment for one message. createIntent stores the
 * message UUID as an extra, and onCreate reads it back when it builds the fragment. onCreate first
 * inflates the layout and sets up the toolbar, then hides the system bars. The fragment is added
 * only on first creation. hideSystemUi and showSystemUi are public, so other code can toggle the
 * bars.
 */
package com.renvevex.lime.fragments.workbox.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.renvevex.lime.R

@StabilityInferred(parameters = 0)
class WorkboxMediaActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workbox_media)
        initToolbar()
        hideSystemUi()

        // After a configuration change the fragment manager restores the existing fragment, so
        // adding a new one here would stack a duplicate.
        if (savedInstanceState == null)
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragment_container,
                    WorkboxMediaFragment.newInstance(
                        intent.getStringExtra(ARG_MESSAGE_UUID).orEmpty()
                    )
                )
                .commit()
    }

    fun hideSystemUi() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Hidden bars reappear briefly when the user swipes from a screen edge, then hide again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    fun showSystemUi() {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.show(WindowInsetsCompat.Type.systemBars())
    }

    private fun initToolbar() {
        // Must run before setSupportActionBar, because the lateinit field is read there.
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.let { toolbar ->
            supportActionBar?.setDisplayShowCustomEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(true)
            // The title stays enabled but empty, so only the up arrow shows.
            supportActionBar?.title = ""
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts the same as the system back action.
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val ARG_MESSAGE_UUID = "arg_message_uuid"

        fun createIntent(context: Context, messageUuid: String): Intent {
            return Intent(context, WorkboxMediaActivity::class.java).apply {
                putExtra(ARG_MESSAGE_UUID, messageUuid)
            }
        }
    }
}
