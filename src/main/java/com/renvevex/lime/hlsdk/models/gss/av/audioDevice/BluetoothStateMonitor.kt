/*
 * Keeps a cached Bluetooth SCO audio state by listening to AudioManager SCO broadcasts while
 * registered. startListening resets the state and registers the receiver, stopListening
 * unregisters it, and AudioOutputManager reads bluetoothState in between.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.opentok.android.BaseAudioDevice
import timber.log.Timber

class BluetoothStateMonitor(private val context: Context) {

    private var registered = false

    /**
     * Only the receiver and resetState change it, and only ever to Connected or Disconnected.
     */
    var bluetoothState = BaseAudioDevice.BluetoothState.Disconnected

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or extra yields -1, which matches no branch and leaves the state
            // unchanged. CONNECTING and ERROR are only logged, so they leave the state unchanged
            // too.
            val scoState = intent?.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) ?: -1
            when (scoState) {
                AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                    Timber.d("bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_DISCONNECTED")
                    bluetoothState = BaseAudioDevice.BluetoothState.Disconnected
                }

                AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                    Timber.d("bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_CONNECTED")
                    bluetoothState = BaseAudioDevice.BluetoothState.Connected
                }

                AudioManager.SCO_AUDIO_STATE_CONNECTING -> {
                    Timber.d("bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_CONNECTING")
                }

                AudioManager.SCO_AUDIO_STATE_ERROR -> {
                    Timber.d("bluetoothBroadcastReceiver.onReceive(): AudioManager.SCO_AUDIO_STATE_ERROR")
                }
            }
        }
    }

    fun registerListener() {
        Timber.d("registerListener: $registered")
        // The registered flag makes registration idempotent, so repeated calls do not register the
        // same receiver twice.
        if (registered) {
            return
        }
        val filter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        context.registerReceiver(receiver, filter)
        registered = true
    }

    fun resetState() {
        // startListening calls this so that a Connected value left over from an earlier session
        // does not carry into the next one.
        bluetoothState = BaseAudioDevice.BluetoothState.Disconnected
    }

    fun startListening() {
        Timber.d("start()")
        resetState()
        registerListener()
    }

    fun stopListening() {
        Timber.d("stop()")
        unregisterListener()
    }

    fun unregisterListener() {
        Timber.d("unregisterListener: $registered")
        // Skipping when not registered keeps unregisterReceiver from throwing
        // IllegalArgumentException for a receiver it does not know.
        if (!registered) {
            return
        }

        context.unregisterReceiver(receiver)
        registered = false
    }
}
