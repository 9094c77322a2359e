/*
 * Drives an inactivity timeout for a session that has only one participant. While one participant
 * is present, a silent 9-minute timer runs, then a 60-second countdown publishes the remaining
 * seconds on each tick and finally marks the session as timed out. Any state update with a
 * different participant count cancels both timers and hides the countdown. Values are set with
 * postValue, so they can be set from any thread and reach observers on the main thread.
 */
package com.renvevex.lime.hlsdk.models.gss

import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import java.util.concurrent.TimeUnit

class SessionCountdownViewModel : Refreshable {

    // LiveData for tracking participant count
    val participantCountLiveData: LiveData<Int>
        get() = participantCount

    /**
     * Starts at 2, a count that does not start the timer.
     */
    private val participantCount = MutableLiveData(2)

    // LiveData for tracking session timeout
    val timedOutLiveData: LiveData<Boolean>
        get() = timedOut

    private val timedOut = MutableLiveData(false)

    // LiveData to track the seconds remaining
    val secondsRemainingLiveData: LiveData<Int?>
        get() = secondsRemaining

    /**
     * Null means no countdown is shown.
     */
    private val secondsRemaining = MutableLiveData<Int?>(null)

    private var sessionTimer: CountDownTimer? = null
    private var responseCountdownTimer: CountDownTimer? = null

    /**
     * Unlike handleSessionStateUpdate, this neither publishes the count nor cancels the timers
     * when the count is not one.
     */
    fun handleSoloSessionState(gssSessionState: GssSessionState) {
        if (gssSessionState.stateParticipants.size == 1) {
            secondsRemaining.postValue(null)  // Hide the countdown initially
            startSessionTimer()
        }
    }

    fun handleSessionStateUpdate(gssSessionState: GssSessionState) {
        participantCount.postValue(gssSessionState.stateParticipants.size)
        if (gssSessionState.stateParticipants.size == 1) {
            secondsRemaining.postValue(null)  // Hide any running countdown
            startSessionTimer()
        } else {
            cancelTimers()
        }
    }

    fun cancelTimers() {
        sessionTimer?.cancel()
        responseCountdownTimer?.cancel()
        secondsRemaining.postValue(null)
    }

    private fun startSessionTimer() {
        // Cancelling both timers first means each solo update restarts the full 9 minutes and no
        // two timers run at once.
        sessionTimer?.cancel()
        responseCountdownTimer?.cancel()

        val intervalMs = TimeUnit.SECONDS.toMillis(1)
        sessionTimer = object : CountDownTimer(
            TimeUnit.SECONDS.toMillis(9 * 60),  // 9 minutes
            intervalMs
        ) {

            override fun onTick(millisUntilFinished: Long) {
                // No action here, as we just track the session time
            }

            override fun onFinish() {
                startResponseCountdown()
            }
        }.start()
    }

    private fun startResponseCountdown() {
        responseCountdownTimer?.cancel()

        val intervalMs = TimeUnit.SECONDS.toMillis(1)
        responseCountdownTimer = object : CountDownTimer(
            TimeUnit.SECONDS.toMillis(60),  // 60-second countdown
            intervalMs
        ) {

            override fun onTick(millisUntilFinished: Long) {
                // toSeconds truncates, so 59400 ms remaining shows as 59.
                secondsRemaining.postValue(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toInt())
            }

            override fun onFinish() {
                timedOut.postValue(true)
            }
        }.start()
    }

    /**
     * Restores the same starting values as the field initialisers.
     */
    override fun refresh() {
        participantCount.postValue(2)
        timedOut.postValue(false)
        secondsRemaining.postValue(null)

    }
}
