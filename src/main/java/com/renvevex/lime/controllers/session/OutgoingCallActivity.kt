/*
 * Runs the screen for placing an outgoing call to one contact or to a group of users. It fills the
 * shared view fields of OutgoingCallBase and drives them from OutgoingCallViewModel.
 * setupViewModel copies the caller data from intent extras, which the companion's factory methods
 * build, into the view model. A non-empty user array takes precedence over the single-contact id,
 * name and avatar extras. Three LiveData observers each react to a view model event, then report
 * it consumed. The group flag survives recreation through saved instance state.
 */
package com.renvevex.lime.controllers.session

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.R
import com.renvevex.lime.annotation.CallHandling
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.services.CallHandlingServiceType

@CallHandling(service = CallHandlingServiceType.NOOP)
class OutgoingCallActivity : OutgoingCallBase() {
    override val viewModel by viewModels<OutgoingCallViewModel>()

    private var isMultiUserCall: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connecting_to_help_space)

        mLabel = findViewById<TextView>(R.id.call_label)
        mProgressContainer = findViewById<ProgressBar>(R.id.join_call_progress)
        mEndCallButtonContainer = findViewById<View>(R.id.hangup_button)
        mTextView = findViewById<TextView>(R.id.contact_display_name)
        findViewById<View>(R.id.help_space_text).visibility = View.GONE

        mTextView.text = getString(R.string.calling)

        // A true value shows the joining text and a false value clears the label.
        viewModel.showJoiningCallMessage.observe(this) { show ->
            if (show) {
                mLabel.text = getString(R.string.joining_call)
            } else {
                mLabel.text = null
            }
        }

        // Only true values act. The caller UI is rebuilt first, and the view model is told the
        // event is consumed afterwards.
        viewModel.setupCallUiEvent.observe(this) { isEventUnhandled ->
            if (isEventUnhandled) {
                setupCallerUI()
                viewModel.onSetupCallerUiEventConsumed()
            }
        }

        // The activity is finished before the event is marked consumed. False values are ignored.
        viewModel.finishOutgoingCallEvent.observe(this) { isEventUnhandled ->
            if (isEventUnhandled) {
                this.finish()
                viewModel.onFinishOutgoingCallEventConsumed()
            }
        }

        // Renders right away with whatever contact name the view model already holds, without
        // waiting for the event.
        setupCallerUI()
    }

    override fun setupViewModel(savedInstanceState: Bundle?) {
        super.setupViewModel(savedInstanceState)

        setupUserData()
    }

    private fun setupUserData() {
        val bundle = intent.extras
        if (bundle != null) {
            // The cast yields null when the extra is absent, which sends control to the
            // single-contact branch below.
            val usersArray = bundle.getSerializable(ARG_USERS) as Array<User>?
            if (usersArray?.isNotEmpty() == true) {
                // The id always comes from the first user, even in a group call. For example,
                // users Ann and Bob give Ann's id and the name "Ann,Bob", with no avatar URL set.
                viewModel.mContactId = usersArray[0].id.toString()
                if (usersArray.size > 1) {
                    viewModel.mContactName = getContactNamesFromUsers(usersArray)
                    isMultiUserCall = true
                } else {
                    viewModel.mContactName = usersArray[0].name
                    viewModel.mContactAvatarUrl = usersArray[0].avatarUrl
                }
            } else {
                // Each single-contact field falls back to an empty string when its extra is
                // missing.
                viewModel.mContactId = bundle.getString(ARG_CONTACT_ID, "")
                viewModel.mContactName = bundle.getString(ARG_CONTACT_NAME, "")
                viewModel.mContactAvatarUrl = bundle.getString(ARG_CONTACT_AVATAR_URL, "")
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restored before the state switch below, so that setupCallerUI picks the group icon.
        isMultiUserCall = savedInstanceState.getBoolean(SAVED_STATE_MULTI_USERS)

        // A null call state is treated as STARTING_CALL. Any other state leaves the views as they
        // are.
        when (
            viewModel.mOutgoingCallState ?: OutgoingCallState.STARTING_CALL
        ) {
            OutgoingCallState.STARTING_CALL -> mTextView.text = getString(R.string.calling)

            OutgoingCallState.OUTGOING_CALL_STARTED -> setupCallerUI()

            OutgoingCallState.CALL_INITIATED -> setupCallerUI()

            else -> {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_STATE_MULTI_USERS, isMultiUserCall)
    }

    private fun setupCallerUI() {
        mTextView.text = viewModel.mContactName
        setupUI()
    }

    override fun setupUI() {
        // The group icon is resolved through ThemeManager. Single-contact calls leave the avatar
        // to the base class.
        if (isMultiUserCall) {
            findViewById<AppCompatImageView>(R.id.avatar_image).setImageResource(
                ThemeManager.getInstance().getDrawableResourceId(R.drawable.hltheme_ic_icon_group)
            )
        } else {
            super.setupUI()
        }
    }

    private fun getContactNamesFromUsers(usersArray: Array<User>): String {
        // Names are joined with a comma and no space, so Ann and Bob become "Ann,Bob".
        return usersArray.joinToString(separator = ",") { it.name }
    }

    override fun goToProperMainScreen(savedInstanceState: Bundle?) {
        // A positive workbox id just closes the activity. The default of -1, or 0, goes to the
        // base navigation.
        if (workboxId > 0) {
            finish()
        } else {
            super.goToProperMainScreen(savedInstanceState)
        }
    }

    override val workboxId: Int
        get() = intent.getIntExtra(ARG_WORKBOX_ID, NO_WORKBOX_ID)

    companion object {

        private const val NO_WORKBOX_ID = -1

        private const val ARG_USERS = "users"
        private const val SAVED_STATE_MULTI_USERS = "saved_state_multi_users"
        private const val ARG_WORKBOX_ID = "workboxId"

        private const val ARG_CONTACT_ID = "id"
        private const val ARG_CONTACT_NAME = "name"
        private const val ARG_CONTACT_AVATAR_URL = "avatarUrl"

        // Group-call intents always carry NO_WORKBOX_ID.
        fun getMultipleUsersIntent(context: Context, users: Array<User?>?): Intent {
            val intent = createIntent(context, NO_WORKBOX_ID)
            intent.putExtra(ARG_USERS, users)
            return intent
        }

        fun getSingleContactIntent(
            context: Context,
            id: String,
            name: String,
            avatarUrl: String
        ): Intent {
            // Delegates with NO_WORKBOX_ID, which makes goToProperMainScreen use the base
            // navigation.
            return getSingleContactIntent(context, NO_WORKBOX_ID, id, name, avatarUrl)
        }

        fun getSingleContactIntent(
            context: Context,
            workboxId: Int,
            id: String,
            name: String,
            avatarUrl: String
        ): Intent {
            val intent = createIntent(context, workboxId)
            intent.putExtra(ARG_CONTACT_ID, id)
            intent.putExtra(ARG_CONTACT_NAME, name)
            intent.putExtra(ARG_CONTACT_AVATAR_URL, avatarUrl)
            return intent
        }

        // Every factory intent is built here, so the workbox extra is always present.
        private fun createIntent(context: Context, workboxId: Int): Intent {
            val intent = Intent(context, OutgoingCallActivity::class.java)
            intent.putExtra(ARG_WORKBOX_ID, workboxId)
            return intent
        }
    }
}
