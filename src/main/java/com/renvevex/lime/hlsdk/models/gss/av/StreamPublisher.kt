/*
 * Wraps an OpenTok Publisher built around a VipTokVideoCapturer and an HlsVideoRenderer, serving
 * it through VideoPublisherController while also receiving the publisher's own SDK callbacks.
 * getCurrentPublisher builds the publisher on demand from the session facade's mic, camera and
 * captions state. onStreamCreated then attaches call-stats listeners, pushes the stream into a
 * StateFlow and reports the elapsed build-to-stream time to the CommandSink. onStreamDestroyed
 * clears that flow and the disconnecting flag that awaitPublisherReady polls. reset and
 * pausePublishing detach listeners, drop the publisher reference and report an audio level of
 * zero.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import android.content.Context
import android.os.SystemClock

import com.torvator.camera.yearclass.DeviceInfo
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Stream
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.models.galdr.CallLogger
import com.renvevex.lime.hlsdk.models.gss.CommandSink
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import com.renvevex.lime.hlsdk.models.gss.VideoPublisherController
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallQualityAnalyzer
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsCollector
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport
import com.renvevex.lime.hlsdk.models.gss.av.publishing.VipTokVideoCapturer
import com.renvevex.lime.hlsdk.models.renderer.BufferRing

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import timber.log.Timber

/**
 * Reads/provides video/audio output.
 */
