package com.renvevex.lime.workbox

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.evernote.android.job.JobManager
import com.renvevex.lime.StandInUser
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity
import com.renvevex.lime.hlsdk.client.HLClient
import com.talsatra.baseclient.R
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragmentTest
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeFolderFragment
import com.talsatra.baseclient.observemedia.ObserveMediaActivity
import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolderEntitiesCount
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.persistence.DataBaseManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/**
 * Carol, a signed-in member, opens the guest invitation Dave sent her for his workbox: the link
 * signs her in as its guest, and the workbox opens with her in it. The link screen waits
 * for the knowledge module's login, on the start's stand-ins at the code's own hosts. A knowledge
 * link to a procedure opens its screen, where it is started.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WorkboxLinkStandInTest {

    @get:Rule
    val standIn = StandInUser(true)

    /**
     * The test application's context. Tests cast it to Application to grant permissions, and pass
     * it to the job and work managers.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun knowledgeServer() {
        // Resets the request manager's shared instance before each test.
        RequestManager.resetInstance()
    }

    @After
    fun stop() {
        // Calls the module manager's logout after every test, including tests that fail midway.
        TalsatraModuleManager.onLogout()
    }

    @Test
    fun anInviteLinkOpensItsWorkbox() {
        val dave = (standIn.server.handle("user_authenticate", arrayOf("dave@example.com", "queue-keeper-4", "d")) as Array<*>)[0]
        // workbox_new returns a map. Its "token" addresses the invite, and its "id" is the value
        // the opened screen must carry.
        val box = standIn.server.handle("workbox_new", arrayOf(dave, arrayOf<Any>(), "Pump 4 leaks")) as Map<*, *>
        standIn.server.handle("workbox_send_invite", arrayOf(box["token"], "Carol Example", "carol@example.com", null))
        // The invitee signs in before the link is tapped. The link is then looked up on the server
        // by the name the invite was sent to.
        standIn.signIn("carol@example.com", "pin-keeper-3")

        val screen = StandInUser.tap(standIn.server.inviteLinkOf("Carol Example")).setup().get()

        // Polls until the link screen has started an activity, then pops that intent.
        StandInUser.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, opened.component?.className)
        // The -1 default makes a missing workbox_id extra fail the comparison.
        assertEquals(box["id"], opened.getIntExtra("workbox_id", -1))
        // and she is one of its participants now
        val participants = (standIn.server.handle("workbox_get_by_id", arrayOf(dave, box["id"])) as Map<*, *>)["participants"] as Array<*>
        assertTrue(participants.any { (it as Map<*, *>)["name"] == "Carol Example" })
    }

    /** A folder opened from its knowledge link opens its sub folder there, with the sub folder's items. */
    @Test
    fun aFolderOpenedFromItsKnowledgeLinkOpensItsSubFolder() {
        // The wake-lock permission is granted before the job manager is created, as in each test
        // that creates one.
        shadowOf(context as Application).grantPermissions(Manifest.permission.WAKE_LOCK)
        JobManager.create(context)
        standIn.signIn("carol@example.com", "pin-keeper-3")
        // Folder 10 holds folder 12, which holds document 13; the host serves these three items as
        // JSON.
        val served = listOf(
            JSONObject().put("id", 10).put("type", "FOLDER").put("name", "Manuals"),
            JSONObject().put("id", 12).put("type", "FOLDER").put("name", "Drawings").put("parentId", 10),
            JSONObject().put("id", 13).put("type", "DOCUMENT").put("name", "Pump plan").put("parentId", 12)
                .put("url", "https://files.example/plan.pdf").put("subType", "PDF"))
        served.forEach { standIn.hosts.http.talsatraRestApi.putItem(it) }
        // The same tree as entities, with entitiesCount set to an empty count object on each
        // folder.
        val drawings = KnowledgeFolder().apply { id = 12; type = "FOLDER"; name = "Drawings"; parentId = 10; entitiesCount = KnowledgeFolderEntitiesCount() }
        val manuals = KnowledgeFolder().apply { id = 10; type = "FOLDER"; name = "Manuals"; entitiesCount = KnowledgeFolderEntitiesCount() }
        val plan = KnowledgeDocument().apply { id = 13; type = "DOCUMENT"; name = "Pump plan"; parentId = 12; uri = "https://files.example/plan.pdf"; subType = "PDF" }
        val knowledge = DataBaseManager.getInstance().knowledgeEntitiesDbManager
        // Each entity goes into both of the store's tables, once as a base entity and once as an
        // entity. Both calls are synchronous and finish before the link opens.
        knowledge.insertKnowledgeBaseEntitiesSync(listOf(manuals, drawings, plan))
        knowledge.insertKnowledgeEntitiesSync(listOf(manuals, drawings, plan))

        val details = openKnowledgeLink(10)
        // A lambda rather than a value, because the container's fragment is swapped when the sub
        // folder opens, and each check must see the current one.
        val folder = { details.get().supportFragmentManager.findFragmentById(R.id.fragments_container)!! }
        StandInUser.waitUntil { rowNamed(folder(), "Drawings") != null }

        // The click goes to the row's main container view, not to the row itself.
        rowNamed(folder(), "Drawings")!!.findViewById<View>(R.id.knowledge_item_main_container).performClick()

        // Document 13 shows up only once folder 12's listing is in the container.
        StandInUser.waitUntil { folder() is ToolbarKnowledgeFolderFragment && rowNamed(folder(), "Pump plan") != null }
        // The details screen is torn down and every job is cancelled, so no work is left running
        // into the next test.
        details.pause().stop().destroy()
        JobManager.instance().cancelAll()
    }

    /** From a knowledge link's folder, an image's details open its viewer, which shows the folder's images. */
    @Test
    fun anImageOpensItsViewerWithItsFoldersImages() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.WAKE_LOCK)
        JobManager.create(context)
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val manuals = KnowledgeFolder().apply { id = 10; type = "FOLDER"; name = "Manuals"; entitiesCount = KnowledgeFolderEntitiesCount() }
        // Images 14 and 15 are served by the host under folder 10, and the map keeps their
        // entities as a two-item list.
        val images = listOf(14 to "Pump", 15 to "Valve").map { (imageId, imageName) ->
            standIn.hosts.http.talsatraRestApi.putItem(JSONObject().put("id", imageId).put("type", "IMAGE").put("name", imageName)
                .put("parentId", 10).put("url", "https://files.example/$imageId.png"))
            KnowledgeImage().apply { id = imageId; type = "IMAGE"; name = imageName; parentId = 10; uri = "https://files.example/$imageId.png" }
        }
        standIn.hosts.http.talsatraRestApi.putItem(JSONObject().put("id", 10).put("type", "FOLDER").put("name", "Manuals"))
        val knowledge = DataBaseManager.getInstance().knowledgeEntitiesDbManager
        // The folder plus both images, in both tables.
        knowledge.insertKnowledgeBaseEntitiesSync(listOf(manuals) + images)
        knowledge.insertKnowledgeEntitiesSync(listOf(manuals) + images)

        val folder = openKnowledgeLink(10)
        val list = { folder.get().supportFragmentManager.findFragmentById(R.id.fragments_container)!! }
        StandInUser.waitUntil { rowNamed(list(), "Pump") != null }
        rowNamed(list(), "Pump")!!.findViewById<View>(R.id.knowledge_item_main_container).performClick()
        // Clicking an image row starts the details screen from the folder screen; its recorded
        // intent is then built into a real activity.
        StandInUser.waitUntil { shadowOf(folder.get()).peekNextStartedActivity() != null }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, shadowOf(folder.get()).nextStartedActivity).setup()
        // The more-info layout on the details screen starts the viewer.
        details.get().findViewById<View>(R.id.knowledge_item_more_info_layout).performClick()

        StandInUser.waitUntil { shadowOf(details.get()).peekNextStartedActivity() != null }
        val viewer = Robolectric.buildActivity(ObserveMediaActivity::class.java, shadowOf(details.get()).nextStartedActivity).setup()
        // The viewer's pager must count 2 pages, one per image in folder 10, not just the one
        // clicked.
        StandInUser.waitUntil { viewer.get().findViewById<ViewPager>(R.id.pager)?.adapter?.count == 2 }
        // The three screens are torn down newest first.
        listOf(viewer, details, folder).forEach { it.pause().stop().destroy() }
        JobManager.instance().cancelAll()
    }

    /** In a knowledge link's folder, a row saved offline, selected by a long press and deleted, leaves no offline file. */
    @Test
    @Config(qualifiers = "w600dp") // the selection's actions all show in the bar
    fun aSelectedRowDeletedInALinksFolderLeavesNoOfflineFile() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.WAKE_LOCK)
        JobManager.create(context)
        standIn.hosts.http.addUser("carol@example.com", listOf("KNOWLEDGE_MANAGER")) // she may delete
        standIn.signIn("carol@example.com", "pin-keeper-3")
        standIn.hosts.http.talsatraRestApi.putItem(JSONObject().put("id", 10).put("type", "FOLDER").put("name", "Manuals"))
        val manuals = KnowledgeFolder().apply { id = 10; type = "FOLDER"; name = "Manuals"; entitiesCount = KnowledgeFolderEntitiesCount() }
        val plan = KnowledgeDocument().apply { id = 13; type = "DOCUMENT"; name = "Pump plan"; parentId = 10; uri = "https://files.example/plan.pdf"; subType = "PDF" }
        val knowledge = DataBaseManager.getInstance().knowledgeEntitiesDbManager
        knowledge.insertKnowledgeBaseEntitiesSync(listOf(manuals, plan))
        knowledge.insertKnowledgeEntitiesSync(listOf(manuals, plan))
        // Builds the offline path from document 13's stored row and creates an empty file there,
        // with its folders, so the delete has a file to remove.
        val file = KnowledgeOfflineManager.getFullOfflineItemFile(KnowledgeOfflineManager.getOfflineRelativePath(
            knowledge.getSelectedDocsByIdSync(listOf("13"))[0] as KnowledgeBaseUriEntityDB)).apply { parentFile!!.mkdirs(); createNewFile() }

        val details = openKnowledgeLink(10)
        val folder = { details.get().supportFragmentManager.findFragmentById(R.id.fragments_container)!! }
        StandInUser.waitUntil { rowNamed(folder(), "Pump plan") != null }
        // A long press, not a click, selects the row and starts the action mode.
        rowNamed(folder(), "Pump plan")!!.findViewById<View>(R.id.knowledge_item_main_container).performLongClick()
        assertFalse(details.get().getToolBar()!!.isShown) // the action mode's bar stands in its place
        // Asserts that a shown view with the delete text was found and clicked. The positive
        // button of the dialog it opens then confirms the delete.
        assertTrue(MainKnowledgeFragmentTest.clickShown(details.get().window.decorView, details.get().getString(R.string.delete)))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Passes only once the offline file is gone from disk.
        StandInUser.waitUntil { !file.exists() }
        details.pause().stop().destroy()
        JobManager.instance().cancelAll()
    }

    /** The item's screen the knowledge link of item [id] opens, over the main screen. */
    private fun openKnowledgeLink(id: Int): ActivityController<DetailsActivity> {
        // The link's path is knowledge/<enterprise id>/<item id>, using the signed-in client's
        // enterprise id, and the intent is sent explicitly to the link activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/knowledge/${HLClient.hlGaldrClient.enterpriseId}/$id"))
            .setClass(context, WorkboxAndKnowledgeLinkActivity::class.java)
        val screen = Robolectric.buildActivity(WorkboxAndKnowledgeLinkActivity::class.java, link).setup().get()
        StandInUser.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // The link screen is expected to have started two activities. Exactly one of the two
        // popped intents must target DetailsActivity, or single throws.
        val shown = listOf(shadowOf(screen).nextStartedActivity, shadowOf(screen).nextStartedActivity)
            .single { it.component?.className == DetailsActivity::class.java.name }
        // Returns the details screen set up and still running; every caller pauses, stops and
        // destroys it.
        return Robolectric.buildActivity(DetailsActivity::class.java, shown).setup()
    }

    /** The shown row of a knowledge list with the given name, or null. */
    private fun rowNamed(list: Fragment, name: String): View? {
        // Runs pending main-thread work first, so the list reflects the latest data.
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null while the fragment has no view or no recycler yet, which lets waitUntil
        // keep polling.
        val recycler = list.view?.findViewById<RecyclerView>(R.id.tools_recycler_view) ?: return null
        // Robolectric does not lay out views by itself, and a RecyclerView creates its rows only
        // during layout. A fixed 480 by 1600 pixel layout pass is therefore forced here.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 1600)
        // Only rows that fit in those 1600 pixels exist as children; the first one whose title
        // matches exactly is returned.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.knowledge_item_title)?.text?.toString() == name }
    }

    /** A procedure opened from its knowledge link is started from its screen, and runs with its step. */
    @Test
    fun aProcedureOpenedFromItsKnowledgeLinkStartsWithItsSteps() {
        // the workbox's queued work and the knowledge jobs run in this test's app
        WorkManagerImpl.setDelegate(null)
        WorkManager.getInstance(context)
        shadowOf(context as Application).grantPermissions(Manifest.permission.WAKE_LOCK)
        JobManager.create(context)
        standIn.signIn("carol@example.com", "pin-keeper-3")
        // Procedure 30 with a single step, 31, under it; both are stored in both tables.
        val procedure = KnowledgeProcedure().apply { id = 30; type = "PROCEDURE"; name = "Pump check" }
        val step = KnowledgeProcedureStep().apply { id = 31; type = "PROCEDURE_STEP"; parentId = 30; name = "Open valve" }
        val knowledge = DataBaseManager.getInstance().knowledgeEntitiesDbManager
        knowledge.insertKnowledgeBaseEntitiesSync(listOf(procedure, step))
        knowledge.insertKnowledgeEntitiesSync(listOf(procedure, step))

        val details = openKnowledgeLink(30)
        // The start button is looked up once and polled until the screen enables it.
        val start = details.get().findViewById<View>(R.id.fab_start_procedure)
        StandInUser.waitUntil { start.isEnabled }

        start.performClick()

        StandInUser.waitUntil { shadowOf(details.get()).peekNextStartedActivity() != null }
        val workbox = shadowOf(details.get()).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, workbox.component?.className)
        // The started intent carries a task uuid. The task stored under that uuid must belong to
        // procedure 30 and count its one step.
        val task = DataBaseManager.getInstance().getTicketTaskByUuidSync(workbox.getStringExtra("start_procedure_uuid"))
        assertEquals(30, task.procedureId)
        assertEquals(1, task.totalStepsCount)
        details.pause().stop().destroy()
        JobManager.instance().cancelAll()
    }
}
