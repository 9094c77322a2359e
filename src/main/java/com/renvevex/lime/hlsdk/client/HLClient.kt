/*
 * Exposes one singleton entry point that forwards call control, login, profile, contact, chat,
 * workbox and smart-pin operations to hlGaldrClient, and hands call session data to the video
 * manager. Many network methods turn a galdr Deferred into a jdeferred Promise through
 * wrapDeferred. Others build their own DeferredObject and resolve it with state read back from
 * hlGaldrClient once the underlying update succeeds. Call state is shared through the inherited
 * deferredObject, hlCall, callContext and inCallService: startCall with an HLCall sets them, and
 * stopCurrentCall or leaveCurrentSession rejects or clears them. hlsdkConfig must be set before
 * start(context), which reads the host and port from it.
 */
package com.renvevex.lime.hlsdk.client

import android.content.Context
import androidx.lifecycle.LiveData
import com.renvevex.libballyhooj.client.models.AwsCredentials
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.CallComment
import com.renvevex.libballyhooj.client.models.ContactRequest
import com.renvevex.libballyhooj.client.models.ContactRequestAction
import com.renvevex.libballyhooj.client.models.Disclaimer
import com.renvevex.libballyhooj.client.models.Enterprise
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.HLLink
import com.renvevex.libballyhooj.client.models.LinkDataCenter
import com.renvevex.libballyhooj.client.models.LinkType
import com.renvevex.libballyhooj.client.models.OneTimeUseLinkInviteResult
import com.renvevex.libballyhooj.client.models.PaginatedResult
import com.renvevex.libballyhooj.client.models.PasswordPolicy
import com.renvevex.libballyhooj.client.models.PinResponse
import com.renvevex.libballyhooj.client.models.RecentCall
import com.renvevex.libballyhooj.client.models.ResourceInfo
import com.renvevex.libballyhooj.client.models.SessionChat
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.libballyhooj.client.models.Workspace
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest
import com.renvevex.libballyhooj.deferred.BasicBlock
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.hlsdk.client.model.HLAbstractCall
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLChatCall
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.client.model.HLHelpSpaceCall
import com.renvevex.lime.hlsdk.client.model.HLNotificationCall
import com.renvevex.lime.hlsdk.client.model.HLRollOverCall
import com.renvevex.lime.hlsdk.client.model.HLSimpleCall
import com.renvevex.lime.hlsdk.client.model.JoinActiveSessionCall
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason
import com.renvevex.lime.hlsdk.client.model.WorkboxCall
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.models.HLUser
import com.renvevex.lime.hlsdk.models.UserInterface
import com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManager
import com.renvevex.lime.hlsdk.models.galdr.events.AcceptVideoRequestEvent
import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent
import com.renvevex.lime.hlsdk.models.galdr.events.ConnectToHelpSpaceEvent
import com.renvevex.lime.hlsdk.models.galdr.events.DeclineVideoRequestEvent
import com.renvevex.lime.hlsdk.models.galdr.events.StartVideoSessionEvent
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.services.InCallService
import java.io.InputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Date
import kotlin.jvm.JvmOverloads
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject
import timber.log.Timber

/**
 * A Kotlin object, so one instance serves the whole process and every caller shares its call
 * state, config and delegate.
 */
object HLClient : HLClientBase(), HLNetworkFacade, HLWorkboxClient, HLWorkboxMessagesClient, AwsCredentialsProvider, HLUserClient, HLSmartPinsClient {
    /**
     * Backing field for hlsdkConfig and setConfig. It stays null until one of them is called, so
     * start() throws and torvaTorApiKey returns null until then.
     */
    private var config: HLSDKConfig? = null

    /**
     * Runs once, on first access to HLClient, so the video manager and delegate exist before any
     * call method can run.
     */
    init {
        // Points the inherited video manager at the HLGssVideoManager singleton, which is the same
        // object that getCallId reads directly.
        gssVideoManager = HLGssVideoManager
        // The delegate gets this object so call callbacks can reach back into HLClient.
        // setHLClientDelegate and clearHLClientDelegate go through it.
        hlCallDelegateImpl = HLCallDelegateImpl(this)
    }

    /**
     * Reads and writes the same private field as setConfig, so the two setters can be used
     * interchangeably.
     */
    var hlsdkConfig: HLSDKConfig?
        get() = config
        set(config) {
            this.config = config
        }

    /* Event functions for starting and stopping CallSessions */
    fun leaveCurrentSession(reason: CallEndReason): Promise<*, *, *> {
        // Leaves the video session only when the manager reports it active, so calling this with
        // no live session still succeeds. Any exception from the leave is turned into a failed
        // promise carrying its message instead of being thrown to the caller.
        try {
            gssVideoManager?.run {
                if (isActive) {
                    leaveVideoSessionFromApp(reason)
                }
            }
            // Clearing the pending call lets the next startCall(HLCall, ...) pass its "Call in
            // progress." check; if this step were skipped, no new call could start.
            deferredObject = null
            return donePromise()
        } catch (e: Exception) {
            return failPromise(e.message)
        }
    }

    /*
       External Endpoints for controlling the active and in a HLCall State
     */
    @JvmOverloads
    fun startCall(call: HLAbstractCall, inCallServiceClass: Class<out InCallService>, videoOff: Boolean = false) {
        // This overload starts a call through the galdr client state by call type and stores the
        // service class. It never touches deferredObject, so the in-progress check of the HLCall
        // overloads does not apply here.
        this.inCallService = inCallServiceClass
        // Each branch casts to the class matching callType. A call whose callType does not match
        // its runtime class throws ClassCastException; a type with no branch throws
        // IllegalArgumentException.
        when (call.callType) {
            HLAbstractCall.Type.CHAT -> {
                val hlChatCall = call as HLChatCall
                // A chat call starts a video session with all of the chat's users and passes
                // videoOff and the mini-view flag through.
                hlGaldrClient.clientState.startVideoSession(hlChatCall.users, videoOff, call.isStartCallInMiniView)
            }
            HLAbstractCall.Type.SIMPLE -> {
                val hlSimpleCall = call as HLSimpleCall
                // A simple call targets one contact, addressed by its contact and contactToken,
                // and wraps them with the flags in a StartVideoSessionEvent.
                hlGaldrClient.clientState.startVideoSession(
                    StartVideoSessionEvent(hlSimpleCall.contact, hlSimpleCall.contactToken, videoOff, call.isStartCallInMiniView)
                )
            }
            HLAbstractCall.Type.HELP_SPACE -> {
                val hlHelpSpace = call as HLHelpSpaceCall
                // A help-space call is addressed only by URL. videoOff is not passed on this path,
                // only the mini-view flag.
                hlGaldrClient.clientState.connectToHelpSpace(ConnectToHelpSpaceEvent(hlHelpSpace.url, call.isStartCallInMiniView))
            }
            HLAbstractCall.Type.ROLLOVER -> {
                val hlRolloverCall = call as HLRollOverCall
                // A rollover connects through the enterprise and group ids and, like help space,
                // ignores videoOff.
                hlGaldrClient.clientState.connectToCallRollover(hlRolloverCall.enterpriseId, hlRolloverCall.groupId, call.isStartCallInMiniView)
            }
            HLAbstractCall.Type.NOTIFICATION -> {
                val hlNotificationCall = call as HLNotificationCall
                // A notification call bypasses clientState and replays the incoming request from
                // the push fields as a forced video request.
                hlGaldrClient.forcedClientSessionVideoRequested(
                    hlNotificationCall.userId, hlNotificationCall.sessionId,
                    hlNotificationCall.requesterId, hlNotificationCall.requesterDisplayName,
                    hlNotificationCall.requesterAvatarUrl, hlNotificationCall.sessionToken,
                    hlNotificationCall.requestId
                )
            }
            HLAbstractCall.Type.WORKBOX -> {
                val workboxCall = call as WorkboxCall
                // A workbox call starts from an existing GaldrSession rather than from a list of
                // contacts.
                hlGaldrClient.clientState.startWorkboxCall(workboxCall.galdrSession, videoOff, call.isStartCallInMiniView)
            }
            HLAbstractCall.Type.JOIN_ACTIVE_SESSION -> {
                val joinCall = call as JoinActiveSessionCall
                // Joining an active session passes only the session; videoOff and the mini-view
                // flag are not used on this path.
                hlGaldrClient.clientState.joinActiveSession(joinCall.session)
            }
            else -> throw IllegalArgumentException("Unknown call type: " + call.callType)
        }
    }

