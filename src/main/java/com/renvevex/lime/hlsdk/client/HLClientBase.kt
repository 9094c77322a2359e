/*
 * Base class for HL SDK clients that holds per-call state (an info map, a pending deferred and a
 * weakly held context) alongside a Galdr client and a connection status that announces its changes
 * over EventBus. Call init(context) first: it creates the MiniCallViewHolder that the minimize,
 * return and end methods delegate to, and until then those methods fall back to no-ops or
 * defaults. Knowledge selections go to HLGssVideoManager only while it reports a call in progress.
 * Subclasses supply the startCall overloads.
 */
package com.renvevex.lime.hlsdk.client

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.renvevex.lime.hlsdk.HLTheme
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.core.android_util.miniview.CallViewHolder
import com.renvevex.lime.hlsdk.core.android_util.miniview.OngoingCallInfo
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.events.KnowledgeType
import com.renvevex.lime.hlsdk.misc.AppForegroundObserver
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.miniview.MiniCallViewHolder
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.renvevex.lime.hlsdk.models.UserInterface
import com.renvevex.lime.hlsdk.models.galdr.HLGaldrClient
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.services.DefaultInCallService
import com.renvevex.lime.hlsdk.services.InCallService
import java.lang.ref.WeakReference
import java.util.Hashtable
import org.greenrobot.eventbus.EventBus
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject
import timber.log.Timber

abstract class HLClientBase : CallViewHolder {

    /**
     * Hashtable rejects null keys and values with a NullPointerException, so every entry must be
     * non-null; donePromise resolves with this same map instance.
     */
    var callInfo: MutableMap<String, Any> = Hashtable()
    var deferredObject: DeferredObject<Map<String, Any>, Throwable, Nothing>? = null
    /**
     * Held weakly so the context can be collected; getContext then returns null.
     */
    var callContext: WeakReference<Context>? = null

    var hlCallDelegateImpl: HLCallDelegateImpl? = null
    var hlCall: HLCall? = null
    /**
     * Service class used by default, replaceable per client.
     */
    var inCallService: Class<out InCallService> = DefaultInCallService::class.java

    var gssVideoManager: HLGssVideoManager? = null
    val hlGaldrClient = HLGaldrClient()

    open var torvaTorApiKey: String? = null

    /** Intents kept for the task stack  */
    var taskStackIntents = ArrayList<Intent>()

    /**
     * The setter posts HLFullClientConnection only on a real change, so setting CONNECTING while
     * already CONNECTING posts nothing. The field is written after post returns, so a subscriber
     * delivered on the posting thread still reads the old value.
     */
    open var hlConnectionStatus = HLConnectionStatus.CONNECTING
    set(value) {

        if (value != field) {
            EventBus.getDefault().post(HLFullClientConnection(value))
        }

        field = value
    }

    /**
     * DaggerHolder is initialised before the other steps. Each call replaces miniViewHolder with a
     * new holder built from the given context.
     */
    fun init(context: Context) {
        DaggerHolder.init(context)
        // Startup NetworkAndInternetStateManager
        NetworkAndInternetStateManager.startup(context)
        // Add observer for app foreground state
        ProcessLifecycleOwner.get().lifecycle
                .addObserver(AppForegroundObserver)
        // Holder for the ongoing call and its minimized state
        miniViewHolder = MiniCallViewHolder(context)
    }

    fun setTheme(theme: HLTheme?) = ThemeManager.getInstance().setHLTheme(theme)

    fun onKnowledgeSelected(uri: Uri, knowledgeType: KnowledgeType) {
        Timber.d("onKnowledgeSelected with Uri %s and type %s", uri, knowledgeType)
        // When no call is active the selection is logged and dropped.
        if (HLGssVideoManager.isInCall())
            HLGssVideoManager.onKnowledgeSelected(uri, knowledgeType)
    }

    fun onQuickKnowledgeOverlaySelected(uri: Uri) {
        Timber.d("onQuickKnowledgeOverlaySelected with Uri %s", uri)
        // As with onKnowledgeSelected, it is ignored outside a call.
        if (HLGssVideoManager.isInCall())
            HLGssVideoManager.onQuickKnowledgeOverlaySelected(uri)
    }

    /** Returns a promise resolved immediately with the call info  */
    fun donePromise(): Promise<*, *, *> =
        DeferredObject<Map<String, Any>, Throwable, Void>().resolve(callInfo).promise()

    /** Returns a promise rejected immediately with the given message  */
    fun failPromise(message: String?): Promise<*, *, *> =
        DeferredObject<Map<String, Any>, Throwable, Void>().reject(Exception(message)).promise()

    /**
     * Comes from HLGssVideoManager rather than hlCall, and may be null.
     */
    fun getHLCallId(): String? = HLGssVideoManager.getCallId()

    /**
     * Read from hlGaldrClient on every access, so it follows that client's current user.
     */
    val currentUser: UserInterface
        get() = hlGaldrClient.currentUser

    fun stopGaldrClient() {
        hlGaldrClient.shutdown()
    }

    /** Returns the call context if it is still alive  */
    fun getContext(): Context? = callContext?.get()

    /**
     * Before init this returns a fresh LiveData holding null on each call, so observers of it
     * never receive updates.
     */
    override fun getMinimizedCall(): LiveData<OngoingCallInfo?> =
        miniViewHolder?.ongoingCallLiveData ?: MutableLiveData(null)

    override fun returnToActiveCall() { miniViewHolder?.returnToActiveCall() }

    override fun endActiveCall(context: FragmentActivity) { miniViewHolder?.endActiveCall(context) }

    /**
     * Reports false while init has not run.
     */
    override fun isCallMinimized(): Boolean = miniViewHolder?.isCallMinimized() ?: false

    /** Handles minimizing, returning to and ending the active call  */
    internal var miniViewHolder: MiniCallViewHolder? = null

    /**
     * The overloads add an optional service class and data center; any defaults for omitted
     * arguments are set by subclasses.
     */
    abstract fun startCall(call: HLCall, context: Context): Promise<*, *, *>
    abstract fun startCall(call: HLCall, context: Context, serviceClass: Class<out InCallService>?): Promise<*, *, *>
    abstract fun startCall(call: HLCall, context: Context, serviceClass: Class<out InCallService>?,
                           dataCenter: Environment.DataCenter?): Promise<*, *, *>

    companion object {
        const val HL_CALL_INFO_ID = "HLCallInfoCallID"
    }
}
