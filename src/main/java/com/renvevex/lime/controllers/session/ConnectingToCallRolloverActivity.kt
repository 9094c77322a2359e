/*
 * Shows a waiting screen with three balls sliding between two icons while it starts a rollover
 * call described by the launching link's query parameters. onCreate parses the link into ids,
 * names and a meeting path. The call starts at once only when the screen is opened from the
 * contact list; otherwise it starts later from the refresh or authentication callbacks. Before
 * calling, the disclaimer for the meeting path is fetched, and if it needs acceptance the
 * disclaimer screen runs first and its result starts the call. The isConnectingToHelpSpace flag,
 * kept across recreation, stops a second start.
 */
package com.renvevex.lime.controllers.session

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.activity.viewModels
import com.renvevex.libballyhooj.client.models.Disclaimer
import com.renvevex.lime.R
import com.renvevex.lime.annotation.CallHandling
import com.renvevex.lime.controllers.DisclaimerActivity
import com.renvevex.lime.controllers.contracts.AnonymousNameProvider
import com.renvevex.lime.controllers.contracts.DeepLinkActivity
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLRollOverCall
import com.renvevex.lime.misc.Util
import com.renvevex.lime.models.analytics.VIPAnalytics
import com.renvevex.lime.services.CallHandlingServiceType
import com.renvevex.lime.services.HLInCallService
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback
import timber.log.Timber

@CallHandling(service = CallHandlingServiceType.NOOP)
class ConnectingToCallRolloverActivity : OutgoingCallBase(), Animator.AnimatorListener, AnonymousNameProvider, DeepLinkActivity {
    private lateinit var mRolloverBall1: View
    private lateinit var mRolloverBall2: View
    private lateinit var mRolloverBall3: View
    private lateinit var mLeftIcon: View
    private lateinit var mRightIcon: View
    private var mAnimation: Animator? = null
    /**
     * Distance in pixels each ball slides, kept so onAnimationEnd can tell whether the layout has
     * changed since the set was built.
     */
    private var ballTravelDistance = 0
    private var enterpriseId = 0
    private var expertQueueId = 0
    private var enterpriseName: String? = null
    private var expertQueueName: String? = null
    private var url: String? = null
    /**
     * Set once a call start is under way, and shouldConnectToCallRollover refuses while it is
     * true.
     */
    private var isConnectingToHelpSpace = false

    private val connectingViewModel by viewModels<ConnectingToCallRolloverViewModel>()
    override val viewModel: OutgoingCallBaseViewModel
        get() = connectingViewModel

    /**
     * Starts true, is cleared when the link is consumed here or reported handled, and is restored
     * from saved state.
     */
    private var isLinkNeedsToBeHandled: Boolean = true

    override fun isLinkNeedsToBeHandled() = isLinkNeedsToBeHandled