    /**
     * Shortest overload: keeps the current inCallService by passing null down the chain.
     */
    override fun startCall(sessionData: HLCall, context: Context): Promise<*, *, *> {
        return startCall(sessionData, context, null)
    }

    /**
     * Start call with the given session data
     *
     * @param sessionData the call to start
     * @param inCallServiceClass : optional parameter to set the inCallService class
     * */
    override fun startCall(sessionData: HLCall, context: Context, inCallServiceClass: Class<out InCallService>?): Promise<*, *, *> {
        // Passes a null data center to the four-argument overload.
        return startCall(sessionData, context, inCallServiceClass, null)
    }

    /**
     * Registers the pending call and gives its data to the video manager. It returns a promise
     * that this method never settles itself; stopCurrentCall rejects it while it is still pending.
     */
    override fun startCall(sessionData: HLCall, context: Context, inCallServiceClass: Class<out InCallService>?, dataCenter: Environment.DataCenter?): Promise<*, *, *> {
        // A null class keeps the service class set by an earlier call instead of clearing it.
        inCallServiceClass?.let { inCallService = inCallServiceClass }

        // Refuses a second call while one is registered or the video manager is still active. The
        // returned promise fails and no state changes.
        if (deferredObject != null || gssVideoManager?.isActive == true) {
            return failPromise("Call in progress.")
        }

        // Holding the Context weakly keeps a finished Activity from being pinned in memory by this
        // singleton.
        callContext = WeakReference(context)

        // The session data is stored before the pending object is created, so both belong to the
        // same call.
        hlCall = sessionData
        // Typed as a map result with Nothing for progress, so callers receive no progress updates.
        val pendingObject = DeferredObject<Map<String, Any>, Throwable, Nothing>()
        // From here on, deferredObject being non-null blocks further startCall attempts until
        // leaveCurrentSession clears it.
        deferredObject = pendingObject

        gssVideoManager?.run {
            // Inside run, `this` is the video manager, so the qualified this@HLClient is needed to
            // reach HLClient's own getContext.
            this.context = this@HLClient.getContext()
            // The delegate goes with the session data so the video manager can report call events
            // back to HLClient.
            this.setSessionData(sessionData, hlCallDelegateImpl)
        }
        // Cleared for each new call so entries from an earlier call do not carry over.
        callInfo.clear()
        return pendingObject.promise()
    }

    /**
     * Starts the galdr connection from the config. The return inside let exits start itself, so
     * the throw below runs only when the checks fail.
     */
    fun start(context: Context?) {
        config?.let { config ->
            val antiphonyHost: CharSequence? = config.antiphonyHost
            // The host must be non-null and non-empty and the port non-zero. For example, an empty
            // host of length 0 skips startUp and falls through to the exception.
            if (antiphonyHost != null && antiphonyHost.length > 0 && config.antiphonyPort != 0) {
                // Passes the host, port and API key together with the possibly null context given
                // by the caller.
                hlGaldrClient.startUp(context, config.antiphonyHost, config.antiphonyPort, config.torvaTorApiKey)
                return
            }
        }
        // Also reached when config itself is null, because let then skips its block.
        throw IllegalArgumentException("Antiphony host and port must be set")
    }

    /**
     * Reports the galdr client's connection flag as it is now; no network request is made.
     */
    fun connected(): Boolean {
        return hlGaldrClient.isConnected
    }

    /**
     * Reads the authentication manager's disclaimer flag, which
     * resetDisclaimerAcceptedForSpecialInCallCase below can change.
     */
    fun isDisclaimerAccepted(): Boolean {
        return hlGaldrClient.authenticationManager.isPassedDisclaimerCheck
    }

    /**
     * No-op unless the disclaimer check has passed. In that case the authentication status is set
     * back to AUTHENTICATED.
     */
    fun resetDisclaimerAcceptedForSpecialInCallCase() {
        if (hlGaldrClient.authenticationManager.isPassedDisclaimerCheck) {
            hlGaldrClient.authenticationManager.setAuthenticationStatus(AuthenticationStatus.AUTHENTICATED)
        }
    }

    /**
     * The entry info that acceptCall, declineCall and cancelCall pass into their request events.
     */
    val activeHLVideoEntryInfo: HLVideoEntryInfo?
        get() = hlGaldrClient.activeGaldrCallEntryInfo

    /**
     * Refreshes with the user's current auth and refresh tokens and resolves with the first
     * element of the returned token array as a string.
     */
    fun refreshTokenForUser(user: UserInterface): Promise<String, Throwable, Nothing> {
        val pendingObject = DeferredObject<String, Throwable, Nothing>()
        // The success block updates the galdr client before resolving, so code reacting to the
        // promise sees the new tokens already stored.
        hlGaldrClient.authenticationManager.refreshUserToken(user.authToken, user.refreshToken).addBlocks(
            { tokens: Array<Any> -> updateUserTokens(user, pendingObject, tokens) },
            { throwable -> rejectTokenRefresh(pendingObject, throwable) }
        )
        return pendingObject.promise()
    }

    /**
     * Stores the new tokens together with the user's existing refresh token, then resolves with
     * tokens[0]. An empty array throws at that index.
     */
    private fun updateUserTokens(user: UserInterface, pendingObject: DeferredObject<String, Throwable, Nothing>, tokens: Array<Any>): Any {
        hlGaldrClient.updateTokens(tokens, user.refreshToken)
        pendingObject.resolve(tokens[0].toString())
        return tokens
    }

    /**
     * Passes the refresh failure through unchanged so the caller sees the original error.
     */
    private fun rejectTokenRefresh(pendingObject: DeferredObject<String, Throwable, Nothing>, err: Throwable): Any {
        pendingObject.reject(err)
        return err
    }

    /*
     * Functions exposed to manage, interact within a Call */
    fun getCallId(): String? {
        // Reads the HLGssVideoManager singleton directly; init assigns the same object to
        // gssVideoManager.
        return HLGssVideoManager.callId
    }

    fun cancelUserUnavailable(): Promise<Boolean, Throwable, Nothing> {
        // Resolves with whatever the galdr client's cancelUserUnavailable deferred yields.
        return wrapDeferred(hlGaldrClient.cancelUserUnavailable())
    }

    /**
     * Callback used after the workspace switch. It ignores the switch result and accepts whatever
     * entry info is active at that moment.
     */
    private fun acceptCurrentVideoRequest(data: Any?): Any {
        hlGaldrClient.clientState.acceptVideoRequest(AcceptVideoRequestEvent(hlGaldrClient.activeGaldrCallEntryInfo))
        return true
    }

    /**
     * Accepts immediately, with no workspace switch and no change to inCallService.
     */
    fun acceptCall() {
        hlGaldrClient.clientState.acceptVideoRequest(AcceptVideoRequestEvent(hlGaldrClient.activeGaldrCallEntryInfo))
    }

    // Switches to the in-call workspace first, then accepts the pending video request
    fun acceptCall(inCallServiceClass: Class<out InCallService>): Promise<Boolean, Throwable, Nothing> {
        // Stored before the switch starts so the service class is in place when the acceptance
        // triggers the call.
        inCallService = inCallServiceClass
        // The acceptance waits for this switch, so a failed switch never accepts the request.
        val deferred = hlGaldrClient.authenticationManager.switchToInCallWorkspace()
        // Added before wrapDeferred registers its own blocks. The returned promise settles with
        // the switch result, not with the acceptance.
        deferred.addCallback<Any?> { data -> acceptCurrentVideoRequest(data) }
        // The caller's promise reflects the workspace switch; acceptance itself returns nothing to
        // observe.
        return wrapDeferred(deferred)
    }

