/*
 * Turns telephony call-state changes into onStart and onStop calls on a single
 * AudioDeviceListener. start registers a PhoneStateListener with TelephonyManager, but only if a
 * TelephonyManager was obtained and, on Android 12 and later, READ_PHONE_STATE is granted; stop
 * removes it under the same checks. Ringing or an active call fires onStart at once. A return to
 * idle fires onStop only after a five-second delay, which any later ringing or off-hook state
 * cancels.
 */
package com.renvevex.lime.hlsdk.models.gss.av.audioDevice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import timber.log.Timber

internal class PhoneStateMonitor(private val context: Context) : AudioDeviceObserver {

    /**
     * Stays null if getSystemService throws SecurityException; start and stop then return without
     * registering anything.
     */
    private var telephonyManager: TelephonyManager? = null
    /**
     * Only one listener is held; addListener replaces any earlier one.
     */
    private var listener: AudioDeviceObserver.AudioDeviceListener? = null
    private var registered = false
    /**
     * Holds the handler of the last delayed onStop so that later state changes can cancel it.
     */
    private var stopHandler: Handler? = null

    init {
        try {
            telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        } catch (se: SecurityException) {
            Timber.e(se)
        }
    }

    /**
     * Listener for phone state
     */
    private val phoneListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            Timber.d("PhoneStateListener.onCallStateChanged()")
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    Timber.d("PhoneStateListener.onCallStateChanged(): TelephonyManager.CALL_STATE_IDLE")

                    // notify the listener with a delay once the call is over
                    stopHandler?.removeCallbacksAndMessages(null)
                    val handler = Handler()
                    stopHandler = handler
                    // Handler() binds to the looper of the thread delivering this callback. The
                    // delayed onStop is cancelled when a call starts within 5 s.
                    handler.postDelayed({
                        if (null != listener) {
                            listener!!.onStop()
                        }
                    }, CALL_END_DELAY_MS)
                }

                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    Timber.d("PhoneStateListener.onCallStateChanged(): TelephonyManager.CALL_STATE_OFFHOOK")
                    // Example: idle at 0 s then off-hook at 7 s gives onStop at 5 s and onStart at
                    // 7 s, while off-hook at 3 s gives only onStart.
                    stopHandler?.removeCallbacksAndMessages(null)
                    if (null != listener) {
                        listener!!.onStart()
                    }
                }

                TelephonyManager.CALL_STATE_RINGING -> {
                    Timber.d("PhoneStateListener.onCallStateChanged(): TelephonyManager.CALL_STATE_RINGING")
                    stopHandler?.removeCallbacksAndMessages(null)
                    if (null != listener) {
                        listener!!.onStart()
                    }
                }

                else -> {
                    Timber.d("PhoneStateListener.onCallStateChanged() default")
                }
            }
        }
    }

    override fun addListener(listener: AudioDeviceObserver.AudioDeviceListener) {
        this.listener = listener
    }

    override fun start() {
        Timber.d("registerPhoneStateListener() called")
        // Returning early when already registered keeps a second listen call from being made.
        if (registered) {
            return
        }

        // Add phone state listener
        if (!hasPhoneStatePermission()) {
            Timber.e("No Phone State permissions. Register phoneStateListener cannot be completed.")
            return
        }
        telephonyManager?.let {
            it.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
            // registered is set only when a TelephonyManager exists, so without one the monitor
            // stays unregistered.
            registered = true
        }
    }

    override fun stop() {
        Timber.d("unRegisterPhoneStateListener() called")
        if (!registered) {
            return
        }

        // Remove phone state listener
        if (!hasPhoneStatePermission()) {
            // If the permission was revoked after start, the listener is left registered and
            // registered stays true.
            Timber.e("No Phone State permissions. Register phoneStateListener cannot be completed.")
            return
        }

        telephonyManager?.let {
            it.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
            registered = false
        }
    }

    private fun hasPhoneStatePermission(): Boolean {
        // From Android 12 (API 31) onward, listening to call state requires READ_PHONE_STATE, so
        // the permission is checked only there; earlier versions always pass.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                Timber.e("Some features may not be available unless the phone permissions has been granted explicitly in the App settings.")
                false
            }
        } else {
            true
        }
    }

    companion object {
        /**
         * Delay in milliseconds between the idle state and the onStop call.
         */
        private const val CALL_END_DELAY_MS: Long = 5000
    }
}