    override fun onLinkHandled() {
        isLinkNeedsToBeHandled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connecting_to_call_rollover)
        mRolloverBall1 = findViewById(R.id.rollover_ball1)
        mRolloverBall2 = findViewById(R.id.rollover_ball2)
        mRolloverBall3 = findViewById(R.id.rollover_ball3)
        mLeftIcon = findViewById(R.id.left_image)
        mRightIcon = findViewById(R.id.right_image)
        mEndCallButtonContainer = findViewById(R.id.hangup_button)
        mProgressContainer = findViewById(R.id.join_call_progress)
        // Only a launch from the contact list connects directly here; other launches wait for
        // onUserRefreshed or onAuthenticationSuccess. The savedInstanceState check keeps a
        // recreated screen from starting the call again.
        intent.data?.let { data ->
            processIntentData(data)
            intent.extras?.let { extras ->
              if (extras.getBoolean(FROM_CONTACT_LIST, false)) {
                  isLinkNeedsToBeHandled = false
                  if (savedInstanceState == null && !isFinishing) {
                      connectToCallRollover(intent)
                  }
              }
            }
        }
        // Runs after the intent handling, so saved values override the false set above.
        savedInstanceState?.let {
            isConnectingToHelpSpace = it.getBoolean(IS_CONNECTING_KEY)
            isLinkNeedsToBeHandled = it.getBoolean(IS_LINK_NEEDS_TO_BE_HANDLED_KEY)
        }
    }

    private fun processIntentData(uri: Uri) {
        try {
            // A missing id becomes 0, while a non-numeric one throws NumberFormatException, which
            // the catch turns into a toast and finish.
            enterpriseId = uri.getQueryParameter("enterprise_id")?.toInt() ?: 0
            expertQueueId = uri.getQueryParameter("group_id")?.toInt() ?: 0
            enterpriseName = uri.getQueryParameter("enterprise_name")
            expertQueueName = uri.getQueryParameter("group_name")
            url = uri.scheme?.takeIf { scheme -> (uri.authority?.let { scheme.length + 3 + it.length }) != null }?.let { scheme ->
                uri.authority?.let { uri.toString().substring(scheme.length + 3 + it.length) }
            } ?: uri.toString()
            // The group name wins over the enterprise name, and empty or missing names give the
            // generic text.
            findViewById<TextView>(R.id.call_rollover_enterprise_text).text = when {
                expertQueueName?.isNotEmpty() == true -> getString(R.string.contacting_expert_from, expertQueueName)
                enterpriseName?.isNotEmpty() == true -> getString(R.string.contacting_expert_from, enterpriseName)
                else -> getString(R.string.contacting_expert)
            }
        } catch (e: Exception) {
            Timber.e(e, "Invalid link")
            showToast(R.string.invalid_link)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancelled first so two sets never drive the same balls.
        mAnimation?.cancel()
        // Gap between the icons plus one ball width; for example, a right icon whose left edge is
        // at 500, a left icon whose right edge is at 100 and a ball 20 wide give 420. Before
        // layout these values can all be 0, which onAnimationEnd later corrects.
        ballTravelDistance = mRightIcon.left - mLeftIcon.right + mRolloverBall1.width
        mAnimation = getAnimation(ballTravelDistance)
        mAnimation?.addListener(this)
        mAnimation?.start()
    }

    override fun onPause() {
        super.onPause()
        // Together with onAnimationCancel, this keeps the paused screen from restarting the loop.
        mAnimation?.cancel()
        mAnimation?.removeAllListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_CONNECTING_KEY, isConnectingToHelpSpace)
        outState.putBoolean(IS_LINK_NEEDS_TO_BE_HANDLED_KEY, isLinkNeedsToBeHandled)
    }

  private fun connectToCallRollover(intent: Intent) {
    if (intent.data != null) {
      VIPAnalytics.getInstance().sendGAEvent(this, "ExpertPresenceCallRollover", "requested")
      // A failed lookup is told with a toast and the screen closes.
      val promise = HLClient.meetingRoomDisclaimerGet(url)
      promise.then(DoneCallback<Disclaimer> { disclaimer ->
        if (disclaimer.needsAcceptance) {
          val intent = Intent(this@ConnectingToCallRolloverActivity, DisclaimerActivity::class.java)
          intent.putExtra("disclaimer_bundle", Util.getBundleFromDisclaimer(disclaimer))
          intent.putExtra("meet_url", url)
          startActivityForResult(intent, 8)
        } else {
          isConnectingToHelpSpace = true
          // The flag is set before startCall, so refresh or authentication callbacks arriving
          // meanwhile do not start another call. The last argument is true for signed-in users.
          hlClient.startCall(HLRollOverCall(enterpriseId, expertQueueId, !hlClient.currentUser.isAnonymous), HLInCallService::class.java)
        }
      }, FailCallback { error ->
        Timber.e("Failed to get meeting room disclaimer: %s", error)
        showToast(R.string.outgoingCallError)
        finish()
      })
    }    }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK for any request code starts the call with ids read again from the link; a
        // parse failure keeps the current values. Codes other than OK and CANCELED are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                isConnectingToHelpSpace = true
                intent.data?.let { uri ->
                    try {
                        enterpriseId = uri.getQueryParameter("enterprise_id")?.toInt() ?: 0
                        expertQueueId = uri.getQueryParameter("group_id")?.toInt() ?: 0
                    } catch (e: Exception) {
                    }
                }
                hlClient.startCall(HLRollOverCall(enterpriseId, expertQueueId, !hlClient.currentUser.isAnonymous), HLInCallService::class.java)
            }
            // A cancelled result closes this screen as well.
            Activity.RESULT_CANCELED -> finish()
        }
    }

    /**
     * The three balls share one path and duration but start 0, 200 and 400 ms apart, so one pass
     * lasts 1200 ms.
     */
    private fun getAnimation(distance: Int): Animator {
        val ball1 = ObjectAnimator.ofFloat(mRolloverBall1, "translationX", 0f, distance.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = ANIMATION_DURATION
        }

        val ball2 = ObjectAnimator.ofFloat(mRolloverBall2, "translationX", 0f, distance.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = ANIMATION_DURATION
            startDelay = ANIMATION_FIRST_DELAY
        }

        val ball3 = ObjectAnimator.ofFloat(mRolloverBall3, "translationX", 0f, distance.toFloat()).apply {
            interpolator = DecelerateInterpolator()
            duration = ANIMATION_DURATION
            startDelay = ANIMATION_SECOND_DELAY
        }

        return AnimatorSet().apply {
            playTogether(ball1, ball2, ball3)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        // If the icon gap changed, for example because layout finished after onResume, a new set
        // with the current distance replaces this one; otherwise the same set replays. Either way
        // the next pass waits 2000 ms.
        if (ballTravelDistance != mRightIcon.left - mLeftIcon.right + mRolloverBall1.width) {
            animation.cancel()
            ballTravelDistance = mRightIcon.left - mLeftIcon.right + mRolloverBall1.width
            mAnimation = getAnimation(ballTravelDistance)
            mAnimation!!.addListener(this)
            mAnimation!!.startDelay = ANIMATION_THIRD_DELAY
            mAnimation!!.start()
        } else {
            animation.startDelay = ANIMATION_THIRD_DELAY
            animation.start()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        // not currently used
    }

    override fun onAnimationStart(animation: Animator) {
        // not currently used
    }

    override fun onAnimationCancel(animation: Animator) {
        // Detaches the listeners so a cancelled set no longer reports to this activity.
        animation.removeAllListeners()
    }

    override fun onUserRefreshed(event: RefreshUserEvent) {
        // Only a successful refresh, with a link still pending and no call started yet, begins the
        // connection.
        if (event.isSuccess && shouldConnectToCallRollover()) {
            connectToCallRollover(intent)
        }
    }

    override fun onAuthenticationSuccess(info: HLAuthenticatedUser) {
        super.onAuthenticationSuccess(info)
        // Without an accepted disclaimer, or with nothing left to connect, the screen closes.
        if (hlClient.isDisclaimerAccepted() && shouldConnectToCallRollover()) {
            connectToCallRollover(intent)
        } else {
            finish()
        }
    }

    override fun requestAnonymousDisplayName(callback: (String) -> Unit) {
        // Throws IllegalArgumentException if the activity was opened without a link.
        getAnonymousDisplayName(requireNotNull(intent.data), callback)
    }

  /**
   * Returns an empty string when the intent carries no data.
   */
  override suspend fun getDeepLink(): String = intent.data?.toString() ?: ""

  private fun shouldConnectToCallRollover(): Boolean {
        // Becomes false once the activity is finishing or a call start has begun.
        return intent != null && intent.data != null && !isFinishing && !isConnectingToHelpSpace
    }

    override fun supportsAnonymousLogin(): Boolean = true

    companion object {
        private const val ANIMATION_DURATION = 800L
        private const val ANIMATION_FIRST_DELAY = 200L
        private const val ANIMATION_SECOND_DELAY = 400L
        private const val ANIMATION_THIRD_DELAY = 2000L
        const val FROM_CONTACT_LIST = "from_contact_list"
        private const val IS_CONNECTING_KEY = "is_connecting_to_help_space"
        private const val IS_LINK_NEEDS_TO_BE_HANDLED_KEY = "is_link_needs_to_be_handled_key"
    }
}
