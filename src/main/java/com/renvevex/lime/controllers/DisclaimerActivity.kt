/*
 * Shows an enterprise disclaimer and sends the user's accept or decline to HLClient. The text
 * comes from saved state after recreation, from a bundle in the intent, or from an asynchronous
 * HLClient.disclaimerGet fetch. setText marks it as received so that onSaveInstanceState can store
 * it. A non-null meetUrl switches both buttons to the meeting-room disclaimer and returns a result
 * to the caller. When declining erases the account, declineState moves through two confirmation
 * dialogs tagged "decline_disclaimer" before decline runs.
 */
package com.renvevex.lime.controllers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar

import com.renvevex.lime.R
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.LogoutEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.core.android_util.setupSystemBarsInsets

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Shows the disclaimer and lets the user accept or decline it.
 */
class DisclaimerActivity :
  ClientActivity(),
  HLDialogFragment.HLDialogListener {

  /**
   * Records how far the erase-account decline has gone. onDialogPositiveClick reads it to choose
   * between the second dialog and the final decline. Its ordinal is saved across recreation, so
   * reordering the entries changes what a restored value means.
   */
  enum class DeclineState {
    NOT_DECLINING,
    DECLINED_ONCE,
    DECLINED_TWICE
  }

  var declineState: DeclineState = DeclineState.NOT_DECLINING

  /** disclaimer has been received */
  private var gotDisclaimer = false

  /**
   * Meet URL, if this DisclaimerActivity was created as a result of a meeting. null means that
   * this disclaimer was created upon login/app open.
   */
  private var meetUrl: String? = null

  /**
   * Set only from a fetched disclaimer's deleteUserUponDecline or from saved state. On the
   * intent-bundle path it stays false, so onDecline calls decline() without confirmation.
   */
  private var deleteUser: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_disclaimer)

    when {
      // ENTERPRISE_NAME_KEY is saved only once gotDisclaimer is true, so this branch means the
      // text was already loaded. It wins over the intent.
      savedInstanceState?.get(ENTERPRISE_NAME_KEY) != null -> {
        // is this a restore after screen orientation
        if (savedInstanceState.get(MEET_URL_KEY) != null) {
          // MEET_URL_KEY is present only when the saved instance was in meeting mode.
          meetUrl = savedInstanceState.getString(MEET_URL_KEY)
        }
        deleteUser = savedInstanceState.getBoolean(DELETE_USER_KEY)
        // Reads the ordinal back as an index. A missing key gives 0, which is NOT_DECLINING.
        declineState = DeclineState.values()[savedInstanceState.getInt(DECLINE_STATE_KEY, 0)]
        setText(
          savedInstanceState.getString(ENTERPRISE_NAME_KEY),
          savedInstanceState.getString(DISCLAIMER_TEXT_KEY)
        )
      }
      intent.getBundleExtra(DISCLAIMER_BUNDLE_KEY) != null -> {
        // is disclaimer passed from another activiy
        val disclaimerBundle = intent.getBundleExtra(DISCLAIMER_BUNDLE_KEY)

        if (disclaimerBundle != null) {
          // meetUrl is read from the intent's own extras, not from the disclaimer bundle.
          meetUrl = intent.getStringExtra(MEET_URL_KEY)
          setText(
            disclaimerBundle.getString(ENTERPRISE_NAME_KEY),
            disclaimerBundle.getString(DISCLAIMER_TEXT_KEY)
          )
        }
      }
      else -> {
        // The spinner stays visible until setText hides it.
        findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
        // is get disclaimer from client which is connecting to galdr
        val p = HLClient.disclaimerGet()

        // Runs once the fetch completes. Until then gotDisclaimer is false, so a recreation saves
        // no text and this branch fetches again.
        p.done { disclaimer ->
          // bind data
          deleteUser = disclaimer.deleteUserUponDecline
          setText(disclaimer.enterpriseName, disclaimer.disclaimerText)
        }
      }
    }

    // onCreate runs before this instance's onStart, so a true flag comes from another
    // DisclaimerActivity that has started and not yet stopped. finish() does not return early, so
    // the insets setup below still runs.
    if (isDisclaimerActive) {
      // disclaimer already shown, kill this activity
      finish()
    }

    setupSystemBarsInsets(
      findViewById<View>(R.id.nested_scroll_view),
      findViewById<View>(R.id.linearLayout)
    )
  }

  override fun supportsAnonymousLogin(): Boolean {
    return true
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Nothing is saved before setText has run, so a restore falls back to the intent or a new
    // fetch.
    if (gotDisclaimer) {
      outState.putCharSequence(ENTERPRISE_NAME_KEY, findViewById<TextView>(R.id.enterprise_name).text)
      outState.putCharSequence(DISCLAIMER_TEXT_KEY, findViewById<TextView>(R.id.disclaimer_text).text)
      outState.putBoolean(DELETE_USER_KEY, deleteUser)
      outState.putInt(DECLINE_STATE_KEY, declineState.ordinal)
      if (isConnectingToHelpSpace()) {
        outState.putString(MEET_URL_KEY, meetUrl)
      }
    }
    super.onSaveInstanceState(outState)
  }

  override fun onUserRefreshed(event: RefreshUserEvent) {
    Timber.d("onUserRefreshed")
  }

  override fun onHLConnectionStatusChanged(status: HLConnectionStatus) {
    if (status == HLConnectionStatus.CONNECTING) {
      Timber.d("re-establishing connection")
    }
  }

  /**
   * Handles the back button.
   */
  override fun onBackPressed() {
    // log out unless this disclaimer belongs to a meeting
    if (!isConnectingToHelpSpace()) {
      // Posted before super.onBackPressed closes the screen. In meeting mode the user stays logged
      // in.
      EventBus.getDefault().post(LogoutEvent(false))
    }
    super.onBackPressed()
  }

  /**
   * Declines the meeting room disclaimer, asks for confirmation before the account is erased, or
   * declines the disclaimer directly.
   */
  fun onDecline(view: View?) {
    // The meeting path reports false for the room and returns RESULT_CANCELED without checking
    // deleteUser.
    if (isConnectingToHelpSpace()) {
      HLClient.acceptMeetingRoomDisclaimer(meetUrl, false)
      setResult(Activity.RESULT_CANCELED)
      finish()
    } else if (deleteUser) {
      // The state is set before the dialog is shown so that a positive click routes to
      // onSecondDecline.
      declineState = DeclineState.DECLINED_ONCE
      HLDialogFragment.newAlertInstanceWithCancel(
        R.string.disclaimer_delete_user_title,
        R.string.disclaimer_delete_user_message_one,
        R.string.erase_my_account
      ).show(supportFragmentManager, "decline_disclaimer")
    } else {
      decline()
    }
  }

  /**
   * Asks a second time before the account is erased.
   */
  fun onSecondDecline() {
    // Now the next positive click on "decline_disclaimer" calls decline().
    declineState = DeclineState.DECLINED_TWICE
    HLDialogFragment.newAlertInstanceWithCancel(
      R.string.disclaimer_delete_user_title,
      R.string.disclaimer_delete_user_message_two,
      R.string.erase_my_account
    ).show(supportFragmentManager, "decline_disclaimer")
  }

  fun decline() {
    // The decline goes both to HLClient and straight to the authentication manager before the
    // screen closes.
    HLClient.acceptDisclaimer(false)
    // tell the authentication manager directly
    HLClient.hlGaldrClient.authenticationManager.onDisclaimerDeclined()
    finish()
  }

  fun onAccept(view: View) {
    if (isConnectingToHelpSpace()) {
      // In meeting mode the caller gets meetUrl back with RESULT_OK. setResult must come before
      // finish() so that the result is delivered.
      val data = Intent()
      data.putExtra(MEET_URL_KEY, meetUrl)
      setResult(Activity.RESULT_OK, data)
      HLClient.acceptMeetingRoomDisclaimer(meetUrl, true)
    } else {
      HLClient.acceptDisclaimer(true)
    }
    finish()
  }

  /**
   * Null values just leave the views empty. The spinner is hidden and gotDisclaimer is set
   * whichever path supplied the text.
   */
  fun setText(enterpriseName: String?, disclaimerText: String?) {
    findViewById<TextView>(R.id.enterprise_name).text = enterpriseName
    findViewById<TextView>(R.id.disclaimer_text).text = disclaimerText
    val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_spinner)
    progressBar.hide()
    gotDisclaimer = true
  }

  fun isConnectingToHelpSpace(): Boolean {
    // A null meetUrl means the login or app-open disclaimer. Any non-null value means meeting
    // mode.
    return meetUrl != null
  }

  override fun onStart() {
    super.onStart()
    // Together with onStop, this brackets the period in which a second instance finishes itself in
    // onCreate.
    isDisclaimerActive = true
  }

  override fun onStop() {
    super.onStop()
    isDisclaimerActive = false
  }

  /**
   * Dialogs with other tags are ignored. NOT_DECLINING is only logged, because no dialog should be
   * open in that state.
   */
  override fun onDialogPositiveClick(dialogFragment: HLDialogFragment) {
    when (dialogFragment.tag) {
      "decline_disclaimer" ->
        when (declineState) {
          DeclineState.DECLINED_ONCE -> onSecondDecline()
          DeclineState.DECLINED_TWICE -> decline()
          else -> Timber.e("illegal state")
        }
    }
  }

  override fun onDialogNegativeClick(dialogFragment: HLDialogFragment) {
    when (dialogFragment.tag) {
      "decline_disclaimer" -> declineState = DeclineState.NOT_DECLINING
    }
  }

  /**
   * The key constants are also used by DisclaimerActivityReadOnly, so the two screens read the
   * same bundles.
   */
  companion object {
    const val DECLINE_STATE_KEY = "decline_state"
    const val DISCLAIMER_BUNDLE_KEY = "disclaimer_bundle"
    const val MEET_URL_KEY = "meet_url"
    const val DELETE_USER_KEY = "delete_user"
    const val ENTERPRISE_NAME_KEY = "enterprise_name"
    const val DISCLAIMER_TEXT_KEY = "disclaimer_text"

    /**
     * This flag is used so that we don't start the activity twice.
     */
    var isDisclaimerActive = false
  }
}
