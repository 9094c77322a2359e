/*
 * Joins a help space call from a link URI that the view model holds. The path and query are taken
 * from the URI, a meeting room disclaimer is requested, and then either a disclaimer screen is
 * opened for acceptance or the call is started at once. Connection can be triggered by a new
 * intent, by an anonymous authentication success, or by a successful help space URL refresh event.
 * Each trigger is gated by shouldConnectToHelpSpace, and isConnectingToHelpSpace keeps a second
 * call from starting. Display texts and flags are saved to the bundle and restored when the
 * activity is recreated.
 */
package com.renvevex.lime.controllers.session

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import com.talsatra.baseclient.utils.extension.setVisible
import com.renvevex.libballyhooj.client.models.Disclaimer
import com.renvevex.lime.R
import com.renvevex.lime.annotation.CallHandling
import com.renvevex.lime.controllers.DisclaimerActivity
import com.renvevex.lime.controllers.contracts.AnonymousNameProvider
import com.renvevex.lime.controllers.contracts.DeepLinkActivity
import com.renvevex.lime.events.VideoRequestCanceledEvent
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.RefreshUserHelpSpaceUrlEvent
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLHelpSpaceCall
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo
import com.renvevex.lime.misc.Util
import com.renvevex.lime.services.CallHandlingServiceType
import com.renvevex.lime.services.HLInCallService
import org.greenrobot.eventbus.Subscribe
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback
import timber.log.Timber

@CallHandling(service = CallHandlingServiceType.NOOP)
open class ConnectingToHelpSpaceActivity : OutgoingCallBase(), AnonymousNameProvider, DeepLinkActivity {

    /**
     * Bundle keys written in onSaveInstanceState; the two flags are read back in onCreate and the
     * two texts in onRestoreInstanceState.
     */
    companion object {
        private const val HELP_SPACE_KEY = "help_space"
        private const val DISPLAY_NAME_KEY = "display_name"
        private const val IS_CONNECTING_KEY = "is_connecting_to_help_space"
        private const val IS_LINK_NEEDS_TO_BE_HANDLED_KEY = "is_link_needs_to_be_handled_key"
    }

    override val viewModel: ConnectingToHelpSpaceViewModel by viewModels()

    private lateinit var anonymousTimeoutView: TextView
    private lateinit var mHelpSpaceView : TextView
    /**
     * Cached texts are kept apart from the views so they survive recreation, and setupUI reapplies
     * them once the views exist.
     */
    private var mHelpSpaceOwnerDisplayNameText: String = ""
    private var mHelpSpaceText: String = ""
    /**
     * Starts true and is cleared only by onLinkHandled; it is persisted so a recreated activity
     * does not handle the same link again.
     */
    private var isLinkNeedsToBeHandled = true

    /**
     * Set to true just before either startCall path, so shouldConnectToHelpSpace returns false
     * afterwards and a later trigger cannot join twice.
     */
    protected var isConnectingToHelpSpace = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Timber.d("andr-1893 onCreate")

        setContentView(R.layout.activity_connecting_to_help_space)

        anonymousTimeoutView = findViewById(R.id.help_space_anonymous_user_timeout)
        mTextView = findViewById(R.id.contact_display_name)
        // On a fresh create the cached texts are empty strings, so these views start blank until
        // an owner or caller view is set up.
        mTextView.text = mHelpSpaceOwnerDisplayNameText

        mHelpSpaceView = findViewById(R.id.help_space_text)
        mHelpSpaceView.text = mHelpSpaceText

        mLabel = findViewById(R.id.call_label)

        mProgressContainer = findViewById(R.id.join_call_progress)
        mEndCallButtonContainer = findViewById(R.id.hangup_button)

        // Only the flags are restored here; the texts wait for onRestoreInstanceState, which runs
        // later in the lifecycle.
        if (savedInstanceState != null) {
            isConnectingToHelpSpace = savedInstanceState.getBoolean(IS_CONNECTING_KEY)
            isLinkNeedsToBeHandled = savedInstanceState.getBoolean(IS_LINK_NEEDS_TO_BE_HANDLED_KEY)
        }

