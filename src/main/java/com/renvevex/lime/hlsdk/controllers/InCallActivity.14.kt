package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.controllers.pip.PiPActivityController
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.misc.extensions.copyToCache
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.models.gss.events.ShouldTakeFrozenImageEvent
import com.renvevex.lime.hlsdk.models.renderer.RenderModel
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantVideoEffectEvent
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import java.io.File
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogFragment.InCallDialogListener,
        BackPressListener, DocumentSharingListener, PhotoSharingListener, InCallNotificationListener,
        ShareOptionClickListener, MergeDialogOwner, TelestrationMenuClickListener, OptionsMenuListener, HangupListener, ScreenSharingActivity, PiPControllerListener {

    @Inject
    lateinit var appNameRepository: AppNameRepository

    private var inCallActionTelestrationMenu: InCallActionsForTelestrationMenu? = null
    private lateinit var inCallViewModel: InCallViewModel
    private var isShowDebugStats: Boolean = false

    private lateinit var photoUri: Uri

    private lateinit var pipController: PiPActivityController

    private var renderSurface: RenderSurfaceView? = null

    var service: InCallService? = null

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val requestScreenCapture: ActivityResultLauncher<Intent>

    private val inCallServiceConnection: ServiceConnection

    override fun getActivity(): ComponentActivity {
        return this
    }

    /**
     * Creates a new photoUri for the given file using the app's file provider.
     */
    fun setPhotoUri(file: File): Uri {
        // The authority must match a FileProvider declared under this package name; getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths. The
        // URI is also kept in photoUri for later use.
        photoUri = FileProvider.getUriForFile(this, "$packageName.hl.fileprovider", file)
        return photoUri
    }

    override fun onShareKnowledge() {
        AnalyticsEventPoster.postAnalyticsEvent("ShareQuickKnowledge", null, EventBus.getDefault())
        inCallViewModel.selectKnowledgeForShare()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        pipController.onLeaveScreen()
    }

    public override fun onShareScreen() {
        // A null LiveData value counts as not sharing.
        if (inCallViewModel.isSelfScreenSharing().value == true) {
            showToast(R.string.already_sharing_your_screen)
        } else {
            AnalyticsEventPoster.postAnalyticsEvent("Share Screen", null, EventBus.getDefault())

            val screenShareCaptureIntent = getScreenSharingController()?.screenShareIntent
            // Nothing is launched when there is no screen sharing controller or no capture intent.
            screenShareCaptureIntent?.let(requestScreenCapture::launch)
        }
    }

    override fun onStart() {
        super.onStart()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(Intent(this, HLClient.inCallService))
        } else {
            startService(Intent(this, HLClient.inCallService))
        }
        // The service is started before binding so that it keeps running after this activity
        // unbinds; BIND_AUTO_CREATE creates it if it is not already running.
        bindService(Intent(this, HLClient.inCallService), inCallServiceConnection, Context.BIND_AUTO_CREATE)
        getCameraController()?.onActivityStarted(this)
    }

    public override fun onStop() {
        super.onStop()
        getCameraController()?.onActivityStopped(this)
    }

    /**
     * Handles taking a photo.
     */
    override fun onTakePhoto() {
        AnalyticsEventPoster.postAnalyticsEvent("GiveHelpOnPhoto", null, EventBus.getDefault())
        takePhoto()
    }

    override fun onTelestrationMenuDismissed() {
        inCallViewModel.hideTelestrationMenu()
        inCallActionTelestrationMenu = null
    }

    fun toggleDebugDisplay() {
        isShowDebugStats = !isShowDebugStats
        executeUserPreferences()
    }

    override fun onWhiteboard() {
        AnalyticsEventPoster.postAnalyticsEvent("Whiteboard", null, EventBus.getDefault())
        // A blank 160x90 (16:9) white bitmap is the starting image for the whiteboard.
        val bmp = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        // Any active share mode is exited before the whiteboard share begins.
        inCallViewModel.exitFromCurrentShareMode()
        startGHoP(bmp, ShareMode.Whiteboard)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !isChatOpened()) {
            hideSystemWindows()
        }
    }

    override fun prepareDocumentForSharing(uri: Uri) {
        try {
            inCallViewModel.pdfUri = copyToCache(uri, this)
            // The file is copied into the cache first, then its type is checked; a non-PDF stops
            // here with a toast.
            if (!fileIsPdf(inCallViewModel.pdfUri)) {
                showToast(R.string.INVALID_FILE_TYPE)
                return
            }

            // If the stored password does not unlock the PDF, the user is prompted and sharing
            // does not start from this call.
            if (!passwordUnlocksPdf(inCallViewModel.pdfUri, inCallViewModel.pdfPassword)) {
                promptForDocumentPassword()
                return
            }

            startDocumentSharing()
        } catch (exp: NullPointerException) {
            exp.printStackTrace()
        }
    }

    /**
     * Called when a photo has been chosen from the user's photo list.
     */
    override fun preparePhotoForSharing(uri: Uri, shareMode: ShareMode) {
        processSelectedImageUri(uri, shareMode)
    }

    override fun toggleMicControl() {
        Timber.d("PiP control: toggleMicControl")
        // null is passed because no view triggered the mute.
        onMute(null)
    }

    override fun toggleCameraControl() {
        Timber.d("PiP control: toggleCameraControl")
        onButtonCameraToggleSelected()
    }

    @Subscribe
    fun onVideoEffectEvent(event: ParticipantVideoEffectEvent){
        // The effect change runs through the surface's queueEvent; with no render surface the
        // event is dropped.
        renderSurface?.queueEvent {
            RenderModel.setParticipantVideoEffect(event.participantId, event.videoEffect)
        }
    }

    @Subscribe
    fun onShouldTakeFrozenImage(ev: ShouldTakeFrozenImageEvent?) {
        // The event payload is ignored, and it may be null.
        toggleLocalFreeze()
    }

    fun toggleLocalFreeze() {
        // This only records the freeze photo mode; it does not capture an image itself.
        inCallViewModel.lastPhotoMode = PhotoMode.PHOTO_MODE_FREEZE
    }

    private fun alertDialog(title: String, message: String) {
        // No dialog is shown once the activity is finishing.
        if (!this.isFinishing) {
            MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .create().show()
        }
    }

    private fun alertDialog(title: String, message: String, tag: String) {
        // The !! throws if newAlertInstance returns null.
        if (this.isFinishing.not()) InCallDialogFragment.newAlertInstance(title, message)!!.also { showHlInCallDialogFragment(it, tag) }
    }
}
