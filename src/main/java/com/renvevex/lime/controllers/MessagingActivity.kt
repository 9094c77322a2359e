/*
 * Hosts the chat screen. When the intent carries a session id, the activity fetches that session
 * and shows a SessionChatFragment tagged with the id. Without one, it shows a contact picker: the
 * enterprise directory if the user has the "directory" permission, or else the team list.
 * Fragments are added only on first creation, and the spinner's visibility is kept across
 * recreation through the saved bundle. An enterprise update re-runs the session setup, and the
 * back key is offered to the current fragment first.
 */
package com.renvevex.lime.controllers

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.R
import com.renvevex.lime.fragments.EnterpriseDirectoryCollectionFragment
import com.renvevex.lime.fragments.TeamContactCollectionFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.OnEnterpriseUpdatedEvent
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.controllers.IOnBackPressedListener
import com.renvevex.lime.hlsdk.core.android_util.setupSystemBarsInsets
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.message.SessionChatFragment
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class MessagingActivity : ClientActivity() {
    /**
     * Null puts the screen in contact-picking mode instead of opening a chat.
     */
    private var sessionId: String? = null
    private var sessionMessageId: String? = null
    /**
     * Mirrors the spinner's visibility so onSaveInstanceState can store it.
     */
    private var showSpinner = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messaging)

        sessionId = intent.getStringExtra(ARGUMENT_SESSION_ID)
        sessionMessageId = intent.getStringExtra(ARGUMENT_SESSION_MESSAGE_ID)
        // On a fresh launch there is no bundle and the spinner shows; on a restore the saved value
        // is used, or false if the key is missing.
        showSpinner(savedInstanceState?.getBoolean(SAVE_STATE_SHOW_SPINNER, false) ?: true)

        // Skipped after recreation because the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            sessionId?.let {
                setupMessageViewWithCheck(it)
             } ?: run {
                setupFindMessageView()
            }
        }
        setupBasicActionBar(R.string.CHAT_TITLE)

        setupSystemBarsInsets(
            findViewById(R.id.toolbar_actionbar_messaging),
            findViewById(R.id.fragment_container)
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVE_STATE_SHOW_SPINNER, showSpinner)
        super.onSaveInstanceState(outState)
    }

    /**
     * An empty override, so a user refresh does no work on this screen.
     */
    override fun onUserRefreshed(event: RefreshUserEvent) {
    }

    @Subscribe
    fun onEnterpriseUpdatedEvent(event: OnEnterpriseUpdatedEvent?) {
        // A null event is ignored, and only session mode reloads; the tag check below prevents
        // adding a second chat fragment.
        if (event != null) {
            sessionId?.let {
                setupMessageViewWithCheck(it)
            }
        }
    }

    /**
     * Does nothing if a fragment tagged with this id already exists or the client is not
     * authenticated; otherwise the session is fetched and shown in the done callback.
     */
    fun setupMessageViewWithCheck(sessionId: String) {
        val sessionFragment = supportFragmentManager.findFragmentByTag(sessionId)
        if (sessionFragment == null) {
            if (HLClient.authenticated()) {
                HLClient.getSessionById(sessionId).done { session: GaldrSession? -> setupMessageView(session!!) }
            }
        }
    }

    private fun setupMessageView(session: GaldrSession) {
        Timber.d("setupMessageView for session: ${session.id}")
        showSpinner(false)
        // The session id becomes the fragment tag that setupMessageViewWithCheck looks up; a
        // missing message id is passed as an empty string.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container, SessionChatFragment.newInstance(
                    session,
                    sessionMessageId ?: ""
                ),
                session.id
            ).commit()
    }
    private fun setupFindMessageView() {
        // Both picker fragments get the same "type" argument of 1.
        val arguments = bundleOf("type" to 1)
        showSpinner(false)
        if (currentUserHasDirectory()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, EnterpriseDirectoryCollectionFragment::class.java, arguments)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, TeamContactCollectionFragment::class.java, arguments)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun currentUserHasDirectory(): Boolean {
        return HLPermissions.check("directory")
    }

    private fun showSpinner(showSpinner: Boolean) {
        findViewById<View>(R.id.loading_spinner).visibility = if (showSpinner) View.VISIBLE else View.GONE
        this.showSpinner = showSpinner
    }

    /**
     * A fragment implementing IOnBackPressedListener that returns true consumes the back press;
     * otherwise the default back behaviour runs.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment is IOnBackPressedListener) {
            if ((currentFragment as IOnBackPressedListener).onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Keys for the intent extras read in onCreate and for the saved spinner state.
     */
    companion object {
        const val ARGUMENT_SESSION_ID = "SESSION_ID"
        const val ARGUMENT_SESSION_MESSAGE_ID = "SESSION_MESSAGE_ID"
        const val SAVE_STATE_SHOW_SPINNER = "save_state_show_spinner"
    }
}
