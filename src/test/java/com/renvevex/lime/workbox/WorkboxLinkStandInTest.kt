package com.renvevex.lime.workbox

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evernote.android.job.JobManager
import com.renvevex.lime.StandInUser
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity
import com.renvevex.lime.hlsdk.client.HLClient
import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity
import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.persistence.DataBaseManager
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
 * for the knowledge module's login, on the start's stand-ins at the code's own hosts. A knowledge
 * link to a procedure opens its screen, where it is started (jobs 48 and 53).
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

    /** Jobs 53/48: a procedure opened from its knowledge link is started from its screen, and runs with its step. */
    @Test
    fun aProcedureOpenedFromItsKnowledgeLinkStartsWithItsSteps() {
        // the workbox's queued work and the knowledge jobs run in this test's app
        WorkManagerImpl.setDelegate(null)
        WorkManager.getInstance(context)
        shadowOf(context as Application).grantPermissions(Manifest.permission.WAKE_LOCK)
        JobManager.create(context)
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val procedure = KnowledgeProcedure().apply { id = 30; type = "PROCEDURE"; name = "Pump check" }
        val step = KnowledgeProcedureStep().apply { id = 31; type = "PROCEDURE_STEP"; parentId = 30; name = "Open valve" }
        val knowledge = DataBaseManager.getInstance().knowledgeEntitiesDbManager
        knowledge.insertKnowledgeBaseEntitiesSync(listOf(procedure, step))
        knowledge.insertKnowledgeEntitiesSync(listOf(procedure, step))

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/knowledge/${HLClient.hlGaldrClient.enterpriseId}/30"))
            .setClass(context, WorkboxAndKnowledgeLinkActivity::class.java)
        val screen = Robolectric.buildActivity(WorkboxAndKnowledgeLinkActivity::class.java, link).setup().get()
        StandInUser.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // the procedure's screen, over the main screen
        val shown = listOf(shadowOf(screen).nextStartedActivity, shadowOf(screen).nextStartedActivity)
            .single { it.component?.className == DetailsActivity::class.java.name }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, shown).setup()
        val start = details.get().findViewById<View>(R.id.fab_start_procedure)
        StandInUser.waitUntil { start.isEnabled }

        start.performClick()

        StandInUser.waitUntil { shadowOf(details.get()).peekNextStartedActivity() != null }
        val workbox = shadowOf(details.get()).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, workbox.component?.className)
        val task = DataBaseManager.getInstance().getTicketTaskByUuidSync(workbox.getStringExtra("start_procedure_uuid"))
        assertEquals(30, task.procedureId)
        assertEquals(1, task.totalStepsCount)
        details.pause().stop().destroy()
        JobManager.instance().cancelAll()
    }
}