        // Each event observer acts only on true or non-null, then tells the view model the event
        // was consumed.
        viewModel.setupOwnerViewEvent.observe(this) {
            if (it == true) {
                setupOwnerView()
                viewModel.onSetupOwnerViewEventConsumed()
            }
        }
        viewModel.setupCallerViewEvent.observe(this) {
            it?.let {
                setupCallerView(it.entry)
                viewModel.onSetupCallerViewConsumed()
            }
        }
        viewModel.isAnonymousTimeoutVisible.observe(this) {
            anonymousTimeoutView.setVisible(it == true)
        }
        viewModel.failedToDecodeFirebaseLinkEvent.observe(this) {
            if (it == true) {
                showToast(R.string.outgoingCallError)
                viewModel.onFailedToDecodeFirebaseLinkEventConsumed()
                // A link that cannot be decoded ends with an error toast and a move to the main
                // screen.
                goToProperMainScreen(null)
            }
        }
    }

    protected open fun connectToHelpSpace() {
        Timber.d("getting to connectToHelpSpace")

        // An existing call blocks joining, and the activity closes. A null linkUri makes the other
        // branch do nothing.
        if (HLClient.isInCall) {
            Toast.makeText(this, R.string.leave_current_session_before_call, Toast.LENGTH_LONG).show()
            finish()
        } else {
            viewModel.linkUri?.let { executeConnectToHelpSpace(it) }
        }
    }

    override fun requestAnonymousDisplayName(callback: (String) -> Unit) {
        // Throws IllegalStateException when no link URI is held, rather than asking for a name
        // without one.
        getAnonymousDisplayName(viewModel.linkUri ?: error("linkUri is null"), callback)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // A missing state counts as STARTING_CALL; only the initiated and started states switch
        // the label to the joining text.
        when (viewModel.mOutgoingCallState ?: OutgoingCallState.STARTING_CALL) {
            OutgoingCallState.CALL_INITIATED, OutgoingCallState.CALL_STARTED -> {
                mLabel.text = resources.getString(R.string.joining_call)
            }
            else -> {}
        }

        mHelpSpaceOwnerDisplayNameText = savedInstanceState.getString(DISPLAY_NAME_KEY, "")
        mHelpSpaceText = savedInstanceState.getString(HELP_SPACE_KEY, "")
        setupUI()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        Timber.d("andr-2090 onNewIntent")

        if (shouldConnectToHelpSpace()) {
            connectToHelpSpace()
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(DISPLAY_NAME_KEY, mHelpSpaceOwnerDisplayNameText)
        outState.putString(HELP_SPACE_KEY, mHelpSpaceText)
        outState.putBoolean(IS_CONNECTING_KEY, isConnectingToHelpSpace)
        outState.putBoolean(IS_LINK_NEEDS_TO_BE_HANDLED_KEY, isLinkNeedsToBeHandled)
    }

    private fun executeConnectToHelpSpace(uri: Uri) {
        Timber.d("getting to executeConnectToHelpSpace")

        val scheme = uri.scheme
        val authority = uri.authority
        val sig = uri.getQueryParameter("sig")

        if (scheme != null && authority != null) {
            val uriString = uri.toString()
            // Drop "scheme://authority", keeping the path and query
            val meetUrl = uriString.substring(scheme.length + "://".length + authority.length)
            joinHelpSpaceCall(meetUrl, sig)
        }
    }

    private fun joinHelpSpaceCall(meetUrl: String, sig: String?) {
        // A link to the signed-in user's own help space shows the owner view before the disclaimer
        // is fetched.
        if (meetUrl == HLClient.currentUser.helpSpaceUrlForGaldr) {
            setupOwnerView()
        }

        // The whole query is dropped and only sig is put back. "/x?sig=1&a=2" becomes "/x?sig=1",
        // and with a null or empty sig it becomes "/x".
        val meetUrlWithoutParams = meetUrl.split("?")[0]
        HLClient.meetingRoomDisclaimerGet(if (!sig.isNullOrEmpty()) "$meetUrlWithoutParams?sig=$sig" else meetUrlWithoutParams)
            .then(DoneCallback { disclaimer: Disclaimer ->
                if (disclaimer.needsAcceptance) {
                    val disclaimerIntent = Intent(this, DisclaimerActivity::class.java)
                    disclaimerIntent.putExtra("disclaimer_bundle", Util.getBundleFromDisclaimer(disclaimer))
                    // The full meetUrl, query included, goes to the disclaimer screen and comes
                    // back in onActivityResult to start the call.
                    disclaimerIntent.putExtra("meet_url", meetUrl)
                    startActivityForResult(disclaimerIntent, 8)
                } else {
                    isConnectingToHelpSpace = true
                    hlClient.startCall(HLHelpSpaceCall(meetUrl), HLInCallService::class.java)
                }
            }, FailCallback {
                // A failed disclaimer request ends the attempt with an error toast and closes the
                // activity.
                Timber.e("Failed to get meeting room disclaimer")
                showToast(R.string.outgoingCallError)
                finish()
            })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An OK result with data starts the call using the returned meet_url. A cancel closes the
        // activity. Any other result, or OK without data, does nothing.
        if (resultCode == RESULT_OK && data != null) {
            isConnectingToHelpSpace = true
            hlClient.startCall(HLHelpSpaceCall(data.getStringExtra("meet_url")), HLInCallService::class.java)
        } else if (resultCode == RESULT_CANCELED) {
            finish()
        }
    }

    override fun onAuthenticationSuccess(info: HLAuthenticatedUser) {
        super.onAuthenticationSuccess(info)

        // Only anonymous users connect from here once authenticated.
        if (shouldConnectToHelpSpace() && info.isAnonymous) {
            connectToHelpSpace()
        }
    }

    @Subscribe
    fun onUserHelpSpaceUrlRefreshed(event: RefreshUserHelpSpaceUrlEvent) {
        // Event bus subscriber: a successful refresh retries the connection if the gates still
        // pass.
        if (event.isSuccess && shouldConnectToHelpSpace()) {
            connectToHelpSpace()
        }
    }

    private fun setupCallerView(contactInfo: HLVideoEntryInfo) {
        // The caller view clears the owner title, names the contact in the help space line and
        // takes the contact's avatar.
        mHelpSpaceOwnerDisplayNameText = ""
        mHelpSpaceText = getString(R.string.user_help_space, contactInfo.contactDisplayName)
        viewModel.mContactAvatarUrl = contactInfo.contactAvatarUrl
        setupUI()
    }

    private fun setupOwnerView() {
        // The owner view clears the avatar URL and shows fixed owner texts.
        mHelpSpaceOwnerDisplayNameText = getString(R.string.title_activity_invite_to_my_help_space)
        mHelpSpaceText = resources.getString(R.string.anonymous_user)
        viewModel.mContactAvatarUrl = ""
        setupUI()
    }

    override fun setupUI() {
        super.setupUI()
        // Applied after the base setup, so these two views end up showing the cached texts.
        mTextView.text = mHelpSpaceOwnerDisplayNameText
        mHelpSpaceView.text = mHelpSpaceText
    }

    @Subscribe
    fun onVideoRequestCanceled(event: VideoRequestCanceledEvent) {
        Timber.d("onSessionVideoRequestCanceled")

        // The shared setting is read with an empty default and handed to the view model along with
        // the event.
        viewModel.handleVideoRequestCanceled(SharedPrefsUtil.readSharedSetting(this, "hl_switch_datacenter", ""), event)
    }

    protected open fun shouldConnectToHelpSpace(): Boolean {
        Timber.d("shouldConnectToHelpSpace")

        // Requires an intent carrying a data URI, an activity that is not finishing, no connection
        // already under way, and an authenticated client.
        return intent != null && intent.data != null && !isFinishing && !isConnectingToHelpSpace && hlClient.authenticated()
    }

    override fun isLinkNeedsToBeHandled() = isLinkNeedsToBeHandled

    override fun onLinkHandled() {
        isLinkNeedsToBeHandled = false
    }

    /**
     * Suspends while the view model derives the meet link from the current intent.
     */
    override suspend fun getDeepLink() = viewModel.obtainMeetLink(intent)

    override fun supportsAnonymousLogin() = true
}
