package com.renvevex.lime.workbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.StandInUser
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity
import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.talsatra.common.communication.managers.RequestManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * Carol, a signed-in member, opens the guest invitation Dave sent her for his workbox: the link
 * signs her in as its guest, and the workbox opens with her in it (job 48). The link screen waits
 * for the knowledge module's login, on the start's stand-ins at the code's own hosts.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WorkboxLinkStandInTest {

    @get:Rule
    val standIn = StandInUser(true)

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun knowledgeServer() {
        RequestManager.resetInstance()
    }

    @After
    fun stop() {
        TalsatraModuleManager.onLogout()
    }

    @Test
    fun anInviteLinkOpensItsWorkbox() {
        val dave = (standIn.server.handle("user_authenticate", arrayOf("dave@example.com", "queue-keeper-4", "d")) as Array<*>)[0]
        val box = standIn.server.handle("workbox_new", arrayOf(dave, arrayOf<Any>(), "Pump 4 leaks")) as Map<*, *>
        standIn.server.handle("workbox_send_invite", arrayOf(box["token"], "Carol Example", "carol@example.com", null))
        standIn.signIn("carol@example.com", "pin-keeper-3")

        val link = Intent(Intent.ACTION_VIEW, Uri.parse(standIn.server.inviteLinkOf("Carol Example")))
            .setClass(context, WorkboxAndKnowledgeLinkActivity::class.java)
        val screen = Robolectric.buildActivity(WorkboxAndKnowledgeLinkActivity::class.java, link).setup().get()

        StandInUser.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, opened.component?.className)
        assertEquals(box["id"], opened.getIntExtra("workbox_id", -1))
        // and she is one of its participants now
        val participants = (standIn.server.handle("workbox_get_by_id", arrayOf(dave, box["id"])) as Map<*, *>)["participants"] as Array<*>
        assertTrue(participants.any { (it as Map<*, *>)["name"] == "Carol Example" })
    }
}
