/*
 * Base activity for an outgoing call screen. It loops the outgoing_call sound and cross-fades a
 * progress bar with the end-call button as the view model's LiveData changes, and it closes itself
 * once a minimized call appears. onCreate builds the player before observing, because the play
 * observer uses it, and onDestroy stops and releases it. Subclasses must assign the protected
 * views. A dropped connection cancels the call unless a data center switch setting is stored, and
 * anonymous calls can first ask the user for a display name.
 */
package com.renvevex.lime.controllers.session

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.renvevex.lime.ActivityMonitor
import com.renvevex.lime.R
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.misc.AnimUtils
import com.renvevex.lime.misc.PictureManager
import timber.log.Timber

abstract class OutgoingCallBase : ConnectingToSessionActivity<OutgoingCallBaseViewModel>() {

    /**
     * onRestoreInstanceState shows the end-call button only for OUTGOING_CALL_STARTED; every other
     * state shows the progress bar instead.
     */
    enum class OutgoingCallState {
        STARTING_CALL,
        OUTGOING_CALL_STARTED,
        CALL_INITIATED,
        CALL_STARTED
    }

    override val viewModel: OutgoingCallBaseViewModel by viewModels()

    /**
     * Created in onCreate and released in onDestroy, so it must not be touched after destruction.
     */
    private lateinit var mMediaPlayer: MediaPlayer

    /**
     * These are lateinit and never assigned here, so a subclass must set them before the observers
     * or onRestoreInstanceState read them, or an UninitializedPropertyAccessException is thrown.
     */
    protected lateinit var mProgressContainer: ProgressBar
    protected lateinit var mEndCallButtonContainer: View
    protected lateinit var mLabel: TextView
    protected lateinit var mTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createMediaPlayer()
        observerViewModel()
    }

    private fun observerViewModel() {
        viewModel.mediaPlayerPlay.observe(this) {
            if (it) {
                // The isPlaying checks make repeated true or false values leave the player as it
                // is instead of starting or stopping it again.
                if (!mMediaPlayer.isPlaying)
                    mMediaPlayer.start()
            } else {
                if (mMediaPlayer.isPlaying)
                    mMediaPlayer.stop()
            }
        }

        viewModel.shouldShowProgress.observe(this) {
            if (it) {
                // True fades from the end-call button to the progress bar and false does the
                // reverse, each over 300 ms.
                AnimUtils.crossFadeViews(mEndCallButtonContainer, mProgressContainer, 300)
            } else {
                AnimUtils.crossFadeViews(mProgressContainer, mEndCallButtonContainer, 300)
            }
        }

        // Any non-null minimized call means the call is shown elsewhere, so this screen finishes.
        HLClient.minimizedCall.observe(this) {
            if (it != null) {
                Timber.d("mini view is not null, so finishing activity")
                finish()
            }
        }
    }

    private fun createMediaPlayer() {
        mMediaPlayer = MediaPlayer.create(this, R.raw.outgoing_call)
        mMediaPlayer.isLooping = true
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // A null state is treated as STARTING_CALL.
        when (viewModel.mOutgoingCallState ?: OutgoingCallState.STARTING_CALL) {
            OutgoingCallState.STARTING_CALL -> {
                mProgressContainer.visibility = View.VISIBLE
                mEndCallButtonContainer.visibility = View.GONE
            }
            OutgoingCallState.OUTGOING_CALL_STARTED -> {
                mProgressContainer.visibility = View.GONE
                mEndCallButtonContainer.visibility = View.VISIBLE
            }
            OutgoingCallState.CALL_INITIATED -> {
                mProgressContainer.visibility = View.VISIBLE
                mEndCallButtonContainer.visibility = View.GONE
            }
            OutgoingCallState.CALL_STARTED -> {
                mProgressContainer.visibility = View.VISIBLE
                mEndCallButtonContainer.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.stop()
        mMediaPlayer.release()
    }

    @Deprecated("Deprecated in Java")
    public override fun onBackPressed() {
        super.onBackPressed()
        // Falls back to an empty argument when the repository or its app name is null.
        cancelCall(R.string.CALL_ENDED, appNameRepository?.appName ?: "")
    }

    fun onCancelCall(view: View) {
        viewModel.onCancelCall()
    }

    protected open fun setupUI() {
        val avatarImage = findViewById<AppCompatImageView>(R.id.avatar_image)
        PictureManager.getInstance().loadImageIntoView(viewModel.mContactAvatarUrl, avatarImage)
    }

    /**
     * A call with a single String argument resolves to the overload below, which skips finishing
     * twice; any other arguments come here and always toast and finish.
     */
    protected fun endCall(resId: Int, vararg formatArgs: Any?) {
        showToast(resId, *formatArgs)
        finish()
    }

    protected fun endCall(resId: Int, formatArg: String) {
        if(isFinishing){
            return
        }

        showToast(resId, formatArg)
        finish()
    }

    override fun onHLConnectionStatusChanged(status: HLConnectionStatus) {
        when (status) {
            // Only CONNECTING is acted on and is treated as a lost network; every other status is
            // ignored.
            HLConnectionStatus.CONNECTING -> {
                onLostNetwork()
            }
            else -> {
            }
        }
    }

    private fun onLostNetwork() {
        val switchDataCenterName =
            SharedPrefsUtil.readSharedSetting(this, "hl_switch_datacenter", "")
        // The call is cancelled and the toast shown only when the hl_switch_datacenter setting is
        // null or empty; any stored name leaves the call running.
        if ((switchDataCenterName == null || switchDataCenterName.length == 0)) {
            HLClient.cancelCall()
            showToast(R.string.NETWORK_UNAVAILABLE)
        }
    }

    protected fun getAnonymousDisplayName(url: Uri, callback: (String) -> Unit) {
        // Precondition: anonymous login must be supported, otherwise this throws before reading
        // the URI.
        if (!supportsAnonymousLogin()) {
            throw IllegalArgumentException("Requesting anon display name while not supporting anon login")
        }

        val displayName = ActivityMonitor.getDisplayNameFromMeetUri(url)
        if (ActivityMonitor.shouldAskForNameFromMeetUri(url)) {
            showNameInputDialog(displayName, callback)
        } else {
            // The callback runs at once here, with a null name turned into an empty string.
            callback(displayName ?: "")
        }
    }

    private fun showNameInputDialog(initialValue: String?, callback: (String) -> Unit) {
        val dialog =
            supportFragmentManager.findFragmentByTag("anonymous_name_input") as? DialogFragment
        // Dismisses any earlier dialog with the same tag so that only one name prompt is shown.
        dialog?.dismiss()

        val dialogFragment = HLDialogFragment.newChangeAccountStringInstance(
            initialValue, null, "",
            R.string.start_call,
            getString(R.string.before_start_enter_name),
            false, -1, R.string.name_empty_error, false
        )
        dialogFragment.setHlDialogListener(object : HLDialogFragment.SimpleHLDialogListener() {
            override fun onDialogPositiveClick(dialogFragment: HLDialogFragment) {
                // The callback runs only on a positive click, so cancelling the dialog never
                // delivers a name.
                callback(dialogFragment.changedAccountString)
            }
        })
        dialogFragment.show(
            supportFragmentManager,
            "anonymous_name_input"
        )
    }
}
