/*
 * Connects the OpenTok audio device to four collaborators: an output-route manager, a device
 * observer, a render session and a capture driver. Each renderer or capturer override logs,
 * delegates to one collaborator and turns a caught exception into a logged false result. The
 * observer's listener stops whichever of renderer and capturer is running when it starts, and
 * flags them so that its stop callback restarts only those; the destroy methods clear the flags.
 * Output modes flow both ways: setOutputMode forwards to the manager, and the manager's filter
 * callback writes back into the base class.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import com.opentok.android.BaseAudioDevice
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioBusProvider
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioDeviceDriver
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioDeviceObserver
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioDeviceSession
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputManager2
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputType
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.PossibleAudioOutputType
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

class HlsAudioDevice(
	val audioStateHolder: AudioOutputManager2,
	val phoneStateHolder: AudioDeviceObserver,
	val audioRenderer: AudioDeviceSession,
	val audioCapturer: AudioDeviceDriver
) : BaseAudioDevice(),  AudioBusProvider {

	init {
		// Both collaborators are given this instance as their listener.
		audioRenderer.setListener(this)
		audioCapturer.setListener(this)
		audioStateHolder.filterOutputModes {
			Timber.d("on audioModeChangeListener: $it")
			// Calls super rather than this class's override, so a mode coming from the manager is
			// recorded in the base class without being passed back to
			// audioStateHolder.setOutputMode.
			super.setOutputMode(it)
		}
		phoneStateHolder.addListener(object : AudioDeviceObserver.AudioDeviceListener {
			override fun onStart() {
				Timber.d("phoneStateChangesListener: onPhoneActive")
				// Only a running component is stopped and flagged, so onStop restarts exactly what
				// this listener paused; a component the app had already stopped stays stopped.
				if (audioRenderer.isPlaying()) {
					stopRenderer()
					rendererPausedByPhone = true
				}
				if (audioCapturer.isActive()) {
					stopCapturer()
					capturerPausedByPhone = true
				}
			}

			override fun onStop() {
				Timber.d("phoneStateChangesListener: onPhoneIdle")
				// The flags are cleared after restarting, as well as by destroyCapturer and
				// destroyRenderer.
				if (rendererPausedByPhone) {
					startRenderer()
					rendererPausedByPhone = false
				}
				if (capturerPausedByPhone) {
					startCapturer()
					capturerPausedByPhone = false
				}
			}
		})
	}

	private var rendererPausedByPhone = false
	private var capturerPausedByPhone = false
	override fun destroyCapturer(): Boolean {
		Timber.d("destroyCapturer")
		audioCapturer.release()
		phoneStateHolder.start()
		// Clearing the flag stops a later onStop from restarting a capturer that has been
		// released.
		capturerPausedByPhone = false
		return true
	}

	override fun destroyRenderer(): Boolean {
		Timber.d("destroyRenderer")
		audioRenderer.release()
		// Stops the manager that initRenderer started.
		audioStateHolder.stop()
		phoneStateHolder.start()
		rendererPausedByPhone = false
		return true
	}

	override fun getBluetoothState(): BluetoothState? {
		return audioStateHolder.getBluetoothState()
	}

	override fun getCaptureSettings(): AudioSettings {
		return audioCapturer.getAudioSettings()
	}

	override fun getEstimatedCaptureDelay(): Int {
		return audioCapturer.getSampleRate()
	}

	override fun getEstimatedRenderDelay(): Int {
		return audioRenderer.getBufferSize()
	}

	override fun getRenderSettings(): AudioSettings {
		return audioRenderer.getAudioSettings()
	}

	override fun initCapturer(): Boolean {
		Timber.d("initCapturer")
		phoneStateHolder.stop()
		// An IllegalArgumentException or IllegalStateException from the driver is logged and
		// reported as false instead of propagating.
		return try {
			audioCapturer.stop(); true
		} catch (e: IllegalArgumentException) {
			Timber.e(e)
			false
		} catch (e: IllegalStateException) {
			Timber.e(e)
			false
		}
	}

	override fun initRenderer(): Boolean {
		Timber.d("initRenderer")

		// The manager is started here and stopped only in destroyRenderer.
		audioStateHolder.start()
		phoneStateHolder.stop()

		return try {
			audioRenderer.resume(); true
		} catch (e: IllegalStateException) {
			Timber.e(e)
			false
		}
	}

	@Synchronized
	override fun onPause() {
		Timber.d("onPause")
	}

	@Synchronized
	override fun onResume() {
		Timber.d("onResume() called")
	}

	override fun setOutputMode(mode: OutputMode): Boolean {
		Timber.d("outputmode set to : " + mode)
		// The base class keeps the mode and the manager applies it; the result is true even if the
		// manager rejects the mode.
		super.setOutputMode(mode)
		audioStateHolder.setOutputMode(mode)
		return true
	}

	override fun startCapturer(): Boolean {
		Timber.d("startCapturer")
		return try {
			audioCapturer.reset(); true
		} catch (e: IllegalStateException) {
			Timber.e(e)
			false
		}
	}

	override fun startRenderer(): Boolean {
		Timber.d("Start Renderer")
		audioStateHolder.refreshDevices()
		return try {
			audioRenderer.pause(); true
		} catch (e: IllegalStateException) {
			Timber.e(e)
			false
		}
	}

	override fun stopCapturer(): Boolean {
		Timber.d("stopCapturer")
		return try {
			audioCapturer.stopRecording(); true
		} catch (e: IllegalStateException) {
			Timber.e(e)
			false
		}
	}

	override fun stopRenderer(): Boolean {
		Timber.d("Stop Renderer")
		// Runs on every stop, including the one the phone listener triggers.
		audioStateHolder.disconnectBluetooth()
		return try {
			audioRenderer.stop(); true
		} catch (e: IllegalStateException) {
			Timber.e(e)
			false
		}
	}

	val audioDevicesFlow: StateFlow<List<PossibleAudioOutputType>>
		get() {
			return audioStateHolder.getAvailableDevices()
		}

	override fun getAudioBus2(): AudioBus? {
		// Returns the base class's audioBus, which can be null.
		return audioBus
	}

	fun setAudioOutput(type : AudioOutputType) {
		Timber.d("setAudioOutput: $type")
		// Unlike setOutputMode, this changes only the manager's route and leaves the base class's
		// output mode as it was.
		audioStateHolder.selectRoute(type)
	}

	companion object {
		/**
		 * 2 channels of 2-byte samples at 44100 Hz come to 44100 × 2 × 2 = 176400 bytes per
		 * second.
		 */
		const val CHANNEL_COUNT = 2
		const val SAMPLE_RATE = 44100
		const val BYTES_PER_SAMPLE = 2

		const val TONE_FREQUENCY = 440
		/**
		 * Two octaves above TONE_FREQUENCY: 440 × 4 = 1760.
		 */
		const val TONE_FREQUENCY_HIGH = 1760
	}

}
