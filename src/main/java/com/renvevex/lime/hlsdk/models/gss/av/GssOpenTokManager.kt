/*
 * Connects to an OpenTok session once the GSS side reports it ready, subscribes to remote streams
 * and forwards publishing calls to a StreamPublisher. onSessionReady builds the Session with this
 * object as session and connection listener; onConnected sets the connected flag, updates the
 * facade's camera and mic state machines and publishes the local stream. onStreamReceived creates
 * one renderer and one muted subscriber per remote stream, tracked by stream id in subscribers.
 * Two coroutines on the main dispatcher combine the publisher's stream with live-caption state to
 * switch captions and publishing. disconnect tears everything down with unsubscribe calls;
 * onDisconnected tears subscribers down without them.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import android.content.Context
import android.text.TextUtils
import com.opentok.android.AudioDeviceManager
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import com.opentok.android.VideoUtils
import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.models.galdr.CallLogger
import com.renvevex.lime.hlsdk.models.gss.CommandSink
import com.renvevex.lime.hlsdk.models.gss.GssSession
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.VideoPublisherController
import com.renvevex.lime.hlsdk.models.gss.ViewSource
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsCollector
import com.renvevex.lime.hlsdk.models.gss.av.captions.CaptionReceiver
import com.renvevex.lime.hlsdk.models.gss.av.delegates.ConnectionLogger
import com.renvevex.lime.hlsdk.models.gss.av.delegates.VideoLogger
import com.renvevex.lime.hlsdk.models.renderer.BufferManager
import com.renvevex.lime.hlsdk.models.renderer.BufferRing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("TooManyFunctions")
class GssOpenTokManager(
    context: Context,
    private val mHLVideoServiceListener: CommandSink,
    private val logSender: CallLogger,
    private val gssNetworkFacade: GssSessionFacade,
    private val openTokRenderers: ArrayList<VIPTokRenderer> = arrayListOf(),
    private val callStatsReceiver: CallStatsCollector = CallStatsCollector(),
    private val captionsListener: CaptionReceiver,
    private val audioLevelListener: (Float) -> Unit,
) : GssSession, Session.SessionListener, SubscriberKit.SubscriberListener, Session.ConnectionListener,
    SubscriberKit.VideoListener, VideoPublisherController {

    private val context = context

    /**
     * Non-null from createSession until onDisconnected; onSessionReady builds a new session only
     * while this is null.
     */
    private var session: Session? = null

    /**
     * Set by onConnected and cleared by onDisconnected; publishLocalStream throws unless it is
     * true, and connect and awaitSessionReady check it before publishing.
     */
    private var connected = false

    /**
     * Taken from the ready info in onSessionReady and cleared in onDisconnected; getSessionId
     * returns an empty string while it is null.
     */
    private var openTokSessionId: String? = null

    /**
     * Last value of the local live-captions flow, read by subscribeSilently so streams arriving
     * later get the same caption setting.
     */
    private var captionsEnabled = false
    /**
     * Extra subscriber on the publisher's own stream with audio and video off, used only for
     * captions; it is not in subscribers, so getSubscribedStreams skips it and
     * cleanupAllSubscribers handles it separately.
     */
    private var captionSubscriber: Subscriber? = null

    /**
     * Mirrors the combined flag from the second init coroutine, so publishLocalStream can restore
     * it after publishing.
     */
    private var localVideoEnabled = false

    /**
     * Session connection callbacks go to the first logger, subscriber video callbacks to the
     * second, which is given a callback that resets the command sink.
     */
    private val audioDelegate = ConnectionLogger(logSender)
    private val videoDelegate = VideoLogger(logSender) { mHLVideoServiceListener.reset() }
    /**
     * Holds the publisher, capturer and published stream; its stats supplier collects currentStats
     * from every remote renderer at call time, skipping renderers that have none.
     */
    private val publisherManager =
        StreamPublisher(
            context, mHLVideoServiceListener, logSender, callStatsReceiver,
            gssNetworkFacade, { openTokRenderers.mapNotNull { it.currentStats } },
            audioLevelListener
        )

    /**
     * Used only in log lines; an unnamed local participant gives an empty string.
     */
    private val localParticipantName
        get() = gssNetworkFacade.localParticipant.name ?: ""

    override fun setPublishingEnabled(enabled: Boolean) {
        publisherManager.setPublishingEnabled(enabled)
    }

    override suspend fun awaitPublisherReady() = publisherManager.awaitPublisherReady()

    override fun startPublishing() = publisherManager.startPublishing()

    /**
     * Starts true and is handed to each new renderer as its local-render flag; startSession
     * switches it off and endSession back on.
     */
    private var renderEnabled = true

    // map from the stream id to the associated OpenTok subscriber object
    private val subscribers = HashMap<String, Subscriber>()

    /**
     * The guard makes repeated calls cheap, since renderers are only walked when the flag actually
     * changes.
     */
    override fun startSession() {
        if (renderEnabled) {
            renderEnabled = false
            updateRendererState()
        }
    }

    /**
     * Builds a new list on every call: one StreamSurface per tracked subscriber plus one for the
     * publisher if present, so two remote streams and a publisher give three entries.
     */
    override fun getSubscribedStreams(): MutableCollection<ViewSource> {
        val localSurfaces = mutableListOf<ViewSource>()
        subscribers.values.forEach {
            localSurfaces.add(StreamSurface(it))
        }
        publisherManager.publisher?.let {
            localSurfaces.add(StreamSurface(it))
        }
        return localSurfaces
    }

    override fun endSession() {
        if (!renderEnabled) {
            renderEnabled = true
            updateRendererState()
        }
    }

    override fun getStreamFlow(): StateFlow<Stream?> = publisherManager.stream

    override fun getSessionId() = openTokSessionId.orEmpty()

    override fun connect() {
        // when not yet connected, publishing happens once the session reports onConnected
        if (connected) {
            publishLocalStream()
        }
    }

    override fun isConnected(): Boolean = connected

    /**
     * Logs the session error and passes its message and code to the command sink through logError.
     */
    override fun onError(session: Session, opentokError: OpentokError) {
        Timber.e("Session exception: %s\nthis: $this", opentokError.message)
        logError(opentokError, "SessionListener.onError ")
    }

    override fun onStreamDropped(session: Session, stream: Stream) {
        Timber.d("onStreamDropped: ${stream.streamId} myName: $localParticipantName")
        logSender.sendCallLogEvent(
            LogLevel.DEBUG,
            "SessionListener.onStreamDropped & StreamId: " + stream.streamId
        )
        // Removing through the list iterator allows deleting during the walk; every renderer with
        // the dropped stream id goes, not just the first.
        openTokRenderers.listIterator().let {
            while (it.hasNext()) {
                val renderer = it.next()
                if (renderer.streamId == stream.streamId) {
                    it.remove()
                }
            }
        }
        // The map entry is removed even when the check below fails, so the stream stops being
        // tracked either way.
        val subscriber = subscribers.remove(stream.streamId)
        // Cleanup runs only when the tracked subscriber still points at the dropped stream, and
        // without unsubscribing, since the stream is already gone.
        if (subscriber?.stream != null && subscriber.stream == stream) {
            cleanupSubscriber(subscriber, false)
        }
    }

    override fun onStreamReceived(session: Session, stream: Stream) {
        Timber.v("onStreamReceived(Session, Stream): ${stream.streamId}  myName: $localParticipantName stream name:  ${stream.name}")
        // A stream whose name equals the local participant id is ignored, so no subscriber or
        // renderer is created for it.
        if (stream.name == gssNetworkFacade.localParticipant.participantId) {
            Timber.d("this is our old stream. forget it")
            return
        }
        logSender.sendCallLogEvent(
            LogLevel.DEBUG,
            "SessionListener.onStreamReceived & StreamId: " + stream.streamId
        )
        subscribeSilently(stream)
    }

    /**
     * Order matters: publishing is resumed, then the scope is cancelled so neither collector
     * reacts while the publisher is unpublished, reset and released; subscribers are then
     * unsubscribed while the session is still live.
     */
    override fun disconnect() {
        Timber.d("andrsdk-218 shutDownOpenTok %s", AudioDeviceManager.getAudioDevice())
        publisherManager.resumePublishing()
        // The scope is never recreated, so the caption and publishing collectors from init do not
        // run again after this call.
        scope.cancel()
        publisherManager.publisher?.let {
            session?.unpublish(it)
        }
        publisherManager.reset()

        publisherManager.release()
        cleanupAllSubscribers(true)

        Timber.d("andrsdk-218 disconnecting from session")

        // The listener is detached before disconnecting, and nothing here resets connected,
        // session or openTokSessionId.
        session?.setSessionListener(null)
        session?.disconnect()
        callStatsReceiver.stopCollecting()

        // Other Ownership Cleanup
        // just in case when another user joins while we are disconnected, we want to clear the old
        // surfaces and not start rendering them
        for (renderer in openTokRenderers) {
            renderer.clearSurface()
        }
    }

    /**
     * Throws IllegalStateException when not connected; with no current publisher it does nothing,
     * and with a null session it only logs.
     */
    private fun publishLocalStream() {
        Timber.d("publish")
        check(connected) { "OpenTok has to be connected and the local GSS participant has to be created before we publish" }
        val publisher = publisherManager.currentPublisher
        if (publisher != null) {
            val currentSession = session
            if (currentSession != null) {
                currentSession.publish(publisher)
                // ensure the correct publishing state is restored
                publisherManager.setPublishingEnabled(localVideoEnabled)
            } else {
                Timber.e("session is null")
            }
        }
    }

    /**
     * Main.immediate runs collectors on the main thread without redispatching when already there,
     * ExceptionLogger logs failures, and the SupervisorJob keeps one failing coroutine from
     * cancelling the other.
     */
    private val coroutineContext = Dispatchers.Main.immediate + ExceptionLogger
    private val scope = CoroutineScope(coroutineContext + SupervisorJob())

    /**
     * The first flow controls caption subscription; the second, together with whether a stream
     * exists, controls publishing.
     */
    private val liveCaptionsFlow = HLGssVideoManager.liveCaptionsStateManager.liveCaptionsFlow
    private val liveCaptionsState = HLGssVideoManager.liveCaptionsStateManager.liveCaptionsState

    init {
        // combine emits once both flows have a value and again on each change; with captions on
        // but no published stream yet only remote subscribers get captions, and the caption
        // subscriber is made when a stream appears.
        scope.launch {
            // subscribe to publisher state and local live captions state
            combine(publisherManager.stream, liveCaptionsFlow) { stream, enabled ->
                Pair(stream, enabled)
            }.collect { (stream, enabled) ->
                captionsEnabled = enabled
                if (enabled) {
                    subscribeLiveCaptions()
                    stream?.let {
                        subscribeCaptionStream(it)
                    }
                } else {
                    unsubscribeLiveCaptions()
                }
            }
        }
        // Publishing is enabled only while a stream exists and the global state is true; a present
        // stream with state false yields false, which is stored and passed on.
        scope.launch {
            // subscribe to publisher state and global live captions state
            combine(publisherManager.stream, liveCaptionsState) { stream, enabled ->
                stream != null && enabled
            }.collect { enabled ->
                localVideoEnabled = enabled
                publisherManager.setPublishingEnabled(enabled)
            }
        }
    }

    /**
     * Enables captions and the caption listener on every tracked subscriber; the caption
     * subscriber is handled by subscribeCaptionStream instead.
     */
    private fun subscribeLiveCaptions() {
        Timber.d("subscribeLiveCaptions")
        subscribers.forEach { (_, subscriber) ->
            enableCaptions(subscriber)
        }
    }

    /**
     * Only turns caption subscription off; caption listeners set by enableCaptions stay attached.
     */
    private fun unsubscribeLiveCaptions() {
        Timber.d("unSubscribeLiveCaptions")
        subscribers.forEach { (_, subscriber) ->
            subscriber.subscribeToCaptions = false
        }
        captionSubscriber?.subscribeToCaptions = false
    }

    // applies the current render flag to the renderer of every subscriber
    private fun updateRendererState() {
        // The cast holds for subscribers built in subscribeSilently, which always get a
        // VIPTokRenderer; the caption subscriber is not in this map.
        subscribers.forEach { (_, sub) ->
            (sub.renderer as VIPTokRenderer).isLocalRender = renderEnabled
        }
    }

    override fun onConnected(session: Session) {
        Timber.d("onConnected(Session) on: $this")
        // Must be set before publishLocalStream below, whose check would otherwise throw.
        connected = true
        gssNetworkFacade.cameraStateMachine.setVideoStreamServiceConnected(true)
        gssNetworkFacade.micStateMachine.apply {
            setVideoEnabled(true)
            refreshLiveData()
        }
        publishLocalStream()
        logSender.sendCallLogEvent(LogLevel.DEBUG, "SessionListener.onConnected")
    }

    override fun onDisconnected(session: Session) {
        Timber.d("onDisconnected: ${session.sessionId}")
        // After this method session is null, so the next onSessionReady builds a fresh session.
        connected = false
        gssNetworkFacade.cameraStateMachine.setVideoStreamServiceConnected(false)
        gssNetworkFacade.micStateMachine.apply {
            setVideoEnabled(false)
            refreshLiveData()
        }
        logSender.sendCallLogEvent(LogLevel.DEBUG, "SessionListener.onDisconnected")
        // The connection is gone, so the old subscribers and their renderers are torn down
        // without unsubscribing.
        openTokRenderers.removeAll { it.streamId in subscribers.keys }
        cleanupAllSubscribers(false)
        // Both listeners are detached from the dead session before its reference is dropped.
        this.session?.apply {
            setSessionListener(null)
            setConnectionListener(null)
        }
        openTokSessionId = null
        this.session = null
    }

    // cleans up the subscribers. If the connection is dead, it should not call unsubscribe
    private fun cleanupAllSubscribers(intentToUnsubscribe: Boolean) {
        // Removing through the entry iterator empties the map while looping over it.
        val iterator = subscribers.entries.iterator()
        while (iterator.hasNext()) {
            cleanupSubscriber(iterator.next().value, intentToUnsubscribe)
            iterator.remove()
        }
        // cleanupSubscriber ignores null, so this is harmless when no caption subscriber was
        // created.
        cleanupSubscriber(captionSubscriber, intentToUnsubscribe)
        captionSubscriber = null
    }

    override fun onConnectionCreated(session: Session, connection: Connection) {
        audioDelegate.onConnectionCreated(session, connection)
    }

    override fun onConnectionDestroyed(session: Session, connection: Connection) {
        audioDelegate.onConnectionDestroyed(session, connection)
    }

    override fun onConnected(subscriberKit: SubscriberKit) {}

    override fun onDisconnected(subscriberKit: SubscriberKit) {}

    override fun onError(subscriberKit: SubscriberKit, opentokError: OpentokError) {
        Timber.e(
            "onError subscriberKit: " + opentokError.errorCode + " - " + opentokError.message + " -- " +
                    opentokError.errorDomain + "\n" + subscriberKit.stream.streamId
        )
        // only retry subscribers that are still tracked
        val subscriber = subscribers[subscriberKit.stream.streamId]

        // Only a ConnectionTimedOut error on a subscriber still in the map is retried, by
        // reattaching both listeners and subscribing again on the current session; other errors,
        // or timeouts for untracked subscribers, go to logError.
        if (opentokError.errorCode == OpentokError.ErrorCode.ConnectionTimedOut && subscriber != null) {
            val sub = subscriberKit as Subscriber
            sub.setSubscriberListener(this)
            sub.setVideoListener(this)
            session?.subscribe(subscriberKit)
        } else {
            logError(opentokError, "SubscriberListener.onError ")
        }
    }

    override fun onSessionReady(readyInfo: GssSessionReadyInfo?) {
        Timber.d("connectToService %s", readyInfo)
        // A null ready info is logged and ignored, leaving all state unchanged.
        if (readyInfo == null) {
            Timber.w(
                "failed to connect to OpenTok: GssSessionReadyInfo is null"
            )
            return
        }

        // Stored even when a session already exists, so getSessionId reflects the latest ready
        // info.
        openTokSessionId = readyInfo.getOpenTokSessionId()

        // only create a new OpenTok session if there is none yet
        if (session == null) {
            // Reads the data-center label, defaulting to DEFAULT_DATACENTER; the elvis below
            // covers a null return.
            val environment = SharedPrefsUtil.readSharedSetting(
                context.applicationContext, "hl_data_center",
                Environment.DEFAULT_DATACENTER.label
            )
            // If building or connecting throws, the error is logged and session stays null, so a
            // later ready info can try again.
            try {
                createSession(environment ?: Environment.DEFAULT_DATACENTER.label, readyInfo)
            } catch (e: Exception) {
                Timber.e(e)
            }
        } else {
            Timber.d("we were already connected")
        }
    }

    override fun onVideoDataReceived(subscriber: SubscriberKit) {
        videoDelegate.onVideoDataReceived(subscriber)
    }

    override fun onVideoDisableWarning(subscriber: SubscriberKit) {
        videoDelegate .onVideoDisableWarning(subscriber)
    }

    override fun onVideoDisableWarningLifted(subscriber: SubscriberKit) {
        videoDelegate.onVideoDisableWarningLifted(subscriber)
    }

    override fun onVideoDisabled(subscriber: SubscriberKit, reason: String) {
        videoDelegate.onVideoDisabled(subscriber, reason)
    }

    override fun onVideoEnabled(subscriber: SubscriberKit, reason: String) {
        videoDelegate.onVideoEnabled(subscriber, reason)
    }

    /** Make sure that the caption subscriber is set to subscribe to captions if requested */
    private fun subscribeCaptionStream(stream: Stream) {
        // An existing caption subscriber just has captions re-enabled; otherwise a new one is
        // built on the given stream.
        captionSubscriber?.let {
            enableCaptions(it)
        } ?: run {
            // If build returns null, captionSubscriber stays null and nothing is subscribed.
            captionSubscriber = Subscriber.Builder(HLGssVideoManager.context, stream).build()?.apply {
                subscribeToAudio = false
                subscribeToVideo = false
                setSubscriberListener(object : SubscriberKit.SubscriberListener {
                    // Captions are enabled only once the caption subscriber connects.
                    override fun onConnected(subscriberKit: SubscriberKit) {
                        enableCaptions(subscriberKit)
                    }

                    override fun onDisconnected(subscriberKit: SubscriberKit) {

                    }

                    override fun onError(subscriberKit: SubscriberKit, opentokError: OpentokError) {

                    }
                })
                // With a null session the caption subscriber is still stored but never subscribed.
                this@GssOpenTokManager.session?.subscribe(this)
            }
        }
    }

    override fun onStreamDestroyed(streamId: String) {
        // Turns audio back on for a subscriber muted in subscribeSilently; unknown ids are
        // ignored.
        subscribers[streamId]?.subscribeToAudio = true
    }

    override fun onStreamRemoved(streamId: String) {
        // Turns video back on for a subscriber muted in subscribeSilently; unknown ids are
        // ignored.
        subscribers[streamId]?.subscribeToVideo = true
    }

    private fun createSession(environmentLabel: String, readyInfo: GssSessionReadyInfo) {
        // An unknown label logs an error and leaves session null, so no connection is attempted.
        val environ = Environment.ENVIRONMENT_CONFIG[environmentLabel]
        if (environ == null) {
            Timber.e("environment config is empty for $environmentLabel, can't create opentok service!")
        } else {
            val apiKey = environ["opentok_api_key"]
            // Built with the configured API key and IP whitelisting on; this object is registered
            // for both listener types before connecting with the token, and onConnected finishes
            // the setup.
            val newSession = Session.Builder(context, apiKey, readyInfo.getOpenTokSessionId()).setIpWhitelist(true).build()
            newSession.apply {
                setSessionListener(this@GssOpenTokManager)
                setConnectionListener(this@GssOpenTokManager)
                connect(readyInfo.getOpenTokToken())
            }
            session = newSession
            Timber.d(">>>ANDRSDK-1437 opentok session id: %s", newSession.sessionId)
        }
    }

    override fun isPublishing(): Boolean = publisherManager.isPublishing

    override fun pausePublishing() = publisherManager.pausePublishing()

    override fun resumePublishing() = publisherManager.resumePublishing()

    override fun getCurrentPublisher(): Publisher? = publisherManager.currentPublisher

    override fun reset() = publisherManager.reset()
    override fun getPublisher(): Publisher? = publisherManager.publisher

    override fun setAudioEnabled(enabled: Boolean) {
        publisherManager.setAudioEnabled(enabled)
    }

    override fun setStreamQuality(quality: Int) {
        // The quality value is passed straight to the capturer's setRotation.
        publisherManager.capturer.setRotation(quality)
    }

    override fun setBufferRing(bufferRing: BufferRing?) {
        // A null ring is passed on to the capturer as is.
        publisherManager.capturer.setFrameRing(bufferRing)
    }

    override fun stopPublishing() {
        publisherManager.stopPublishing()
    }

    override fun release() {
        publisherManager.release()
    }

    /**
     * Returns the call-stats bandwidth estimate directly as the timeout value.
     */
    override fun getTimeoutMs(): Long = callStatsReceiver.estimateTotalBandwidth()

    /**
     * Null input does nothing; otherwise stats and video listeners are detached, the stream leaves
     * call stats, its remote buffer is removed, and the subscriber listener is cleared before
     * destroy.
     */
    private fun cleanupSubscriber(subscriber: Subscriber?, intentToUnsubscribe: Boolean) {
        Timber.d("cleanupSubscriber")
        subscriber?.apply {
            Timber.d("unsubscribing from: %s", stream.streamId)
            setAudioStatsListener(null)
            setVideoStatsListener(null)
            setVideoListener(null)
            val streamId = stream.streamId
            callStatsReceiver.removeSubscriber(streamId)
            // False is passed when the connection is already gone, so no unsubscribe is sent on
            // it.
            if (intentToUnsubscribe) {
                this@GssOpenTokManager.session?.unsubscribe(this)
            }

            BufferManager.removeRemoteBuffer(stream.streamId)
            setSubscriberListener(null)
            destroy()
        }
    }

    override fun onSessionError(subscriberId: String) {
        // stop receiving video from the given subscriber
        subscribers[subscriberId]?.subscribeToVideo = false
    }

    override fun onParticipantUpdated(
        participant: StateParticipant?,
        streamId: String?
    ) {
        // first check if it is the localparticipant being updated
        for (renderer in openTokRenderers) {
            // TextUtils.equals treats two nulls as equal, so a null streamId matches a renderer
            // whose stream id is also null.
            if (TextUtils.equals(renderer.streamId, streamId)) {
                // A matching renderer with isLocalRender set takes the participant, null included,
                // and ends the call; otherwise a non-null participant goes to bindParticipant.
                if (renderer.isLocalRender) {
                    renderer.setParticipant(participant)
                    return
                }
            }
        }

        // stream id does not belong to the local participant
        if (participant != null) {
            bindParticipant(participant, streamId)
        }
    }

    override fun setPreferredResolution(subId: String, width: Int, height: Int) {
        // Affects only tracked subscribers; for example 640 and 360 request a 640x360 size, and
        // unknown ids are ignored.
        subscribers[subId]?.apply {
            preferredResolution = VideoUtils.Size(width, height)
        }
    }

    override suspend fun awaitSessionReady() {
        Timber.w("republish")
        // When not connected this only logs and returns without publishing.
        if (!connected) {
            Timber.w("republish already in progress")
        } else {
            // An existing publisher is unpublished and the call suspends until the publisher
            // manager reports ready; then publishing stops and publishLocalStream publishes again.
            publisherManager.publisher?.let {
                session?.unpublish(it)
                publisherManager.awaitPublisherReady()
            }
            publisherManager.stopPublishing()
            publishLocalStream()
        }
    }

    override fun bindParticipant(participant: StateParticipant, streamId: String?) =
        publisherManager.bindParticipant(participant, streamId)

    // subscribes to the stream with audio and video turned off
    private fun subscribeSilently(stream: Stream) {
        Timber.d("subscribeSilently: ${stream.streamId}")
        // The renderer starts with the current renderEnabled value and joins openTokRenderers,
        // which also feeds the publisher's stats supplier.
        val subscriberRenderer = VIPTokRenderer(stream.streamId, callStatsReceiver, renderEnabled)
        openTokRenderers.add(subscriberRenderer)

        @Suppress("DEPRECATION")
        val subscriber = Subscriber.Builder(HLGssVideoManager.context, stream).renderer(subscriberRenderer).build()

        // Stored before subscribing, so callbacks that look up subscribers by stream id can find
        // it.
        subscribers[stream.streamId] = subscriber

        subscriber.setSubscriberListener(this)
        subscriber.setVideoListener(this)
        subscriber.setVideoStatsListener(subscriberRenderer)
        subscriber.setAudioStatsListener(subscriberRenderer)

        // New subscribers follow the current local caption setting, set before subscribing.
        if (captionsEnabled) {
            enableCaptions(subscriber)
        } else {
            subscriber.subscribeToCaptions = false
        }

        Timber.d("subscribing to stream: ${stream.streamId} with name: ${stream.name} on connection: ${stream.connection.connectionId}")

        session?.subscribe(subscriber)

        // now we toggle the quality of service preferences
        subscriber.subscribeToVideo = false
        // Audio and video stay off until onStreamDestroyed or onStreamRemoved turns them back on
        // for this stream id.
        subscriber.subscribeToAudio = false

        // tell the GSS participant that the surface of this stream can be shown
        gssNetworkFacade.onOpenTokStreamReceived(StreamSurface(subscriber))
    }

    private fun enableCaptions(subscriber: SubscriberKit) {
        subscriber.subscribeToCaptions = true
        // Each caption is forwarded with the stream's name, stream id and whether it is final.
        subscriber.setCaptionsListener { kit, caption, isFinal ->
            captionsListener.onCaption(kit.stream.name, kit.stream.streamId, caption, isFinal)
        }
    }

    private fun logError(opentokError: OpentokError, msgPrefix: String) {
        // Produces text such as "SubscriberListener.onError & Error: <message> & ErrorCode:
        // <code>" and sends it through updateName on the command sink.
        val sb = StringBuilder(msgPrefix)
        sb.append("& ")
        sb.append("Error: ").append(opentokError.message)
        sb.append(" & ")
        sb.append("ErrorCode: ").append(opentokError.errorCode.toString())
        mHLVideoServiceListener.updateName(sb.toString())
    }
}
