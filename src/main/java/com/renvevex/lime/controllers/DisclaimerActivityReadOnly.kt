/*
 * Shows the disclaimer text under an action bar, with no accept or decline controls. The text is
 * loaded in the same order of priority as DisclaimerActivity, using that class's keys: saved
 * state, then the intent's disclaimer bundle, then an HLClient.disclaimerGet fetch. setText hides
 * the spinner and sets gotDisclaimer, and onSaveInstanceState stores the text only after that. The
 * back button and the Up button both close the screen.
 */
package com.renvevex.lime.controllers

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.core.android_util.setupSystemBarsInsets

class DisclaimerActivityReadOnly : ClientActivity() {

  /**
   * disclaimer has been received
   */
  var gotDisclaimer = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_disclaimer_readonly)
    setupBasicActionBar(R.string.DISCLAIMER)

    // The key is present only if the previous instance had set gotDisclaimer, so the saved text
    // takes priority over the intent.
    if (savedInstanceState != null && savedInstanceState.get(DisclaimerActivity.ENTERPRISE_NAME_KEY) != null) { // is this a restore after screen orientation
      setText(savedInstanceState.getString(DisclaimerActivity.ENTERPRISE_NAME_KEY), savedInstanceState.getString(DisclaimerActivity.DISCLAIMER_TEXT_KEY))
    } else if (intent.getBundleExtra(DisclaimerActivity.DISCLAIMER_BUNDLE_KEY) != null) { // is disclaimer passed from another activiy
      val disclaimerBundle =
        intent.getBundleExtra(DisclaimerActivity.DISCLAIMER_BUNDLE_KEY)

      if (disclaimerBundle != null) {
        setText(disclaimerBundle.getString(DisclaimerActivity.ENTERPRISE_NAME_KEY), disclaimerBundle.getString(DisclaimerActivity.DISCLAIMER_TEXT_KEY))
      }
    } else {
      // The spinner stays visible until the fetch completes and setText hides it.
      findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
      // fetch the disclaimer from the client
      val p = HLClient.disclaimerGet()

      p.done { disclaimer ->
        // bind data
        setText(disclaimer.enterpriseName, disclaimer.disclaimerText)
      }
    }
    setupSystemBarsInsets(
      findViewById<View>(R.id.toolbar_actionbar_disclaimer),
      findViewById<View>(R.id.disclaimer_scrollview))
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Saves nothing before the text has arrived, so a recreation during the fetch falls back to
    // the intent or a new fetch.
    if (gotDisclaimer) {
      outState.putCharSequence(
        DisclaimerActivity.ENTERPRISE_NAME_KEY,
        findViewById<TextView>(R.id.enterprise_name).text
      )
      outState.putCharSequence(
        DisclaimerActivity.DISCLAIMER_TEXT_KEY,
        findViewById<TextView>(R.id.disclaimer_text).text
      )
    }
    super.onSaveInstanceState(outState)
  }

  override fun onUserRefreshed(event: RefreshUserEvent) {
    TODO("not implemented")
  }

  override fun onHLConnectionStatusChanged(status: HLConnectionStatus) {
    TODO("not implemented")
  }

  /**
   * Handles back button
   */
  override fun onBackPressed() {
    // Reports RESULT_CANCELED, because this screen has no choice to return.
    setResult(Activity.RESULT_CANCELED)
    finish()
    super.onBackPressed()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Up closes the screen without setting a result, so the caller gets the default
      // RESULT_CANCELED.
      android.R.id.home -> {
        // Respond to the action bar's Up/Home button
        finish()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Also called from the fetch callback. Null values leave the views empty and still mark the
   * disclaimer as received.
   */
  fun setText(enterpriseName: String?, disclaimerText: String?) {
    findViewById<TextView>(R.id.enterprise_name).text = enterpriseName
    findViewById<TextView>(R.id.disclaimer_text).text = disclaimerText
    val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_spinner)
    progressBar.hide()
    gotDisclaimer = true
  }
}
