package com.renvevex.lime.hlsdk.controllers.pip

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import timber.log.Timber

/**
 * Picture-in-Picture (PiP) controller that keeps the PiP camera and microphone actions
 * in sync with the call state.
 * dispose() must be called to unregister the observers and the receiver.
 */
class PiPActivityController(
	private val activity: Activity,
	private val controlsListener: PiPControllerListener,
) {

	/**
	 * Observer for microphone on/off state changes.
	 * Updates the PiP action buttons.
	 * Removed in dispose().
	 */
	private val micObserver = Observer<Boolean> { micEnabled ->
		Timber.d("On mic state updated: %s", micEnabled)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			updatePictureInPictureParams()
		}
	}

	/**
	 * Observer for camera on/off state changes.
	 * Updates the PiP action buttons.
	 * Removed in dispose().
	 */
	private val cameraObserver = Observer<Boolean> { cameraOn ->
		Timber.d("On camera state updated: %s", cameraOn)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			updatePictureInPictureParams()
		}
	}

	// Broadcast Receiver - Handles PiP action interactions
	/**
	 * BroadcastReceiver for PiP action interactions.
	 * Handles camera and microphone control actions from PiP window, selected by [EXTRA_CONTROL_TYPE].
	 * Registered in init() and unregistered in dispose().
	 */
	private val pipActionBroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent?) {
			// Any other action, or a missing extra (read as 0), matches no control type and is
			// ignored.
			when (intent?.takeIf { it.action == PIP_ACTION }?.getIntExtra(EXTRA_CONTROL_TYPE, 0)) {
				CONTROL_TYPE_CAMERA -> handleCameraAction()
				CONTROL_TYPE_MIC -> handleMicAction()
			}
		}
	}

	/**
	 * Rebuilds the params so the camera button appears or disappears at once; until set to true,
	 * no camera action is offered.
	 */
	var cameraAvailable = false
		set(value) {
			field = value
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				updatePictureInPictureParams()
			}
		}

	/**
	 * Set by dispose() so that later calls, such as the cameraAvailable setter, no longer push
	 * params to the activity.
	 */
	private var disposed = false

	private val cameraStateMachine get() = HLGssVideoManager.cameraStateMachine
	private val micStateMachine get() = HLGssVideoManager.micStateMachine

	init {
		Timber.d("init")
		// Register BroadcastReceiver for PiP actions
		ContextCompat.registerReceiver(
			activity,
			pipActionBroadcastReceiver,
			IntentFilter(PIP_ACTION),
			ContextCompat.RECEIVER_NOT_EXPORTED
		)

		// Observers are registered with observeForever; dispose() removes them
		micStateMachine.optionsEnabledLiveData.observeForever(micObserver)
		micStateMachine.secondaryEnabledLiveData.observeForever(micObserver)
		cameraStateMachine.shouldCameraBeOn.observeForever(cameraObserver)

		// observeForever also sends any current value right away, so the params may be rebuilt
		// more than once during init.
		if (isPiPSupported()) {
			updatePictureInPictureParams()
		}
	}

	//region Private Methods

	/**
	 * Creates a RemoteAction for PiP controls.
	 * Only available on Android 8.0+ (API 26+).
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	private fun createRemoteAction(
		@DrawableRes iconRes: Int,
		@StringRes titleRes: Int,
		requestCode: Int,
		controlType: Int
	): RemoteAction {
		val icon = Icon.createWithResource(activity, iconRes)
		val title = activity.getString(titleRes)

		// Extras are ignored when PendingIntents are matched, so each button and state uses its
		// own request code. Otherwise camera and mic would share one PendingIntent and
		// FLAG_UPDATE_CURRENT would overwrite its control type.
		return RemoteAction(
			icon,
			title,
			title,
			PendingIntent.getBroadcast(
				activity,
				requestCode,
				Intent(PIP_ACTION)
					.setPackage(activity.packageName)
					.putExtra(EXTRA_CONTROL_TYPE, controlType),
				PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
			),
		)
	}

	/**
	 * Handles camera toggle action from PiP window.
	 */
	private fun handleCameraAction() {
		Timber.d("handleCameraAction() called")
		controlsListener.toggleCameraControl()
	}

	/**
	 * Handles microphone toggle action from PiP window.
	 */
	private fun handleMicAction() {
		Timber.d("handleMicAction() called")
		controlsListener.toggleMicControl()
	}

	/**
	 * Checks if PiP is supported on the current device.
	 */
	private fun isPiPSupported(): Boolean {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
			activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
	}

	/**
	 * Updates PiP parameters with current state.
	 * Called whenever camera/microphone state changes.
	 * Only works on Android 8.0+ (API 26+).
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	private fun updatePictureInPictureParams(): PictureInPictureParams {
		Timber.d("updatePictureInPictureParams() called")
		// Check if PiP is supported before attempting to use it
		if (!isPiPSupported()) {
			// Unsupported devices get empty params, and nothing is applied to the activity.
			return PictureInPictureParams.Builder().build()
		}

		val actions = mutableListOf<RemoteAction>()

		// Add camera action if available
		if (cameraAvailable) {
			// A null value before the first emission counts as off.
			val isCameraEnabled = cameraStateMachine.shouldCameraBeOn.value
			Timber.d("updatePictureInPictureParams: camera is on=$isCameraEnabled")
			actions += createRemoteAction(
				iconRes = if (isCameraEnabled == true) {
					R.drawable.hltheme_ic_camera_front_on
				} else {
					R.drawable.hltheme_ic_camera_front_off
				},
				titleRes = R.string.stream_me,
				requestCode = if (isCameraEnabled == true) {
					REQUEST_CODE_CAMERA_ACTION_ON
				} else {
					REQUEST_CODE_CAMERA_ACTION_OFF
				},
				controlType = CONTROL_TYPE_CAMERA
			)
		}

		// Add microphone action if available
		if (micStateMachine.secondaryEnabledLiveData.value == true) {
			// The mic button is shown only while secondaryEnabledLiveData is true; null hides it.
			val isAudioEnabled = micStateMachine.optionsEnabledLiveData.value
			Timber.d("updatePictureInPictureParams: mic is on=$isAudioEnabled")
			actions += createRemoteAction(
				iconRes = if (isAudioEnabled == true) {
					R.drawable.hltheme_ic_mic_on
				} else {
					R.drawable.hltheme_ic_mic_off
				},
				titleRes = if (micStateMachine.optionsEnabledLiveData.value == true) {
					R.string.mute
				} else {
					R.string.unmute
				},
				requestCode = if (isAudioEnabled == true) {
					REQUEST_CODE_MIC_ACTION_ON
				} else {
					REQUEST_CODE_MIC_ACTION_OFF
				},
				controlType = CONTROL_TYPE_MIC
			)
		}

		// Camera comes before mic; an empty list removes all buttons.
		val paramsBuilder = PictureInPictureParams.Builder().setActions(actions)

		// Enable auto-enter and seamless resize for Android 12+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// With auto-enter on API 31+, onLeaveScreen does not enter PiP itself.
			paramsBuilder.setAutoEnterEnabled(true)
			paramsBuilder.setSeamlessResizeEnabled(true)
		}

		val params = paramsBuilder.build()

		// Only set params if activity is not destroyed, finishing, or disposed
		if (!activity.isDestroyed && !activity.isFinishing && !disposed) {
			activity.setPictureInPictureParams(params)
		}

		return params
	}
	//endregion

	// region Public Methods
	/**
	 * Cleans up resources and unregisters observers/receivers.
	 * Must be called to prevent leaking the observers and the receiver.
	 */
	fun dispose() {
		Timber.d("dispose()")
		disposed = true
		// unregisterReceiver throws if the receiver is not registered, so dispose() must run only
		// once.
		activity.unregisterReceiver(pipActionBroadcastReceiver)
		micStateMachine.optionsEnabledLiveData.removeObserver(micObserver)
		micStateMachine.secondaryEnabledLiveData.removeObserver(micObserver)
		cameraStateMachine.shouldCameraBeOn.removeObserver(cameraObserver)
	}

	/**
	 * Called when user leaves the screen.
	 * On Android 8.0 to 11 enters Picture-in-Picture mode if supported;
	 * on Android 12+ the auto-enter set in the params is used instead.
	 */
	fun onLeaveScreen() {
		Timber.d("onLeaveScreen")

		if (!isPiPSupported()) {
			Timber.d("PiP not supported on this device, skipping onLeaveScreen")
			return
		}

		// Only API 26–30 needs an explicit enter; later versions rely on auto-enter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			Timber.d("onLeaveScreen -> enterPictureInPictureMode")
			// The current actions are applied first, then used to enter PiP.
			activity.enterPictureInPictureMode(updatePictureInPictureParams())
		}
	}

	companion object {
		private const val PIP_ACTION = "com.renvevex.lime.pip_action"
		private const val EXTRA_CONTROL_TYPE = "com.renvevex.lime.pip_control_type"

		private const val CONTROL_TYPE_CAMERA = 1
		private const val CONTROL_TYPE_MIC = 2

		private const val REQUEST_CODE_CAMERA_ACTION_ON:Int = 33
		private const val REQUEST_CODE_MIC_ACTION_ON:Int = 34

		private const val REQUEST_CODE_CAMERA_ACTION_OFF:Int = 35
		private const val REQUEST_CODE_MIC_ACTION_OFF:Int = 36
	}
	//endregion
}
