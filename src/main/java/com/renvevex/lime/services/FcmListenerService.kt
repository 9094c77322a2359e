package com.renvevex.lime.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvevex.lime.LimeApp
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.HLFullClientConnection
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.workbox.WorkboxRepository
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Push: a push only wakes the app. It connects the Galdr client and signs the stored user in, so
 * the calls, messages and workbox events waiting on the server arrive the usual way (LimeApp rings
 * for calls, WorkboxEventsProcessor notifies of messages). A new push token is stored and
 * registered with the server.
 */
class FcmListenerService : FirebaseMessagingService() {

    @Inject lateinit var appNameRepository: AppNameRepository
    @Inject lateinit var workboxRepository: WorkboxRepository

    override fun onCreate() {
        super.onCreate()
        LimeApp.appComponent.limeServiceComponent().create().inject(this)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onNewToken(token: String) {
        Timber.d("new push token")
        SharedPrefsUtil.saveSharedSetting(this, SharedPrefsUtil.PROPERTY_REG_ID, token)
        if (HLClient.authenticated())
            HLClient.setDevicePushId(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.d("push received from %s", message.from)
        if (HLClient.connected()) {
            signInIfNeeded()
        } else {
            HLAuthenticationHelper.startHLFullClient()
        }
    }

    @Subscribe
    fun onHLConnectionEventChanged(connection: HLFullClientConnection) {
        if (connection.status == HLConnectionStatus.CONNECTED)
            signInIfNeeded()
    }

    private fun signInIfNeeded() {
        if (HLAuthenticationHelper.needAuthenticate() && HLAuthenticationHelper.hasSavedCredentials()) {
            HLAuthenticationHelper.authenticate(false)
                .fail { Timber.e(it, "push: sign-in failed") }
        }
    }
}
