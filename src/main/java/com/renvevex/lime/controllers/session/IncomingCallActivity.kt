package com.renvevex.lime.controllers.session

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo
import com.renvevex.lime.misc.NotificationUtil
import com.renvevex.lime.misc.PictureManager
import com.renvevex.lime.services.HLInCallService
import timber.log.Timber

class IncomingCallActivity : ConnectingToSessionActivity<IncomingCallViewModel>() {

    private var mDisplayNameText = ""
    private var mHelpSpaceText = ""
    private var mAvatarUrl = ""
    private lateinit var mCallLabel: TextView
    private lateinit var mContactDisplayNameView: TextView
    private lateinit var mHelpSpaceView: TextView
    private lateinit var answerButton: View
    private lateinit var declineButton: View
    private lateinit var answerButtonLayout: View
    private lateinit var declineButtonLayout: View

    // region onCreate
    override val viewModel: IncomingCallViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_incoming_call)

        mContactDisplayNameView = findViewById(R.id.contact_display_name)
        mCallLabel = findViewById(R.id.call_label)
        mHelpSpaceView= findViewById(R.id.help_space_text)
        // The help-space line stays hidden unless setupOwnerView shows it.
        mHelpSpaceView.visibility = View.GONE

        mJoinProgressView = findViewById(R.id.join_call_progress)
        answerButton = findViewById(R.id.button_accept)
        declineButton = findViewById(R.id.button_decline)
        answerButtonLayout = findViewById(R.id.button_accept_layout)
        declineButtonLayout = findViewById(R.id.button_decline_layout)

        this.let {
            val km = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            km?.let {
                // On a non-secure keyguard the lock screen is dismissed outright; a secure one
                // also needs the window shown over it.
                if (!it.isKeyguardSecure) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                } else {
                    //or proceed to entk passscode
                    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                }
            }
        }

        // We can call this activity just to let join the missed call
        if (intent != null && intent.getBooleanExtra("EXTRA_MISSED_CALL_LABEL", false) && intent.getStringExtra("EXTRA_SESSION_ID_LABEL")?.isNotEmpty() == true) {
            val activityId = intent.getStringExtra("EXTRA_SESSION_ID_LABEL")
            if (activityId != null) {
                joinMissedCall(activityId)
                // -1 means no missed-call notification was passed, so nothing is cancelled.
                val notificationId = intent.getIntExtra("hl_missed_call_notification_id_label", -1)
                if (notificationId != -1) {
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(notificationId)
                }
            }
            // The missed-call path returns here so the active-entry check below cannot finish the
            // activity, since a missed call may have no active entry.
            return
        }

        // With no active video entry there is no call to answer or decline, so the screen closes
        // at once.
        if (HLClient.activeHLVideoEntryInfo == null) {
            finish()
            return
        }

        if (viewModel.isActiveSessionMyHelpSpace) {
            setupOwnerView()
        } else {
            setupIncomingCallView(HLClient.activeHLVideoEntryInfo)
        }

        // This is necessary for when user clicks Accept from notifications
        if (intent != null && intent.getBooleanExtra("acceptedCallFromNotification", false)) {
            // The extra is cleared before accepting, so a recreated activity that re-reads this
            // intent does not accept the call a second time.
            HLClient.sendUserLogEvent(LogLevel.INFO, "user accepted incoming call from notification.")
            // Call will be initiated here
            intent.putExtra("acceptedCallFromNotification", false)
            acceptCall(null)
        } else {
            configureUI()
        }
    }

    private fun setupOwnerView() {
        mCallLabel.setText(R.string.incoming_call)
        mDisplayNameText = getString(R.string.title_activity_invite_to_my_help_space)
        // For the owner's own space, the title string fills the name line and the contact's name
        // moves to the help-space line.
        mHelpSpaceText = HLClient.activeHLVideoEntryInfo?.contactDisplayName ?: ""
        mHelpSpaceView.visibility = View.VISIBLE
        mAvatarUrl =  HLClient.activeHLVideoEntryInfo?.contactAvatarUrl ?: ""

        setupUI()
    }
    // endregion onCreate

    // region onDestroy
    override fun onDestroy() {
        super.onDestroy()
        // The incoming-call notification is cancelled on every destroy, whether the call was
        // accepted, declined or abandoned.
        NotificationUtil.cancelIncomingCallNotification(this)
    }
    // endregion onDestroy

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Decline only when the back press actually finishes the activity; otherwise the call
        // stays pending.
        if (isFinishing) {
            declineCall(null)
        }
    }

    private fun joinMissedCall(activityIdText: String) {
        HLClient.sendUserLogEvent(LogLevel.INFO, "user joined missed call.");
        // The stored setting is the JSON form of the missed session's entry, keyed by session ID;
        // when none is stored, nothing is set up here.
        val logEntry = SharedPrefsUtil.readSharedSetting(this, activityIdText, null)
        val spaceInfo: HLVideoEntryInfo?
        if (logEntry != null) {
            val gson = Gson()
            try {
                spaceInfo = gson.fromJson(logEntry, HLVideoEntryInfo::class.java)
                viewModel.onUserTryingToJoinMissedCallSession(spaceInfo!!, this)
                setupIncomingCallView(spaceInfo)
                configureUI()
            }
            catch (e: JsonSyntaxException) {
                // Malformed stored JSON closes the screen instead of showing an empty call.
                Timber.e(e)
                failedToJoinMissedSessionCall()
            }
        }
    }

    override fun onAuthenticationSuccess(info: HLAuthenticatedUser) {
        super.onAuthenticationSuccess(info)
        viewModel.onAuthenticationSuccess(this)
    }

    override fun onAuthenticationFailed(e: Throwable?) {
        super.onAuthenticationFailed(e)
        failedToJoinMissedSessionCall()
    }

    private fun failedToJoinMissedSessionCall() {
        finish()
    }

    fun acceptCall(view: View?) {
        Timber.d(">>>> acceptCall");
        NotificationUtil.cancelIncomingCallNotification(this)

        // The flag lives on the view model, so a recreated activity still shows the joining state
        // instead of the answer and decline buttons.
        viewModel.mJoiningCall = true
        // The call task stack is built only after the accept succeeds; configureUI below runs at
        // once and does not wait for it.
        HLClient.acceptCall(HLInCallService::class.java).done {
            createTaskStackForCall()
        }
        configureUI()
    }

    fun declineCall(view: View?) {
        Timber.d(">>>> declineCall");
        NotificationUtil.cancelIncomingCallNotification(this)
        HLClient.declineCall(NoAnswerReason.CALL_DECLINED)

        showToast(R.string.CALL_ENDED, appNameRepository?.appName)

        finish()
    }

    private fun configureUI() {
        if (viewModel.mJoiningCall) {
            mCallLabel.text = resources.getString(R.string.joining_call)
            mJoinProgressView.visibility = View.VISIBLE
            answerButtonLayout.visibility = View.GONE
            declineButtonLayout.visibility = View.GONE
        } else {
            mCallLabel.setText(R.string.incoming_call)
            mJoinProgressView.visibility = View.INVISIBLE
            answerButtonLayout.visibility = View.VISIBLE
            declineButtonLayout.visibility = View.VISIBLE

            // Listeners are set only in the non-joining state, while the buttons are visible.
            answerButton.setOnClickListener {
                HLClient.sendUserLogEvent(LogLevel.INFO, "user accepted incoming call in app");
                acceptCall(null)
            }

            declineButton.setOnClickListener {
                HLClient.sendUserLogEvent(LogLevel.INFO, "user declined incoming call in app");
                declineCall(null)
            }
        }
    }

    private fun setupIncomingCallView(videoEntryInfo: HLVideoEntryInfo?) {
        if (videoEntryInfo == null) {
            mDisplayNameText = getString(R.string.anonymous_user)
            mAvatarUrl = ""
        } else {
            var fromDisplayName = videoEntryInfo.contactDisplayName
            // An empty contact name falls back to the anonymous label, the same as a missing
            // entry.
            if (fromDisplayName.isEmpty()) {
                fromDisplayName = getString(R.string.anonymous_user)
            }
            mDisplayNameText = fromDisplayName
            mAvatarUrl = videoEntryInfo.contactAvatarUrl
        }
        setupUI()
    }

    private fun setupUI() {
        mContactDisplayNameView.text = mDisplayNameText
        mHelpSpaceView.text = mHelpSpaceText
        val avatarImageView: AppCompatImageView = findViewById(R.id.avatar_image)
        PictureManager.getInstance().loadImageIntoView(mAvatarUrl, avatarImageView)
    }
}
