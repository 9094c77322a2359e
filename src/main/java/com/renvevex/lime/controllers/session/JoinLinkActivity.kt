/*
 * Defines the activity that joins a public link on top of the shared help-space connecting flow,
 * with no-op call handling; whether it connects depends on the launching intent carrying a meet
 * URL.
 */
package com.renvevex.lime.controllers.session

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.activity.viewModels
import com.renvevex.lime.annotation.CallHandling
import com.renvevex.lime.services.CallHandlingServiceType

/**
 * This is used to join a public link.
 */
@CallHandling(service = CallHandlingServiceType.NOOP)
class JoinLinkActivity : ConnectingToHelpSpaceActivity() {

    override val viewModel: JoinLinkViewModel by viewModels()

    override fun shouldConnectToHelpSpace(): Boolean {
        // True only if the intent exists with a non-empty meet_url extra, the activity isn't
        // finishing or already connecting, and hlClient reports authenticated.
        return !(null == intent || TextUtils.isEmpty(intent.getStringExtra(ARG_MEET_URL))) && !isFinishing && !isConnectingToHelpSpace && hlClient.authenticated()
    }

    override fun connectToHelpSpace() {
    }

    companion object {
        /**
         * Intent extra key read by shouldConnectToHelpSpace.
         */
        private const val ARG_MEET_URL = "meet_url"

        /**
         * Builds an explicit intent that targets this activity.
         */
        fun createMeetIntent(context: Context): Intent {
            return Intent(context, JoinLinkActivity::class.java)
        }
    }
}