    /**
     * Sends the decline with its reason first, then tears down local call state.
     */
    fun declineCall(reason: NoAnswerReason) {
        // Uses the currently active entry info, so this targets whichever request is active at the
        // time of the call.
        hlGaldrClient.clientState.declineVideoRequest(DeclineVideoRequestEvent(hlGaldrClient.activeGaldrCallEntryInfo, reason))
        // Uses the default LOCAL_HUNGUP reason. The promise is dropped, so a failure such as
        // "Start a call first!" is not reported to the caller.
        stopCurrentCall()
    }

    /**
     * Cancels the outgoing request and then runs the same local teardown as declineCall.
     */
    fun cancelCall() {
        // The cancel event carries only the active entry info; no reason is sent.
        hlGaldrClient.clientState.cancelVideoRequest(CancelVideoRequestEvent(hlGaldrClient.activeGaldrCallEntryInfo))
        // Again LOCAL_HUNGUP, with the result ignored.
        stopCurrentCall()
    }

    /**
     * @param reason The type of stoppage we wish to register locally and send to the server
     */
    @JvmOverloads
    fun stopCurrentCall(reason: CallEndReason = CallEndReason.LOCAL_HUNGUP): Promise<*, *, *> {
        // The outcome depends on the pending object's state. While it is pending, it is rejected
        // with the reason's text and deferredObject is left set. Once it is settled,
        // leaveCurrentSession runs and clears it. For example, a first stop during setup rejects,
        // and a second stop leaves the session and allows a new startCall.
        deferredObject?.let {
            return if (it.isPending) {
                // jdeferred's reject returns the deferred itself, so the caller gets the rejected
                // promise of the call.
                it.reject(Exception(reason.toString()))
            } else {
                // Reached once the call's promise has been resolved or rejected; this actually
                // leaves the video session.
                leaveCurrentSession(reason)
            }
        } ?: run {
            // No registered call, so nothing is torn down.
            return failPromise("Start a call first!")
        }
    }

    /* NETWORK FACADE METHODS
       %%%%%%%%%%%%%%%%%%%%%%
     */
    override var hlConnectionStatus: HLConnectionStatus
        get() = super.hlConnectionStatus
        set(hlConnectionStatus) {
            // The base class stores the status first; the registration below then runs after every
            // status change.
            super.hlConnectionStatus = hlConnectionStatus
            // Only CONNECTED has a side effect; every other status is just stored.
            when (hlConnectionStatus) {
                // Registers with the server on each transition to CONNECTED. The promise is not
                // kept, so a failed registration is not reported through this setter.
                HLConnectionStatus.CONNECTED -> registerConnection()
                else -> {}
            }
        }

