/*
 * Connects the video session and retries it on failure. connectToOpenTok drops any existing stream
 * service, installs the custom audio device if needed and builds a new GssOpenTokManager with this
 * object as its CommandSink. That sink reports stream errors through updateName and success
 * through updateRevision. Errors schedule a reconnect five seconds later and start a 90-second
 * timer; once the timer has elapsed, the next error ends the call instead. refresh returns every
 * counter and flag to its initial state for a new session.
 */
package com.renvevex.lime.hlsdk.models.gss

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.opentok.android.AudioDeviceManager
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.models.gss.av.HlsAudioDevice
import com.renvevex.lime.hlsdk.models.gss.av.GssOpenTokManager
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioOutputManager
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.AudioTrackRenderer
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.BluetoothStateMonitor
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.DefaultAudioCapturer
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.DefaultAudioRecordSource
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.DefaultAudioRenderer
import com.renvevex.lime.hlsdk.models.gss.av.audioDevice.PhoneStateMonitor
import com.renvevex.lime.hlsdk.models.gss.events.FirstFrameReadyEvent
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class VideoReconnectController(val videoManager: HLGssVideoManager, private val audioLevelListener: (Float) -> Unit)
    : CommandSink, Refreshable
{
    private var reconnectTimer: Timer? = null
    // Set on the timer's own thread when 90 seconds pass after the first scheduled reconnect;
    // updateName reads it to decide whether to give up.
    private var reconnectTimeoutElapsed = false
    private var reconnectAttempts = 0
    private var videoEstablished = false
    // Keeps overlapping errors from posting more than one pending reconnect.
    private var reconnectScheduled = false
    // Added in milliseconds to the 3-second watchdog delay; each watchdog expiry raises it by one.
    internal var timeoutBase = 0

    fun stopReconnectTimer()
    {
        reconnectTimer?.let {
            Timber.d("fwd - canceling reconnection timer")
            it.cancel()
            reconnectTimer = null
        }
        // Runs even when no timer was active.
        videoManager.updateARChannel()
    }

    fun connectToOpenTok()
    {
        Timber.d("attempting to connect to opentok with timeoutBase: $timeoutBase")

        // Watchdog: if no updateRevision arrives within 3000 + timeoutBase ms (3002 ms when
        // timeoutBase is 2), a reconnect is scheduled; it is skipped when video is already up or
        // camera permission is missing.
        if ( !videoEstablished && videoManager.cameraStateMachine.isPermissionGranted)
        {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    if (!videoEstablished) { increaseTimeoutAndReconnect() }
                },
                3000L + timeoutBase
            )
        }
        reconnectAttempts += 1

        // Read before disconnecting so the new service is set up from the old publishing state;
        // with no service this is false.
        val sendVideo = videoManager.videoStreamService?.let { it.isPublishing() } ?: false
        videoManager.videoStreamService?.disconnect()
        HLGssVideoManager.context?.let {
            configureAudioDevice(it)
            startVideoStream(it, sendVideo)
        }
    }

    private fun increaseTimeoutAndReconnect()
    {
        timeoutBase += 1
        scheduleReconnect()
    }

    private fun scheduleReconnect()
    {
        startReconnectTimer()
        if (!reconnectScheduled)
        {
            reconnectScheduled = true
            Handler(Looper.getMainLooper()).postDelayed({ reconnectToOpenTok() }, 5000)
        }
    }

    // The flag stays set until connectToOpenTok returns, so a scheduleReconnect call made during
    // it posts no second reconnect.
    private fun reconnectToOpenTok() { connectToOpenTok(); reconnectScheduled = false }

    internal fun launchVideoStreamSetup() { CoroutineScope(Dispatchers.Main).launch { videoManager.videoStreamService?.awaitSessionReady() } }

    private fun startReconnectTimer()
    {
        Timber.d("ANDRSDK-863 - startReconnectTimer")

        // only start the timer if we haven't started it yet
        reconnectTimer ?: run {
            stopReconnectTimer()
            reconnectTimer = Timer().apply {
                schedule(
                    object : TimerTask() {
                        override fun run() {
                            Timber.d("ANDRSDK-863 - handling reconnect timer")
                            reconnectTimeoutElapsed = true
                        }
                    },
                    90000L
                )
            }
        }
    }

    override fun reset()
    {
        videoManager.firstFrameReceived = true
        // Clearing the elapsed flag means a later stream error retries again instead of ending the
        // call.
        reconnectTimeoutElapsed = false
        stopReconnectTimer()
        videoManager.fireEvent(FirstFrameReadyEvent(), false)
    }

    override fun refresh()
    {
        timeoutBase = 0
        reconnectTimer?.cancel()
        reconnectTimer = null
        reconnectTimeoutElapsed = false
        reconnectAttempts = 0
        videoEstablished = false
    }

    override fun updateName(name: String?)
    {
        // After the 90-second timer has fired, any stream error ends the call; before that, an
        // error only schedules another reconnect.
        if (reconnectTimeoutElapsed)
        {
            Timber.d("ANDRSDK-863 - got a stream error, will give up")
            videoManager.endCall(name)
        }
        else
        {
            Timber.d("ANDRSDK-863 - got a stream error, will attempt to reconnect")
            scheduleReconnect()
        }
    }

    override fun updateRevision(revision: Int)
    {
        Timber.d("ANDRSDK-863 onVideoEstablished %s", revision)
        videoEstablished = true
        videoManager.onOpenTokVideoEstablished(revision)
    }

    private fun startVideoStream(context: Context, sendVideo: Boolean )
    {
        val streamService = GssOpenTokManager(
            context, this, HLClient.hlGaldrClient,
            videoManager, captionsListener = videoManager.liveCaptionsStateManager, audioLevelListener = audioLevelListener
        )
        videoManager.videoStreamService = streamService
        // The mic publishes only when the mic state holder is ready and not audio-only, and the
        // previous service was not publishing.
        val enablePublishing = videoManager.micStateMachine.isReady() && !sendVideo
            && !videoManager.micStateMachine.isCallCenterAudioOnly
        videoManager.setMicOn(enablePublishing)
        streamService.onSessionReady(videoManager.readyInfo)
    }

    private fun configureAudioDevice(context: Context) =
        AudioDeviceManager.getAudioDevice().let {
            // Installs the custom audio device only when none of that type is set; an existing
            // HlsAudioDevice is kept.
            if (it == null || it !is HlsAudioDevice)
            {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                AudioDeviceManager.setAudioDevice(
                    HlsAudioDevice(AudioOutputManager(context, BluetoothStateMonitor(context)),
                        PhoneStateMonitor(context),
                        DefaultAudioRenderer(audioManager, AudioTrackRenderer()),
                        DefaultAudioCapturer(context, DefaultAudioRecordSource())))
            }
        }
}
