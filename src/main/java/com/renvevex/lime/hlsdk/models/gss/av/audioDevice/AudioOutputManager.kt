/*
 * Wraps AudioSwitch to track and switch the call's audio output among speakerphone, wired headset,
 * Bluetooth headset and earpiece. After start, each AudioSwitch update is turned into a list of
 * PossibleAudioOutputType published through a StateFlow, and is reported as speaker or handset
 * mode to an optional listener. selectRoute picks the first available device of the requested
 * type. Choosing Bluetooth also arms a ScoTimeoutScheduler, which posts an AudioDeviceHolder event
 * on EventBus if AudioSwitch has still not selected a Bluetooth headset when it fires.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.content.Context
import android.os.Handler
import com.opentok.android.BaseAudioDevice
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class AudioOutputManager(
    private val context: Context,
    private val bluetoothHeadsetStateProvider: BluetoothStateMonitor
) : AudioOutputManager2 {

    /**
     * Set by filterOutputModes and called from invalidateOutputTypes on every AudioSwitch update
     * with SpeakerPhone or Handset; its Boolean result is not used here, and with no listener set
     * nothing is reported.
     */
    private var outputModeListener: ((BaseAudioDevice.OutputMode) -> Boolean)? = null

    /**
     * Starts empty and stays empty until AudioSwitch delivers its first update after start; each
     * update replaces the whole list.
     */
    private val mutableOutputStates = MutableStateFlow<List<PossibleAudioOutputType>>(emptyList())
    private val outputStates = mutableOutputStates.asStateFlow()

    /**
     * The lambda reads audioSwitch only when the timer fires, so it does not matter that
     * audioSwitch is declared after this field. The event is posted only if the selected device is
     * not a Bluetooth headset at that moment.
     */
    private val scoTimeout: ScoTimeoutScheduler = ScoTimeoutScheduler {
        val audioDevice = audioSwitch.selectedAudioDevice
        Timber.d("timer is over, and bluetooth state is ${bluetoothHeadsetStateProvider.bluetoothState}")
        if (audioDevice is AudioDevice.BluetoothHeadset) {
            Timber.d("current selected device is bluetooth, so skip showing error")
        } else {
            Timber.d("current selected device is $audioDevice but bluetooth expected, show error message")
            EventBus.getDefault().post(AudioDeviceHolder())
        }
    }

    /**
     * The preferred list sets the priority AudioSwitch uses when it picks a device by itself:
     * wired headset first, then Bluetooth, then speakerphone.
     */
    private val audioSwitch = AudioSwitch(
        context,
        preferredDeviceList = listOf(
            AudioDevice.WiredHeadset::class.java,
            AudioDevice.BluetoothHeadset::class.java,
            AudioDevice.Speakerphone::class.java
        )
    )

    override fun start() {
        Timber.d("start")
        // The AudioSwitch calls in start, stop, disconnectBluetooth and refreshDevices are posted
        // to the main looper, so they run there in posting order, after the calling method has
        // returned.
        Handler(android.os.Looper.getMainLooper()).post {
            audioSwitch.start { audioDevices, selectedDevice ->
                invalidateOutputTypes(audioDevices, selectedDevice)
            }
        }
    }

    override fun stop() {
        Timber.d("stop")
        Handler(android.os.Looper.getMainLooper()).post {
            audioSwitch.stop()
            // Cancelling here keeps a Bluetooth timeout armed by selectRoute from posting its
            // event after the manager has stopped.
            scoTimeout.cancel()
        }
    }

    override fun getBluetoothState(): BaseAudioDevice.BluetoothState {
        return bluetoothHeadsetStateProvider.bluetoothState
    }

    private fun invalidateOutputTypes(devices: List<AudioDevice>, selectedDevice: AudioDevice?) {
        Timber.d("invalidateOutputTypes, with selected: $selectedDevice")

        // A null or unrecognised selected device counts as speakerphone, and only speakerphone
        // reports SpeakerPhone mode; every other type reports Handset.
        val device: AudioOutputType = when (selectedDevice) {
            is AudioDevice.Speakerphone -> AudioOutputType.SPEAKER_PHONE
            is AudioDevice.Earpiece -> AudioOutputType.EAR_PIECE
            is AudioDevice.BluetoothHeadset -> AudioOutputType.BLUETOOTH
            is AudioDevice.WiredHeadset -> AudioOutputType.HEAD_PHONES
            else -> AudioOutputType.SPEAKER_PHONE
        }

        when (device) {
            AudioOutputType.SPEAKER_PHONE -> {
                outputModeListener?.invoke(BaseAudioDevice.OutputMode.SpeakerPhone)
            }
            else -> {
                outputModeListener?.invoke(BaseAudioDevice.OutputMode.Handset)
            }
        }

        // Earpiece entries are dropped, so the earpiece is never offered as a choice. Example:
        // devices [Earpiece, Speakerphone, BluetoothHeadset] with the headset selected give two
        // entries: speakerphone unselected, and Bluetooth selected with the headset's name.
        val r = devices.filter { it !is AudioDevice.Earpiece }.map {
            when (it) {
                is AudioDevice.BluetoothHeadset -> {
                    PossibleAudioOutputType(
                        outputType = AudioOutputType.BLUETOOTH,
                        selected = device == AudioOutputType.BLUETOOTH,
                        name = it.name
                    )
                }

                is AudioDevice.Speakerphone -> {
                    PossibleAudioOutputType(
                        outputType = AudioOutputType.SPEAKER_PHONE,
                        selected = device == AudioOutputType.SPEAKER_PHONE,
                    )
                }

                is AudioDevice.Earpiece -> {
                    PossibleAudioOutputType(
                        outputType = AudioOutputType.EAR_PIECE,
                        selected = (device == AudioOutputType.EAR_PIECE),
                    )
                }

                is AudioDevice.WiredHeadset -> {
                    PossibleAudioOutputType(
                        outputType = AudioOutputType.HEAD_PHONES,
                        selected = device == AudioOutputType.HEAD_PHONES,
                    )
                }
            }
        }

        mutableOutputStates.value = r
    }

    override fun disconnectBluetooth() {
        Timber.d("deactivate")
        // Stops SCO state tracking, lets AudioSwitch release its routing, and drops any pending
        // Bluetooth timeout.
        Handler(android.os.Looper.getMainLooper()).post {
            bluetoothHeadsetStateProvider.stopListening()
            audioSwitch.deactivate()
            scoTimeout.cancel()
        }
    }

    override fun getAvailableDevices(): StateFlow<List<PossibleAudioOutputType>> {
        return outputStates
    }

    override fun filterOutputModes(listener: (BaseAudioDevice.OutputMode) -> Boolean) {
        outputModeListener = listener
    }

    override fun setOutputMode(mode: BaseAudioDevice.OutputMode) {
        Timber.d("setOutputMode: $mode")
        // Handset is routed to a wired headset, not to the earpiece. If no wired headset is
        // available, selectRoute finds nothing and the route stays as it is. Other modes are
        // ignored.
        when (mode) {
            BaseAudioDevice.OutputMode.Handset -> selectRoute(AudioOutputType.HEAD_PHONES)
            BaseAudioDevice.OutputMode.SpeakerPhone -> selectRoute(AudioOutputType.SPEAKER_PHONE)
            else -> {}
        }
    }

    override fun refreshDevices() {
        Timber.d("activate")
        // startListening resets the cached Bluetooth state to Disconnected and registers the SCO
        // receiver before AudioSwitch is activated.
        Handler(android.os.Looper.getMainLooper()).post {
            bluetoothHeadsetStateProvider.startListening()
            audioSwitch.activate()
        }
    }

    override fun selectRoute(outputType: AudioOutputType) {
        Timber.d("setAudioType: $outputType")
        // Unlike the methods above, this runs on the caller's thread. Cancelling first means a new
        // selection always discards a timer left over from an earlier Bluetooth request.
        scoTimeout.cancel()

        val devices = audioSwitch.availableAudioDevices

        val selected = when (outputType) {
            AudioOutputType.SPEAKER_PHONE -> {
                devices.firstOrNull {
                    it is AudioDevice.Speakerphone
                }
            }

            AudioOutputType.HEAD_PHONES -> {
                devices.firstOrNull {
                    it is AudioDevice.WiredHeadset
                }
            }

            AudioOutputType.EAR_PIECE -> {
                devices.firstOrNull {
                    it is AudioDevice.Earpiece
                }
            }

            AudioOutputType.BLUETOOTH -> {
                devices.firstOrNull {
                    it is AudioDevice.BluetoothHeadset
                }
            }
        }

        Timber.d("selected type: $selected")

        // The timer is armed even when no Bluetooth device is available, so that case also ends in
        // the error event once the timeout fires.
        if (outputType == AudioOutputType.BLUETOOTH) {
            // timer for bluetooth connect
            scoTimeout.schedule()
        }

        selected?.let {
            audioSwitch.selectDevice(it)
        }
    }
}
