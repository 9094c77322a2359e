package com.renvevex.lime.services

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.renvevex.libballyhooj.client.GaldrClient
import com.renvevex.libballyhooj.client.GaldrClientDelegate
import com.renvevex.libballyhooj.comm.ConnectionConfiguration
import com.renvevex.lime.LimeApp
import com.renvevex.lime.StandInUser
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.lang.reflect.Proxy
import java.util.Date

/**
 * Live workbox updates: a message Bob sends into Carol's workbox reaches her app as the Galdr
 * stand-in's event, is stored, and is announced by a notification that opens the workbox.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WorkboxEventsStandInTest {

    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** Bob's own client, hearing nothing */
    private fun bob(): Pair<GaldrClient, String> {
        val bob = GaldrClient(ConnectionConfiguration("127.0.0.1", standIn.server.port, true, "1", "1", "key"))
        bob.setDelegate(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GaldrClientDelegate::class.java)) { _, m, _ ->
            if (m.returnType == Boolean::class.javaPrimitiveType) false else null
        } as GaldrClientDelegate)
        val token = (StandInUser.settle(bob.userAuthenticate("bob@example.com", "battery-staple", "d")) as Array<*>)[0] as String
        StandInUser.settle(bob.connRegister(token, null))
        return bob to token
    }

    /** Bob's message is stored in Carol's app and its notification opens the workbox */
    @Test
    fun aMessageFromBobIsStoredAndItsNotificationOpensTheWorkbox() {
        // the provider the manifest names for Picasso, which this sandbox leaves uncreated
        Robolectric.setupContentProvider(PicassoProvider::class.java, "net.torvator.bpcastrol.com.squareup.picasso")
        // work an earlier test's app queued stays queued (this host reports no network), and the
        // app waits for a workbox's refresh before it stores an event's message
        WorkManager.getInstance(context).cancelAllWork()
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val box = call { LimeApp.appComponent.workboxRepository.createWorkbox("Pump 4 leaks", intArrayOf(102)) }
        WorkboxTokenStore.storeToken(box.id, box.token!!)
        val (bob, bobsToken) = bob()
        val bobsBox = StandInUser.settle(bob.getWorkboxById(bobsToken, box.id)) as Map<*, *>
        val text = TextWorkboxChatMessage("Valve replaced", -1, box.id, null, "Bob Example",
            BaseWorkboxChatMessage.Status.Unsent, Date(), Date(), false, false, 2, BaseWorkboxChatMessage.generateUuid(), null)

        StandInUser.settle(bob.sendWorkboxMessage(bobsBox["token"] as String, "Bob Example", text.metadata, "Text", Date(), 2, text.uuid, false))

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        StandInUser.waitUntil { notifications.getNotification(box.id) != null }
        val stored = call { LimeApp.appComponent.workboxChatRepository.getWorkboxMessageByUuid(text.uuid) }
        assertEquals("Valve replaced", stored?.content)
        val opens = shadowOf(notifications.getNotification(box.id).contentIntent).savedIntent
        assertEquals(WorkboxAndKnowledgeLinkActivity::class.java.name, opens.component?.className)
        assertEquals(box.id, opens.getIntExtra(WorkboxAndKnowledgeLinkActivity.ARG_WORKBOX_ID, 0))
        bob.stop()
    }
}