    /**
     * Also called from the hlConnectionStatus setter, so it runs on reconnects as well as on
     * direct calls.
     */
    fun registerConnection(): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred(hlGaldrClient.registerConnection())
    }

    /**
     * Opens a session with one contact, identified by user id, and resolves with the resulting
     * GaldrSession.
     */
    fun createSessionWithContact(userId: Int): Promise<GaldrSession, Throwable, Nothing> {
        return wrapDeferred(hlGaldrClient.createSessionWithContact(userId))
    }

    /**
     * Group variant of the method above; the contact ids array is passed through as it stands.
     */
    fun createSessionWithContacts(contactIds: Array<Int>): Promise<GaldrSession, Throwable, Nothing> {
        return wrapDeferred(hlGaldrClient.createSessionWithContacts(contactIds))
    }

    /**
     * Posts a chat message to the session identified by its token and resolves with the created
     * SessionMessage.
     */
    override fun sendSessionMessage(sessionToken: String, body: String): Promise<SessionMessage, Throwable, Nothing> {
        return wrapDeferred<SessionMessage>(hlGaldrClient.sendSessionMessage(sessionToken, body))
    }

    /**
     * replyTo names the message being answered and is passed through as it stands.
     */
    fun replyToSessionMessage(sessionToken: String?, chatText: String?, replyTo: String?): Promise<String, Throwable, Nothing> {
        return wrapDeferred<String>(hlGaldrClient.replyToSessionMessage(sessionToken, chatText, replyTo))
    }

    /**
     * Resolves with the galdr client's Boolean result for the deletion.
     */
    override fun deleteSessionChat(sessionId: String): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.deleteSessionChat(sessionId))
    }

    /**
     * The key is always read from hlsdkConfig, so it follows whatever config is set.
     */
    override var torvaTorApiKey: String?
        get() = config?.torvaTorApiKey
        set(torvaTorApiKey) {
            // The assigned value is discarded; only a warning is logged.
            Timber.w("Setting torvaTorApiKey while value is taken from hlsdkConfig")
        }

    /**
     * Logs in with phone and code. On success, the resolved user is built from the galdr client's
     * loginUser rather than from the value the call returns.
     */
    fun authenticate(phone: String?, code: String?): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        val pendingObject = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        // The success value is handed on but not used to build the user.
        hlGaldrClient.authenticationManager.authenticate(phone, code).addBlocks<Any>(
            { user -> resolveLoginAuthUser(pendingObject, user) },
            { throwable -> rejectAuthentication(pendingObject, throwable) }
        )
        return pendingObject.promise()
    }

    /**
     * Same flow as authenticate, but starting from OAuth tokens already obtained by the caller.
     */
    fun authenticateOauthToken(accessToken: String?, refreshToken: String?): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        val pendingObject = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        hlGaldrClient.authenticationManager.onSuccessfulOauthAuthentication(accessToken, refreshToken).addBlocks<Any>(
            { data -> resolveLoginAuthUser(pendingObject, data) },
            { throwable -> rejectAuthentication(pendingObject, throwable) }
        )
        return pendingObject.promise()
    }

    /**
     * Reads id, refresh token and enterprise membership from loginUser after authentication has
     * finished, with both trailing flags false.
     */
    private fun resolveLoginAuthUser(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, data: Any): Any {
        pendingObject.resolve(HLAuthenticatedUser(hlGaldrClient.loginUser.id.toString(), hlGaldrClient.loginUser.refreshToken, hlGaldrClient.loginUser.inEnterprise(), false, false))
        return data
    }

    /**
     * Passes the login failure through unchanged.
     */
    private fun rejectAuthentication(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, err: Throwable): Any {
        pendingObject.reject(err)
        return err
    }

    /**
     * A null token becomes an empty string before the call, so the manager always receives a
     * non-null value.
     */
    fun authenticateAnonymous(authToken: String?): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        val pendingObject = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        hlGaldrClient.authenticationManager.anonymousAuthenticate(authToken ?: "")
            .addBlocks<Boolean>(
                { data -> resolveBlankAuthUser(pendingObject, data) },
                { throwable -> rejectAnonymousAuth(pendingObject, throwable) }
            )
        return pendingObject.promise()
    }

    /**
     * Anonymous sessions resolve with a default HLAuthenticatedUser, since loginUser is not read
     * on this path.
     */
    private fun resolveBlankAuthUser(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, user: Boolean): Any {
        pendingObject.resolve(HLAuthenticatedUser())
        return user
    }

    /**
     * Passes the anonymous login failure through unchanged.
     */
    private fun rejectAnonymousAuth(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, err: Throwable): Any {
        pendingObject.reject(err)
        return err
    }

    /**
     * Logs in from an instant-user link and resolves with the login user's details.
     */
    fun authenticateInstantUser(link: String): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        val pendingObject = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        hlGaldrClient.authenticationManager.authenticateInstantUser(link).addBlocks<Boolean>(
            { data -> resolveAuthenticatedLoginUser(pendingObject, data) },
            { throwable -> rejectInstantUser(pendingObject, throwable) }
        )
        return pendingObject.promise()
    }

    /**
     * Same as resolveLoginAuthUser except that the last flag is true, which is the only difference
     * between instant and regular logins here.
     */
    private fun resolveAuthenticatedLoginUser(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, user: Boolean): Any {
        pendingObject.resolve(HLAuthenticatedUser(hlGaldrClient.loginUser.id.toString(), hlGaldrClient.loginUser.refreshToken, hlGaldrClient.loginUser.inEnterprise(), false, true))
        return user
    }

    /**
     * Passes the instant login failure through unchanged.
     */
    private fun rejectInstantUser(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, err: Throwable): Any {
        pendingObject.reject(err)
        return err
    }

    /**
     * Read synchronously from the authentication manager, with no network request.
     */
    fun authenticated(): Boolean {
        return hlGaldrClient.authenticationManager.isAuthenticated
    }

    /**
     * Returns the galdr Deferred directly, unlike most methods here, which wrap it in a jdeferred
     * Promise.
     */
    fun logout(): Deferred {
        return hlGaldrClient.logout()
    }

    /**
     * Fetches the account disclaimer and resolves with it unchanged.
     */
    fun disclaimerGet(): Promise<Disclaimer, Throwable, Nothing> {
        val pendingObject = DeferredObject<Disclaimer, Throwable, Nothing>()
        hlGaldrClient.disclaimerGet().addBlocks<Disclaimer>(
            { d -> resolveDisclaimerResult(pendingObject, d) },
            { throwable -> rejectDisclaimerGet(pendingObject, throwable) })
        return pendingObject.promise()
    }

    /**
     * Returns what jdeferred's resolve returns, the deferred itself; the block's result is not
     * read by this code.
     */
    private fun resolveDisclaimerResult(pendingObject: DeferredObject<Disclaimer, Throwable, Nothing>, disclaimer: Disclaimer): Any {
        return pendingObject.resolve(disclaimer)
    }

    /**
     * Shared by disclaimerGet; accepts any DeferredObject whose failure type is Throwable.
     */
    private fun rejectDisclaimerGet(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    /**
     * Asks the current user object; this makes no network call.
     */
    fun needsToAcceptDisclaimer(): Boolean {
        return hlGaldrClient.currentUser.needsToAcceptDisclaimer()
    }

    /**
     * Sends the accept or decline and resolves with the Boolean the galdr client returns.
     */
    fun acceptDisclaimer(hasAccepted: Boolean): Promise<Boolean, Throwable, Nothing> {
        val pendingObject = DeferredObject<Boolean, Throwable, Nothing>()
        hlGaldrClient.disclaimerAccept(hasAccepted)
            .addBlocks<Boolean>(
                { given ->
                    resolveFlag(
                        pendingObject,
                        given
                    )
                },
                { given -> rejectRequestError(pendingObject, given) })
        return pendingObject.promise()
    }

    /**
     * Passes the Boolean through unchanged.
     */
    private fun resolveFlag(pendingObject: DeferredObject<Boolean, Throwable, Nothing>, flag: Boolean): Any {
        return pendingObject.resolve(flag)
    }

    /**
     * Generic reject helper used by acceptDisclaimer, generateAppliancePin and getPasswordPolicy.
     */
    private fun rejectRequestError(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    //Meeting Room
    fun meetingRoomDisclaimerGet(url: String?): Promise<Disclaimer, Throwable, Nothing> {
        // Meeting-room variant of disclaimerGet, scoped to the room URL.
        val pendingObject = DeferredObject<Disclaimer, Throwable, Nothing>()
        hlGaldrClient.disclaimerGetForMeetingRoom(url).addBlocks<Disclaimer>(
            { given -> resolveDisclaimer(pendingObject, given) },
            { throwable -> rejectMeetingRoomDisclaimer(pendingObject, throwable) }
        )
        return pendingObject.promise()
    }

    /**
     * Same behavior as resolveDisclaimerResult.
     */
    private fun resolveDisclaimer(pendingObject: DeferredObject<Disclaimer, Throwable, Nothing>, disclaimer: Disclaimer): Any {
        return pendingObject.resolve(disclaimer)
    }

    /**
     * Passes the meeting-room failure through unchanged.
     */
    private fun rejectMeetingRoomDisclaimer(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    /**
     * Records the meeting-room disclaimer answer for the given URL and resolves with the returned
     * Boolean.
     */
    fun acceptMeetingRoomDisclaimer(url: String?, acceptance: Boolean): Promise<Boolean, Throwable, Nothing> {
        val pendingObject = DeferredObject<Boolean, Throwable, Nothing>()
        hlGaldrClient.disclaimerAcceptForMeetingRoom(url, acceptance).addBlocks<Boolean>(
            { given -> resolveBoolean(pendingObject, given) },
            { given -> rejectLoginUserFlag(pendingObject, given) }
        )
        return pendingObject.promise()
    }

    /**
     * The rating is passed as an unchecked Int; range checks, if any, happen in the galdr client.
     */
    fun setCallRating(callId: String?, rating: Int): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setCallRating(callId, rating))
    }

    /**
     * Adds a single comment to the call identified by callId.
     */
    fun addCallComment(callId: String?, comment: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.addCallComment(callId, comment))
    }

    /**
     * The file's metadata and its bytes are passed separately; fileSize is not compared with
     * fileData here.
     */
    fun addCallAttachment(callId: String?, data: String?, fileName: String?, fileType: String?, fileSize: Int, fileData: ByteArray?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.addCallAttachment(callId, data, fileName, fileType, fileSize, fileData))
    }

    /**
     * Resolves with the array of comments on the call.
     */
    fun getCallComments(callId: String?): Promise<Array<CallComment>, Throwable, Nothing> {
        return wrapDeferred<Array<CallComment>>(hlGaldrClient.getCallComments(callId))
    }

    fun generateAppliancePin(deviceInfo: String?): Promise<PinResponse, Throwable, Nothing> {
        // Requests a pairing PIN for this device and resolves with the server's PinResponse.
        val pendingObject = DeferredObject<PinResponse, Throwable, Nothing>()
        hlGaldrClient.authenticationManager.generateAppliancePin(deviceInfo)
            .addBlocks<PinResponse>(
                { pinResponse -> resolvePinResponse(pendingObject, pinResponse) },
                { throwable -> rejectRequestError(pendingObject, throwable) }
            )
        return pendingObject.promise()
    }

    fun pollApplianceRegistrationStatus(context: Context, pin: String?): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        // Debug log on each poll attempt.
        Timber.d("ANDR-2507 pollApplianceRegistration")
        // One promise per poll. Repeated polling means calling this method again; it does not loop
        // internally.
        val pendingObject = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        // The context is passed to the authentication manager together with the PIN.
        hlGaldrClient.authenticationManager.checkApplianceRegistration(context, pin)
            .addBlocks<Any>({ data -> resolveLoginUserDetails(pendingObject, data) }, { throwable -> rejectApplianceRegistration(pendingObject, throwable) })
        return pendingObject.promise()
    }

    /**
     * Same user construction as resolveLoginAuthUser, run after the appliance has been registered.
     */
    private fun resolveLoginUserDetails(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, data: Any): Any {
        pendingObject.resolve(HLAuthenticatedUser(hlGaldrClient.loginUser.id.toString(), hlGaldrClient.loginUser.refreshToken, hlGaldrClient.loginUser.inEnterprise(), false, false))
        return data
    }

    /**
     * Passes the registration failure through unchanged.
     */
    private fun rejectApplianceRegistration(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        pendingObject.reject(err)
        return err
    }

    /**
     * Resolves with the PIN response; the block returns it as well.
     */
    private fun resolvePinResponse(pendingObject: DeferredObject<PinResponse, Throwable, Nothing>, pinResponse: PinResponse): Any {
        pendingObject.resolve(pinResponse)
        return pinResponse
    }

    fun getPasswordPolicy(): Promise<PasswordPolicy, Throwable, Nothing> {
        // The policy is fetched from the galdr client's passwordPolicy property, so each call
        // issues a new lookup.
        val pendingObject = DeferredObject<PasswordPolicy, Throwable, Nothing>()
        // A failed lookup rejects this promise with the lookup's error.
        hlGaldrClient.passwordPolicy.addBlocks<PasswordPolicy>(
            { policy -> resolvePasswordPolicy(pendingObject, policy) },
            { throwable -> rejectRequestError(pendingObject, throwable) }
        )
        return pendingObject.promise()
    }

    /**
     * Passes the fetched policy through unchanged.
     */
    private fun resolvePasswordPolicy(pendingObject: DeferredObject<PasswordPolicy, Throwable, Nothing>, policy: PasswordPolicy): Any {
        pendingObject.resolve(policy)
        return policy
    }

    /**
     * Used by acceptMeetingRoomDisclaimer.
     */
    private fun resolveBoolean(pendingObject: DeferredObject<Boolean, Throwable, Nothing>, yes: Boolean): Any {
        return pendingObject.resolve(yes)
    }

    /**
     * Reject helper used by acceptMeetingRoomDisclaimer.
     */
    private fun rejectLoginUserFlag(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    /**
     * Exposes the galdr client's chat manager directly, with no wrapping.
     */
    val galdrChatManager: GaldrChatManager
        get() = hlGaldrClient.galdrChatManager

    /**
     * Restores a login from a stored refresh token and resolves with the login user's details.
     */
    fun authenticateWithRefreshToken(refreshToken: String?): Promise<HLAuthenticatedUser, Throwable, Nothing> {
        val pendingObject = DeferredObject<HLAuthenticatedUser, Throwable, Nothing>()
        hlGaldrClient.authenticationManager.authenticateWithRefreshToken(refreshToken).addBlocks<Boolean>(
            { given -> resolveLoginUserFlag(pendingObject, given) },
            { given -> rejectRefreshToken(pendingObject, given) })
        return pendingObject.promise()
    }

    /**
     * Builds the user from loginUser once the refresh login succeeds, with both flags false.
     */
    private fun resolveLoginUserFlag(pendingObject: DeferredObject<HLAuthenticatedUser, Throwable, Nothing>, given: Boolean): Any {
        pendingObject.resolve(HLAuthenticatedUser(hlGaldrClient.loginUser.id.toString(), hlGaldrClient.loginUser.refreshToken, hlGaldrClient.loginUser.inEnterprise(), false, false))
        return given
    }

    /**
     * Passes the refresh-login failure through unchanged.
     */
    private fun rejectRefreshToken(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        pendingObject.reject(err)
        return err
    }

    /**
     * The refresh result is ignored; the promise gets the galdr client's cached incoming map as it
     * stands after the update.
     */
    private fun resolveIncomingContactRequests(pendingObject: DeferredObject<Map<String, ContactRequest>, Throwable, Nothing>, data: Any): Any {
        pendingObject.resolve(hlGaldrClient.incomingContactRequests)
        return true
    }

    /**
     * Passes the failure through unchanged.
     */
    private fun rejectIncomingContactRequests(pendingObject: DeferredObject<out Map<String, ContactRequest>, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    /**
     * Unlike the incoming case, outgoing requests are read from currentUser rather than from the
     * galdr client itself.
     */
    private fun resolveOutgoingContactRequests(pendingObject: DeferredObject<Map<String, ContactRequest>, Throwable, Nothing>, given: Any): Any {
        pendingObject.resolve(hlGaldrClient.currentUser.outgoingContactRequests)
        return true
    }

    /**
     * Passes the failure through unchanged.
     */
    private fun rejectOutgoingContactRequests(pendingObject: DeferredObject<out Map<String, ContactRequest>, Throwable, out Any>, given: Throwable): Any {
        return pendingObject.reject(given)
    }

    /**
     * A property getter that starts a new update on every read, so each access yields a separate
     * promise and request.
     */
    val recentCalls: Promise<ArrayList<RecentCall>, Throwable, Nothing>
        get() {
            val pendingObject = DeferredObject<ArrayList<RecentCall>, Throwable, Nothing>()
            hlGaldrClient.updateRecentCalls()
                .addBlocks<Any>({ data -> resolveRecentCalls(pendingObject, data) }) { err -> rejectRecentCalls(pendingObject, err) }
            return pendingObject.promise()
        }

    /**
     * Resolves with the galdr client's recentCalls list after the update, not with the update's
     * own result.
     */
    private fun resolveRecentCalls(pendingObject: DeferredObject<ArrayList<RecentCall>, Throwable, Nothing>, data: Any): Any {
        pendingObject.resolve(hlGaldrClient.recentCalls)
        return data
    }

    /**
     * Passes the failure through unchanged.
     */
    private fun rejectRecentCalls(pendingObject: DeferredObject<out ArrayList<RecentCall>, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    /**
     * Resolves with LiveData, so callers observe it for later changes rather than reading a single
     * snapshot.
     */
    fun getRecentSessionChats(): Promise<LiveData<List<SessionChat>>, Throwable, Nothing> {
        return wrapDeferred<LiveData<List<SessionChat>>>(hlGaldrClient.recentSessionChats)
    }

    /**
     * Refreshes the user's enterprises, then resolves with the map keyed by enterprise id.
     */
    fun getEnterprises(): Promise<Map<Int, Enterprise>, Throwable, Nothing> {
        val pendingObject = DeferredObject<Map<Int, Enterprise>, Throwable, Nothing>()
        hlGaldrClient.updateUserEnterprises().addBlocks<Any>({ data -> resolveEnterprises(pendingObject, data) }) { throwable -> rejectEnterprises(pendingObject, throwable) }
        return pendingObject.promise()
    }

    /**
     * Reads currentUser.enterprises after the update has finished, so the map reflects the
     * refresh.
     */
    private fun resolveEnterprises(pendingObject: DeferredObject<Map<Int, Enterprise>, Throwable, Nothing>, value: Any): Any {
        pendingObject.resolve(hlGaldrClient.currentUser.enterprises)
        return true
    }

    /**
     * Passes the failure through unchanged.
     */
    private fun rejectEnterprises(pendingObject: DeferredObject<out Map<Int, Enterprise>, Throwable, out Any>, throwable: Throwable): Any {
        return pendingObject.reject(throwable)
    }

    /**
     * Calls the galdr client's switchWorkspace and resolves with the array it yields.
     */
    fun getWorkspaceAuthInfo(workspaceId: Int): Promise<Array<Any>, Throwable, Nothing> {
        return wrapDeferred<Array<Any>>(hlGaldrClient.switchWorkspace(workspaceId))
    }

    /**
     * LiveData from the authentication manager, so observers are told when the enterprise id
     * changes.
     */
    override fun getCurrentEnterpriseId(): LiveData<Int> = hlGaldrClient.authenticationManager.currentEnterpriseIdLiveData

    /**
     * Same as above, for the workspace id.
     */
    override fun getCurrentWorkspaceId(): LiveData<Int> = hlGaldrClient.authenticationManager.currentWorkspaceIdLiveData

    /**
     * Resolves with the list from the galdr client's userWorkspaces.
     */
    fun getWorkspaces(): Promise<List<Workspace>, Throwable, Nothing> {
        return wrapDeferred<List<Workspace>>(hlGaldrClient.userWorkspaces)
    }

    /**
     * Fire-and-forget: there is no promise, so delivery failures are not reported here.
     */
    fun sendUserLogEvent(logLevel: LogLevel?, logItem: String?) {
        hlGaldrClient.sendUserLogEvent(logLevel, logItem)
    }

    /**
     * Resolves with the HashMap the galdr client's userLanguages produces.
     */
    fun getUserLanguages(): Promise<HashMap<String, String>, Throwable, Nothing> {
        return wrapDeferred<HashMap<String, String>>(hlGaldrClient.userLanguages)
    }

    /**
     * Resolves with a GaldrSession rather than a Boolean.
     */
    fun sendContactInvite(userId: Int): Promise<GaldrSession, Throwable, Nothing> {
        return wrapDeferred<GaldrSession>(hlGaldrClient.sendContactInvite(userId))
    }

    /**
     * The query and userId are both passed through as they stand.
     */
    fun searchUsers(query: String?, userId: Int): Promise<ArrayList<User>, Throwable, Nothing> {
        return wrapDeferred<ArrayList<User>>(hlGaldrClient.searchUsers(query, userId))
    }

    /**
     * Plain Int read from the authentication manager, unlike the LiveData form above.
     */
    override fun getWorkspaceId(): Int = hlGaldrClient.authenticationManager.currentWorkspaceId

    /**
     * Read straight from the galdr client; it does not check deferredObject or the video manager.
     */
    val isInCall: Boolean
        get() = hlGaldrClient.isInCall

    /**
     * Delegates shutdown to the galdr client; no field of HLClient is reset here.
     */
    fun shutdown() {
        hlGaldrClient.shutdown()
    }

    /**
     * Invites a contact into an existing session and resolves with the returned Boolean.
     */
    fun sessionSendGroupInvite(sessionId: String?, contactId: Int, contactToken: Int): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.sessionSendGroupInvite(sessionId, contactId, contactToken))
    }

    /**
     * Sends platformInfo along with the session, user and contact ids.
     */
    fun sessionVideoInviteWitchContact(sessionId: String?, userId: String?, contactId: Int, platformInfo: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.sessionVideoInviteWitchContact(sessionId, userId, contactId, platformInfo))
    }

    /**
     * Computed by the galdr client on each read.
     */
    val isActiveSessionMyHelpSpace: Boolean
        get() = hlGaldrClient.isActiveSessionMyHelpSpace

    /**
     * Sets the user's on-call flag on the server and resolves with the Boolean result.
     */
    fun setUserOnCall(onCall: Boolean): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserOnCall(onCall))
    }

    /**
     * The explicit cast throws ClassCastException if id is not an Int at runtime.
     */
    override fun getCurrentUserId(): Int = hlGaldrClient.currentUser.id as Int

    /**
     * Returns the galdr client's name property.
     */
    override fun getCurrentUserName(): String = hlGaldrClient.name

    /**
     * Registers the push id under the given device name for the signed-in user.
     */
    fun setDevicePushId(deviceName: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setDevicePushId(deviceName))
    }

    /**
     * Removes the device name's push id for the signed-in user.
     */
    fun deleteDevicePushId(deviceName: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.deleteDevicePushId(deviceName))
    }

    /**
     * Targets another account by wrapping the given auth token in an HLUser instead of using the
     * signed-in user.
     */
    fun deleteDevicePushId(deviceName: String?, authToken: String): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.deleteDevicePushIdForUser(deviceName, HLUser(authToken)))
    }

    /**
     * Safe call: if hlCallDelegateImpl were null, the delegate would be silently dropped.
     */
    fun setHLClientDelegate(hlClientDelegate: HLClientDelegate) {
        hlCallDelegateImpl?.setHLClientDelegate(hlClientDelegate)
    }

    /**
     * Passing null detaches the app's delegate so callbacks stop reaching it.
     */
    fun clearHLClientDelegate() {
        hlCallDelegateImpl?.setHLClientDelegate(null)
    }

    /**
     * Builds a BriefContact from the base class's currentUser fields: id, name, username and
     * avatar.
     */
    override fun getCurrentUserAsContact(): BriefContact = currentUser.run { BriefContact(id, name, username, avatar) }

    fun getLinkDataCenter(url: String?): Promise<LinkDataCenter, Throwable, Nothing> {
        // Looks up the data center for a link and resolves with the LinkDataCenter.
        val pendingObject = DeferredObject<LinkDataCenter, Throwable, Nothing>()
        hlGaldrClient.getLinkDataCenter(url).addBlocks<LinkDataCenter>(
            { given -> resolveLinkDataCenter(pendingObject, given) },
            { err -> rejectLinkDataCenter(pendingObject, err) }
        )
        return pendingObject.promise()
    }

    /**
     * Passes the data center through unchanged.
     */
    private fun resolveLinkDataCenter(pendingObject: DeferredObject<LinkDataCenter, Throwable, Nothing>, center: LinkDataCenter): Any {
        return pendingObject.resolve(center)
    }

    /**
     * Passes the lookup failure through unchanged.
     */
    private fun rejectLinkDataCenter(pendingObject: DeferredObject<out Any, Throwable, out Any>, err: Throwable): Any {
        return pendingObject.reject(err)
    }

    /**
     * Synchronous read of the galdr client's branding value; it may be null.
     */
    fun getEnterpriseBigLogo(): String? {
        return hlGaldrClient.enterpriseBigLogo
    }

    /**
     * Nullable Int read from the galdr client.
     */
    fun getEnterpriseColor(): Int? {
        return hlGaldrClient.enterpriseColor
    }

    /**
     * Nullable URL read from the galdr client.
     */
    fun getEnterpriseDefaultAvatarUrl(): String? {
        return hlGaldrClient.enterpriseDefaultAvatarUrl
    }

    /**
     * Null becomes an empty string so callers always get a non-null name.
     */
    fun getEnterpriseName(): String {
        return hlGaldrClient.enterpriseName ?: ""
    }

    /**
     * Nullable, unlike getEnterpriseName.
     */
    fun getProductName(): String? {
        return hlGaldrClient.productName
    }

    /**
     * Each of these profile setters sends one field and resolves with the galdr client's Boolean.
     */
    fun setUserLocation(location: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserLocation(location))
    }

    /**
     * secondsToNextCall and reason are passed through as they stand.
     */
    fun setUserUnavailable(secondsToNextCall: Int, reason: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserUnavailable(secondsToNextCall, reason))
    }

    fun setUserName(name: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserName(name))
    }

    fun setUserLanguage(language: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserLanguage(language))
    }

    fun setUserTitle(title: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserTitle(title))
    }

    fun setUserPhone(phone: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserPhone(phone))
    }

    /**
     * The avatar goes as raw bytes; no encoding happens here.
     */
    fun setUserAvatar(avatar: ByteArray?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserAvatar(avatar))
    }

    /**
     * Both the old and new passwords are sent, and the promise reports the outcome.
     */
    fun setUserPassword(oldPassword: String, newPassword: String): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setUserPassword(oldPassword, newPassword))
    }

    /**
     * Refreshes the current user object in place by passing it to the galdr client.
     */
    fun updateUserInfo(): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.updateUserInfo(hlGaldrClient.currentUser))
    }

    /**
     * Reloads permissions and resolves with the Boolean result.
     */
    fun updateUserPermissions(): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.updateUserPermissions())
    }

    /**
     * Adds tags to those already on the call, while setCallTags below replaces them, going by the
     * galdr methods each calls.
     */
    fun addCallTags(callId: String?, tags: Array<String>?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.addCallTags(callId, tags))
    }

    /**
     * Passes the tags to the galdr client's setCallTags.
     */
    fun setCallTags(callId: String?, tags: Array<String>?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setCallTags(callId, tags))
    }

    /**
     * Resolves with the call's tag array.
     */
    fun getCallTags(callId: String?): Promise<Array<String>, Throwable, Nothing> {
        return wrapDeferred<Array<String>>(hlGaldrClient.getCallTags(callId))
    }

    /**
     * Resolves with the tag array from the galdr client's enterpriseCallTags.
     */
    fun getEnterpriseCallTags(): Promise<Array<String>, Throwable, Nothing> {
        return wrapDeferred<Array<String>>(hlGaldrClient.enterpriseCallTags)
    }

    /**
     * Generic escape hatch: the block's result is cast to T unchecked inside resolveWrapped.
     */
    fun <T> runBlock(block: BasicBlock<*>?): Promise<T, Throwable, Nothing> {
        return wrapDeferred<T>(hlGaldrClient.runBlock(block))
    }

    /**
     * The searches below share one signature. includeFavorite and includeEnterprise are Ints
     * passed as they stand, and each resolves with a PaginatedResult.
     */
    fun searchAllContacts(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.searchAllContacts(name, includeFavorite, includeEnterprise))
    }

    fun searchEnterpriseUsers(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.searchEnterpriseUsers(name, includeFavorite, includeEnterprise))
    }

    /**
     * Despite the search name, this calls updateUserContacts, like the next three methods.
     */
    fun searchUserContacts(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.updateUserContacts(name, includeFavorite, includeEnterprise))
    }

    fun searchEnterpriseContacts(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.updateEnterpriseContacts(name, includeFavorite, includeEnterprise))
    }

    fun searchFavoriteContacts(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.updateFavoriteContacts(name, includeFavorite, includeEnterprise))
    }

    /**
     * Same parameters, but the results are SessionMessage pages.
     */
    fun searchSessionMessages(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<SessionMessage>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<SessionMessage>>(hlGaldrClient.searchSessionMessages(name, includeFavorite, includeEnterprise))
    }

    fun searchOnCallGroupUsers(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.updateUserOnCallGroups(name, includeFavorite, includeEnterprise))
    }

    fun searchCallGroupFavorites(name: String?, includeFavorite: Int, includeEnterprise: Int): Promise<PaginatedResult<Callable<*>>, Throwable, Nothing> {
        return wrapDeferred<PaginatedResult<Callable<*>>>(hlGaldrClient.updateFavoriteOnCallGroups(name, includeFavorite, includeEnterprise))
    }

    /**
     * Refreshes incoming requests, then resolves with the cached map keyed by String.
     */
    fun getIncomingContactRequests(): Promise<Map<String, ContactRequest>, Throwable, Nothing> {
        val pendingObject = DeferredObject<Map<String, ContactRequest>, Throwable, Nothing>()
        hlGaldrClient.updateIncomingContactRequests()
            .addBlocks<Any>({ data -> resolveIncomingContactRequests(pendingObject, data) }) { err -> rejectIncomingContactRequests(pendingObject, err) }
        return pendingObject.promise()
    }

    /**
     * Outgoing variant; its result comes from currentUser.
     */
    fun getOutgoingContactRequests(): Promise<Map<String, ContactRequest>, Throwable, Nothing> {
        val pendingObject = DeferredObject<Map<String, ContactRequest>, Throwable, Nothing>()
        hlGaldrClient.updateOutgoingContactRequests()
            .addBlocks<Any>({ given -> resolveOutgoingContactRequests(pendingObject, given) }) { given -> rejectOutgoingContactRequests(pendingObject, given) }
        return pendingObject.promise()
    }

    /**
     * toTokenId is Serializable and passed as it stands with the chosen action.
     */
    fun updateContactRequest(toTokenId: Serializable?, action: ContactRequestAction?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.updateContactRequest(toTokenId, action))
    }

    /**
     * Both ids are Strings here, unlike the Int contact ids used elsewhere.
     */
    fun createContactRequest(contactId: String?, contactToken: String?): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.createContactRequest(contactId, contactToken))
    }

    /**
     * Resolves with a BriefContact for the id.
     */
    fun getContact(contactId: Int): Promise<BriefContact, Throwable, Nothing> {
        return wrapDeferred<BriefContact>(hlGaldrClient.getContact(contactId))
    }

    /**
     * Resolves with an Int from the galdr client.
     */
    fun deleteContact(contactId: Int?): Promise<Int, Throwable, Nothing> {
        return wrapDeferred<Int>(hlGaldrClient.deleteContact(contactId))
    }

    /**
     * Looks the session up by its token and resolves with the GaldrSession.
     */
    fun getSessionById(sessionToken: String?): Promise<GaldrSession, Throwable, Nothing> {
        return wrapDeferred<GaldrSession>(hlGaldrClient.getSessionById(sessionToken))
    }

    /**
     * Resolves with the created HLLink.
     */
    fun createLink(linkType: LinkType?, enterpriseId: String?): Promise<HLLink, Throwable, Nothing> {
        return wrapDeferred<HLLink>(hlGaldrClient.createLink(linkType, enterpriseId))
    }

    /**
     * Sets or clears the favorite flag on a contact.
     */
    fun favoriteContact(contactId: Serializable?, isFavorite: Boolean): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.favoriteContact(contactId, isFavorite))
    }

    /**
     * Group version of favoriteContact.
     */
    fun favoriteGroup(groupId: Serializable?, isFavorite: Boolean): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.favoriteGroup(groupId, isFavorite))
    }

    /**
     * Resolves with the galdr client's unreadSessionMessageCount.
     */
    fun getUnreadSessionMessageCount(): Promise<Int, Throwable, Nothing> {
        return wrapDeferred<Int>(hlGaldrClient.unreadSessionMessageCount)
    }

    /**
     * Marks one message, found by its reference, read or unread.
     */
    fun setSessionMessageFlag(sessionToken: String?, messageRef: String?, read: Boolean): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setSessionMessageFlag(sessionToken, messageRef, read))
    }

    /**
     * Sends a one-time-use link invite with the given personal details and link type.
     */
    fun sendLink(enterpriseId: String?, firstName: String?, lastName: String?, email: String?, avatarUrl: String?, linkType: String?): Promise<OneTimeUseLinkInviteResult, Throwable, Nothing> {
        return wrapDeferred<OneTimeUseLinkInviteResult>(
            hlGaldrClient.sendLink(
                enterpriseId, firstName, lastName, email, avatarUrl,
                linkType
            )
        )
    }

    /**
     * Invites a third party by email and phone into a room, resolving with the same result type as
     * sendLink.
     */
    fun sendThirdPartyInvite(enterpriseId: String?, roomId: String?, recipientEmail: String, recipientPhoneNumber: String, linkType: String?): Promise<OneTimeUseLinkInviteResult, Throwable, Nothing> {
        return wrapDeferred<OneTimeUseLinkInviteResult>(
            hlGaldrClient.sendThirdPartyInvite(
                enterpriseId, roomId, recipientEmail,
                recipientPhoneNumber, linkType
            )
        )
    }

    /**
     * Resolves with the survey as a String for the given sinkId.
     */
    fun getCallSurvey(sinkId: String?): Promise<String, Throwable, Nothing> {
        return wrapDeferred<String>(hlGaldrClient.getCallSurvey(sinkId))
    }

    /**
     * The paginated list methods below pass page and updatedFrom through, and each resolves with
     * the raw response map.
     */
    override fun getWorkboxListPaginated(page: Int, updatedFrom: Any?): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxListPaginated(page, updatedFrom))
    }

    override fun getAreasListPaginated(page: Int, updatedFrom: Any?): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getAreasListPaginated(page, updatedFrom))
    }

    override fun getAssetsListPaginated(page: Int, updatedFrom: Any?): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getAssetsListPaginated(page, updatedFrom))
    }

    /**
     * Paginated messages for the workbox identified by its token.
     */
    override fun getWorkboxMessagesPaginated(workboxToken: String, page: Int, updatedFrom: Any?): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxMessagesPaginated(workboxToken, page, updatedFrom))
    }

    /**
     * Resolves with the receipt status array for one message.
     */
    override fun getWorkboxMessageReceiptStatus(workboxToken: String, messageId: Int): Promise<Array<Any>, Throwable, Nothing> {
        return wrapDeferred<Array<Any>>(hlGaldrClient.getWorkboxMessageReceiptStatus(workboxToken, messageId))
    }

    /**
     * Reads up to limit messages from startId, with direction given as a String.
     */
    override fun getWorkboxMessageHistoryByDirection(workboxToken: String, startId: Int, direction: String, limit: Int): Promise<Array<Any>, Throwable, Nothing> {
        return wrapDeferred<Array<Any>>(hlGaldrClient.getWorkboxMessageHistoryByDirection(workboxToken, startId, direction, limit))
    }

    /**
     * Messages updated since the given Date, capped at limit.
     */
    override fun getWorkboxMessageUpdateSince(workboxToken: String, timestamp: Date, limit: Int): Promise<Array<Any>, Throwable, Nothing> {
        return wrapDeferred<Array<Any>>(hlGaldrClient.getWorkboxMessageUpdateSince(workboxToken, timestamp, limit))
    }

    override fun getWorkboxMessageById(workboxToken: String, messageId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxMessageById(workboxToken, messageId))
    }

    /**
     * Resolves with the server's response map for the deleted message.
     */
    override fun deleteWorkboxMessage(workboxToken: String, messageId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.deleteWorkboxMessage(workboxToken, messageId))
    }

    /**
     * All eight fields go to the galdr client in the same order, including the caller-supplied
     * uuid and edited flag.
     */
    override fun sendWorkboxMessage(workboxToken: String, senderName: String, metadata: String, type: String, sentTime: Date, messageType: Int, uuid: String, edited: Boolean): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(
            hlGaldrClient.sendWorkboxMessage(
                workboxToken,
                senderName,
                metadata,
                type,
                sentTime,
                messageType,
                uuid,
                edited
            )
        )
    }

    /**
     * Removes the area by id and resolves with the response map.
     */
    override fun deleteArea(areaId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.deleteArea(areaId))
    }

    /**
     * An asset is addressed by its own id together with its area's id.
     */
    override fun deleteAsset(assetId: Int, areaId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.deleteAsset(assetId, areaId))
    }

    /**
     * Records lastReadId as the last read message in the workbox.
     */
    override fun setWorkboxLastReadMessage(workboxToken: String, lastReadId: Int): Promise<Boolean, Throwable, Nothing> {
        return wrapDeferred<Boolean>(hlGaldrClient.setWorkboxLastReadMessage(workboxToken, lastReadId))
    }

    /**
     * Replaces the message's metadata with the given String.
     */
    override fun editWorkboxMessage(workboxToken: String, messageId: Int, metadata: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.editWorkboxMessage(workboxToken, messageId, metadata))
    }

    /**
     * Resolves the workbox referenced by an invite link.
     */
    override fun getWorkboxFromInviteLink(link: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxFromInviteLink(link))
    }

    /**
     * The next three fetch a workbox by token, by numeric id or by call id, and all resolve with
     * maps.
     */
    override fun getWorkboxByToken(workboxToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxByToken(workboxToken))
    }

    override fun getWorkboxById(workboxId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxById(workboxId))
    }

    override fun getWorkboxByCallId(callId: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxByCallId(callId))
    }

    /**
     * Receipt status for the whole workbox rather than for one message.
     */
    override fun getWorkboxReceiptStatus(workboxToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxReceiptStatus(workboxToken))
    }

    /**
     * action is passed as a String as it stands.
     */
    override fun resendWorkboxGuestInvite(workboxToken: String, guestToken: String, action: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.resendWorkboxGuestInvite(workboxToken, guestToken, action))
    }

    /**
     * The invite details travel in a WorkboxGuestInviteInfo.
     */
    override fun inviteWorkboxGuest(workboxToken: String, guestInfo: WorkboxGuestInviteInfo): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.inviteWorkboxGuest(workboxToken, guestInfo))
    }

    /**
     * Sends the list of field maps to the galdr client's updateWorkboxCustomFields.
     */
    override fun updateCustomFields(workboxToken: String, fields: List<Map<String, Any>>): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.updateWorkboxCustomFields(workboxToken, fields))
    }

    /**
     * Starts a session for the workbox and resolves with the GaldrSession.
     */
    override fun workboxCreateSession(workboxToken: String): Promise<GaldrSession, Throwable, Nothing> {
        return wrapDeferred<GaldrSession>(hlGaldrClient.workboxCreateSession(workboxToken))
    }

    /**
     * The latest messageCount messages of the workbox.
     */
    override fun getWorkboxMessageRecentHistory(workboxToken: String, messageCount: Int): Promise<Array<Any>, Throwable, Nothing> {
        return wrapDeferred<Array<Any>>(hlGaldrClient.getWorkboxMessageRecentHistory(workboxToken, messageCount))
    }

    /**
     * Looks up workbox info by user token.
     */
    override fun getWorkboxesInfo(userToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxesInfo(userToken))
    }

    /**
     * Resolves with the workbox's active call as a map.
     */
    override fun getWorkboxActiveCall(workboxToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.getWorkboxActiveCall(workboxToken))
    }

    /**
     * Removes a guest from the workbox by guest token.
     */
    override fun removeWorkboxGuest(workboxToken: String, guestToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.removeWorkboxGuest(workboxToken, guestToken))
    }

    /**
     * Synchronous and nullable, read straight from the galdr client; no promise is involved.
     */
    override fun getAwsCredentials(): AwsCredentials? {
        return hlGaldrClient.awsCredentials
    }

    /**
     * Participants are identified by Int id, unlike guests, which use tokens.
     */
    override fun removeWorkboxParticipant(workboxToken: String, participantId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.removeWorkboxParticipant(workboxToken, participantId))
    }

    /**
     * Adds a participant by Int id.
     */
    override fun addWorkboxParticipant(workboxToken: String, participantId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.addWorkboxParticipant(workboxToken, participantId))
    }

    /**
     * The area and asset requests go through as request objects and resolve with maps.
     */
    override fun createArea(request: CreateAreaRequest): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.createArea(request))
    }

    override fun updateArea(request: UpdateAreaRequest): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.updateArea(request))
    }

    override fun createAsset(request: CreateAssetRequest): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.createAsset(request))
    }

    override fun updateAsset(request: UpdateAssetRequest): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.updateAsset(request))
    }

    /**
     * Moves the asset into the area with areaId.
     */
    override fun transferAsset(assetId: Int, areaId: Int): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.transferAsset(assetId, areaId))
    }

    /**
     * toTypedArray converts the primitive IntArray into the boxed Array<Int> that the galdr client
     * takes.
     */
    override fun createWorkbox(participants: IntArray, title: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.createWorkbox(participants.toTypedArray(), title))
    }

    /**
     * Closes the workbox; reopenWorkbox below does the reverse for the same token.
     */
    override fun closeWorkbox(workboxToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.closeWorkbox(workboxToken))
    }

    override fun reopenWorkbox(workboxToken: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.reopenWorkbox(workboxToken))
    }

    /**
     * Sets the workbox's title to the given String.
     */
    override fun setWorkboxTitle(workboxToken: String, title: String): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred<Map<String, Any>>(hlGaldrClient.setWorkboxTitle(workboxToken, title))
    }

    /**
     * The stream is passed on as it is, and the promise resolves with a String.
     */
    override fun uploadSessionResource(sessionToken: String, mimeType: String, inputStream: InputStream): Promise<String, Throwable, Nothing> {
        return wrapDeferred<String>(hlGaldrClient.uploadSessionResource(sessionToken, mimeType, inputStream))
    }

    /**
     * Forwards to getSessionResource and resolves with a ResourceInfo.
     */
    override fun getResourceForChat(sessionToken: String, resourceId: String): Promise<ResourceInfo, Throwable, Nothing> {
        return wrapDeferred<ResourceInfo>(hlGaldrClient.getSessionResource(sessionToken, resourceId))
    }

    /**
     * The type argument is inferred from the return type.
     */
    override fun addProcedureToWorkbox(request: AddProcedureToWorkboxRequest): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred(hlGaldrClient.addProcedureToWorkbox(request))
    }

    /**
     * Forwards the procedure state update and resolves with the response map.
     */
    override fun updateProcedureState(request: UpdateProcedureStateRequest): Promise<Map<String, Any>, Throwable, Nothing> {
        return wrapDeferred(hlGaldrClient.updateProcedureState(request))
    }

    /**
     * Same effect as assigning hlsdkConfig.
     */
    fun setConfig(config: HLSDKConfig) {
        this.config = config
    }

    // Bridges a galdr Deferred into a jdeferred Promise
    fun <T> wrapDeferred(deferred: Deferred): Promise<T, Throwable, Nothing> {
        // A new DeferredObject per call. Success resolves it with the galdr value cast to T, and
        // failure rejects it with the Throwable.
        val pendingObject = DeferredObject<T, Throwable, Nothing>()
        // Any? is used for the success value so a null result can also reach resolveWrapped.
        deferred.addBlocks<Any?>(
            { given -> resolveWrapped(pendingObject, given) },
            { err -> rejectWrapped(pendingObject, err) }
        )
        return pendingObject.promise()
    }

    /**
     * Suppresses the warning for the generic cast below.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> resolveWrapped(pendingObject: DeferredObject<T, Throwable, Nothing>, given: Any?): Any {
        // Because of type erasure, this cast is not checked here. A value of the wrong type only
        // fails with ClassCastException where the caller uses it as T.
        return pendingObject.resolve(given as T)
    }

    /**
     * Star projections let one helper reject promises of any result type.
     */
    private fun rejectWrapped(pendingObject: DeferredObject<*, Throwable, *>, err: Throwable): Any {
        return pendingObject.reject(err)
    }
}
