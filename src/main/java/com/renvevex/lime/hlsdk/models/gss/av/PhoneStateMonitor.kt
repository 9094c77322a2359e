/*
 * Listens for telephony call-state changes and copies them into the shared microphone state
 * machine. Ringing and off-hook set its screen-sharing flag to true; idle and any other state set
 * it to false, and each case then calls refreshLiveData. Registration and unregistration are
 * guarded by a registered flag and a READ_PHONE_STATE check, so a repeated call does nothing. A
 * failed check also does nothing and leaves the flag unchanged.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import timber.log.Timber

class PhoneStateMonitor(val context: Context) {
	var telephonyManager: TelephonyManager =
		context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

	private var registered = false


	private val phoneStateListener:PhoneStateListener = object : PhoneStateListener() {
		override fun onCallStateChanged(state:Int, incomingNumber:String) {
			Timber.d("PhoneStateListener.onCallStateChanged()")
			super.onCallStateChanged(state, incomingNumber)
			// Branches on the manager's current callState, not on the state argument passed in.
			when (telephonyManager.callState) {
				TelephonyManager.CALL_STATE_IDLE -> {
					val micStateMachine = HLGssVideoManager.micStateMachine
					micStateMachine.setScreenSharing(false)
					micStateMachine.refreshLiveData()
					Timber.d("PhoneStateListener.onCallStateChanged(): TelephonyManager.CALL_STATE_IDLE")
				}
				TelephonyManager.CALL_STATE_OFFHOOK -> {
					val micStateMachine = HLGssVideoManager.micStateMachine
					micStateMachine.setScreenSharing(true)
					micStateMachine.refreshLiveData()
					Timber.d("ANDRSDK-734 PhoneStateListener.onCallStateChanged(): TelephonyManager.CALL_STATE_OFFHOOK")
				}
				TelephonyManager.CALL_STATE_RINGING -> {
					val micStateMachine = HLGssVideoManager.micStateMachine
					micStateMachine.setScreenSharing(true)
					micStateMachine.refreshLiveData()
					Timber.d("ANDRSDK-734 PhoneStateListener.onCallStateChanged(): TelephonyManager.CALL_STATE_RINGING")
				}
				else -> {
					val micStateMachine = HLGssVideoManager.micStateMachine
					micStateMachine.setScreenSharing(false)
					micStateMachine.refreshLiveData()
					Timber.d("PhoneStateListener.onCallStateChanged() default")
				}
			}
		}
	}



	fun registerListener() {
		 Timber.d("registerPhoneStateListener() called")
		if (registered) {
			return
		}
		// Without the permission the listener is not registered and the flag stays false, so a
		// later call tries again.
		if (PermissionsUtil.checkReadPhoneStatePermission(context)) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
			registered=true
		}
	}

	fun unregisterListener() {
		 Timber.d("unRegisterPhoneStateListener() called")
		if (!registered) {
			return
		}
		// If the permission check fails here, the listener stays registered and the flag stays
		// true.
		if (PermissionsUtil.checkReadPhoneStatePermission(context)) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
			registered= false
		}
	}

}