class StreamPublisher(
    private val context: Context,
    private val listener: CommandSink,
    private val logSender: CallLogger,
    private val callStatsReceiver: CallStatsCollector,
    private val networkFacade: GssSessionFacade,
    private val debugStatsProvider: () -> List<CallStatsReport>,
    private val audioLevelListener: (Float) -> Unit,
) : VideoPublisherController, PublisherKit.PublisherListener,
    VipTokVideoCapturer.StatsListener {

    /**
     * Null until getCurrentPublisher builds one; reset and pausePublishing set it back to null, so
     * a later getCurrentPublisher call can build a fresh instance.
     */
    private var publisher: Publisher? = null
    private var videoRenderer: HlsVideoRenderer? = null
    val capturer = VipTokVideoCapturer()
    private val streamState = MutableStateFlow<Stream?>(null)
    val stream = streamState.asStateFlow()

    override fun getStreamFlow() = stream
    private var publishStartTime = 0L
    /**
     * Set by awaitPublisherReady and cleared by onStreamDestroyed or by the wait's catch block,
     * linking the waiting coroutine to the stream-destroyed callback.
     */
    private val disconnecting = AtomicBoolean(false)

    /**
     * Registers early so capture stats reach onStats even before any publisher exists.
     */
    init {
        capturer.statsListener = this
    }

    override fun getPublisher() = publisher

    /**
     * Returns null unless onStreamDestroyed clears the flag within 1000 ms; polling every 100 ms
     * allows about ten checks. On timeout, the cancellation thrown from delay is an Exception, so
     * the catch logs it and clears the flag.
     */
    override suspend fun awaitPublisherReady() =
        withTimeoutOrNull(DISCONNECT_TIMEOUT_MS) {
            try {
                disconnecting.set(true)
                while (disconnecting.get()) {
                    delay(POLL_INTERVAL_MS)
                }
            } catch (e: Exception) {
                Timber.e(e, "Error while waiting for stream disconnect")
                disconnecting.set(false)
            }
        }

    override fun getCurrentPublisher(): Publisher? {
            Timber.d("createPublisher")
            // A publisher is built only when none exists and either the mic is ready or the camera
            // has permission and is not disabled; in every other case mgr is null.
            val mgr = if (publisher == null && shouldPublish()) {
                videoRenderer = HlsVideoRenderer(context)
                Publisher.Builder(context)
                    .name(networkFacade.localParticipant.participantId)
                    .capturer(capturer)
                    .renderer(videoRenderer)
                    .build().apply {
                        setPublisherListener(this@StreamPublisher)
                        // At build time, audio and video both default to off when the live values
                        // are null.
                        setPublishAudio(networkFacade.micStateMachine.optionsEnabledLiveData.value ?: false)
                        setPublishVideo(networkFacade.cameraStateMachine.getCameraOnPublic().value ?: false)
                        setPublishCaptions(networkFacade.shouldPublishOpenTokCaptions())
                        // Forwards every audio level the SDK reports to the constructor callback
                        // and ignores the publisher argument.
                        setAudioLevelListener { _, level -> audioLevelListener(level) }
                    }
            } else {
                null
            }
            if (mgr != null) {
                publisher = mgr
                capturer.statsListener = this
                // Stream update will happen on onStreamCreated
                publishStartTime = SystemClock.elapsedRealtime()
            } else {
                // Runs whenever nothing was built, including when a publisher already exists, so
                // the sink receives revision 1 on those calls too.
                listener.updateRevision(1)
            }
            return mgr
        }

    override fun startPublishing() {
        Timber.d("enableVideo")
        publisher?.let {
            // Acts only when video is not already published, so repeated calls do not restart
            // capture or the stats analyzer.
            if (!it.publishVideo) {
                startPublishingVideo()
                videoRenderer?.setPipVisible(true)
            }
        }
    }

    override fun stopPublishing() {
        publisher?.setPublishAudio(true)
    }

    override fun release() {
        Timber.d("disableVideo")
        stopPublishingVideo()
    }

    /**
     * Returns true only when a publisher exists and its audio publishing is off; with no publisher
     * it returns false.
     */
    override fun isPublishing() = publisher?.publishAudio == false

    /**
     * Unlike reset, this leaves the capturer's stats listener and the renderer's surface in place.
     */
    override fun pausePublishing() {
        publisher?.setPublisherListener(null)
        publisher?.setAudioLevelListener(null)
        publisher = null
        audioLevelListener(0f)
    }

    override fun resumePublishing() {
        publisher?.setPublishAudio(false)
    }

    override fun reset() {
        Timber.d("destroyPublisher")
        try {
            publisher?.setPublisherListener(null)
            publisher?.setAudioLevelListener(null)
            audioLevelListener(0f)
            videoRenderer?.surfaceView = null
        } catch (e: Exception) {
            Timber.e(e, "Error while shutting down OpenTok")
        } finally {
            publisher = null
            capturer.setStatsListener(null)
        }
    }

    override fun onError(publisherKit: PublisherKit, opentokError: OpentokError) {
        Timber.e("Publisher exception: " + opentokError.message)
        // The publisher may have no stream yet when an error arrives, so the id falls back to the
        // literal "null".
        val streamId = publisherKit.stream?.streamId ?: "null"
        reportError(opentokError, "PublisherListener.onError & StreamId: $streamId")
    }

    override fun onStreamCreated(publisherKit: PublisherKit, stream: Stream) {
        Timber.v("onStreamCreated " + stream.streamId + "  myName: " + participantName + " stream name: " + stream.name)
        logSender.sendCallLogEvent(
            LogLevel.DEBUG,
            "PublisherListener.onStreamCreated & CreationTime: " + stream.creationTime + " & StreamId: " + stream.streamId
        )
        logSender.sendCallLogEvent(
            LogLevel.DEBUG,
            "Cores: " + DeviceInfo.getNumberOfCPUCores() + ", maxfreq: " + DeviceInfo.getCPUMaxFreqGHzString() + ",hardware profile set to: " + networkFacade.deviceCallProfileLimit
        )
        networkFacade.onOpenTokStreamCreated(stream.streamId)
        // Each created stream gets a new analyzer bound to the current capturer and collector.
        callStatsReceiver.analyzer = CallQualityAnalyzer(capturer, callStatsReceiver)

        publisher?.run {
            // The analyzer starts here only if video is already on; otherwise startPublishingVideo
            // starts it later.
            if (publishVideo) {
                callStatsReceiver.startAnalyzer()
            }
            // Here audio defaults to on when the live value is null, unlike the off default used
            // at build time.
            setPublishAudio(networkFacade.micStateMachine.optionsEnabledLiveData.value ?: true)
        }

        capturer.setHighQuality(true)
        publisherKit.setVideoStatsListener(callStatsReceiver)
        publisherKit.setAudioStatsListener(callStatsReceiver)
        streamState.value = stream
        // For example, a publishStartTime of 10000 and creation at 10850 reports 850, truncated to
        // Int.
        listener.updateRevision((SystemClock.elapsedRealtime() - publishStartTime).toInt())
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit, opentokStream: Stream) {
        Timber.v("onStreamDestroyed ${opentokStream.streamId} myName: ${participantName}")
        logSender.sendCallLogEvent(
            LogLevel.DEBUG,
            "PublisherListener.onStreamDestroyed & StreamId: ${opentokStream.streamId}"
        )
        callStatsReceiver.stopAnalyzer()
        // Clearing the flag ends awaitPublisherReady's polling loop.
        disconnecting.set(false)
        streamState.value = null
        audioLevelListener(0f)
    }

    private fun shouldPublish() =
        networkFacade.micStateMachine.isReady() || networkFacade.cameraStateMachine.isPermissionAndNotDisabled()

    private val participantName: String
        get() = networkFacade.localParticipant.name ?: ""

    private fun startPublishingVideo() {
        Timber.d("startPublishingVideo")
        // The analyzer starts before video is flagged on and before capture begins;
        // stopPublishingVideo stops them in the mirrored order.
        callStatsReceiver.startAnalyzer()
        publisher?.setPublishVideo(true)
        capturer.startCapture()
    }

    private fun stopPublishingVideo() {
        callStatsReceiver.stopAnalyzer()
        publisher?.setPublishVideo(false)
        videoRenderer?.setPipVisible(false)
        capturer.stopCapture()
    }

    /**
     * true selects the screen video type and false selects the camera type; nothing happens
     * without a publisher.
     */
    override fun setAudioEnabled(enabled: Boolean) {
        Timber.d("Set screen sharing mode " + enabled + " for " + publisher)
        publisher?.let {
            if (enabled) {
                it.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen)
            } else {
                it.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera)
            }
        }
    }

    override fun setPublishingEnabled(enable: Boolean) {
        Timber.d("setPublishLiveCaptions: $enable")
        // The write is skipped when captions already match; with no publisher the comparison is
        // true, but the safe call does nothing.
        if (publisher?.publishCaptions != enable) {
            publisher?.publishCaptions = enable
        }
    }

    override fun setStreamQuality(streamOptimization: Int) {
        // The int passed in goes straight to the capturer's setRotation.
        capturer.setRotation(streamOptimization)
    }

    override fun setBufferRing(ring: BufferRing?) {
        capturer.setFrameRing(ring)
    }

    override fun onStats(debugStats: CallStatsReport) {
        // Builds a new list on every call, with this capturer's report first and the provider's
        // reports after it.
        networkFacade.updateDebugStats(
            ArrayList<CallStatsReport>().apply {
                add(debugStats)
                addAll(debugStatsProvider())
            }
        )
    }

    override fun bindParticipant(participant: StateParticipant, streamId: String?) {
        // The PiP visibility follows the participant's camera state only when the ids match; a
        // null streamId matches whenever the publisher or its stream is absent.
        if (publisher?.stream?.streamId == streamId) {
            videoRenderer?.setPipVisible(participant.isCameraOn)
        }
    }

    private fun reportError(opentokError: OpentokError, details: String) {
        // Errors go to the sink's updateName as one joined string of details, message and code.
        listener.updateName(details + " & Error: " + opentokError.message + " & ErrorCode: " + opentokError.errorCode)
    }

    companion object {
        const val DISCONNECT_TIMEOUT_MS = 1000L
        const val POLL_INTERVAL_MS = 100L
    }
}
