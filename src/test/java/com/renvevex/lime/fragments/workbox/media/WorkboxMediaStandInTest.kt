package com.renvevex.lime.fragments.workbox.media

import android.content.Context
import android.view.View
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.R
import com.squareup.picasso.PicassoProvider
import com.renvevex.lime.LimeApp
import com.renvevex.lime.StandInUser
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepositoryImpl
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.DocumentWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.util.Date

/** The media screen of a workbox chat's photo, with Carol signed in to the Galdr stand-in. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WorkboxMediaStandInTest {

    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** A photo sent to a workbox, once its messages are synced, opens on the media screen */
    @Test
    fun aSyncedPhotoOpensOnTheMediaScreen() {
        // the provider the manifest names for Picasso, which this sandbox leaves uncreated
        Robolectric.setupContentProvider(PicassoProvider::class.java, "net.torvator.bpcastrol.com.squareup.picasso")
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val workboxes = LimeApp.appComponent.workboxRepository
        val messages = LimeApp.appComponent.workboxChatRepository
        val box = call { workboxes.createWorkbox("Pump 4 leaks", intArrayOf()) }
        WorkboxTokenStore.storeToken(box.id, box.token!!)
        val me = standIn.galdr.currentUser!!
        val photo = ImageWorkboxChatMessage("https://media.standin/org-7/photo.jpg", null, "photo.jpg", "image/jpeg",
            null, null, null, true, false, -1, box.id, null, me.name, BaseWorkboxChatMessage.Status.Unsent,
            Date(), Date(), false, false, 2, BaseWorkboxChatMessage.generateUuid())
        call { messages.deliverTextChatMessage(box.id, photo) }
        call { messages.syncWorkboxMessages(box.id, 20) }

        val opened = Robolectric.buildActivity(WorkboxMediaActivity::class.java,
            WorkboxMediaActivity.createIntent(context, photo.uuid)).setup()
        val screen = opened.get()
        val fragment = screen.supportFragmentManager.fragments.single() as WorkboxMediaFragment

        StandInUser.waitUntil { fragment.viewModel.mediaState.value !is MediaState.Loading }
        val shown = fragment.viewModel.mediaState.value
        assertEquals(shown.toString(), "https://media.standin/org-7/photo.jpg", (shown as MediaState.Success).media.url)
        StandInUser.waitUntil { screen.findViewById<View>(R.id.media_image).isVisible }
        opened.pause().stop().destroy()
    }

    /** A document from the knowledge base, sent from a procedure's step, keeps the step's procedure info */
    @Test
    fun aKnowledgeDocumentSentFromAProcedureStepKeepsItsProcedureInfo() {
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val messages = LimeApp.appComponent.workboxChatRepository as WorkboxMessagesRepositoryImpl
        val box = call { LimeApp.appComponent.workboxRepository.createWorkbox("Pump 4 leaks", intArrayOf()) }
        val step = ProcedureInfo(ProcedureInfo.PROCEDURE_CHAT_MESSAGE_TYPE_STEP_PROGRESS, "ACTION_TAKEN", null,
            "Attach the manual", "Check the seals", 2, 1, "task-uuid-1", 11, "Pump service", 5, 1000L, null, true, 42, false)

        call {
            messages.enqueueAttachmentMessage(android.net.Uri.parse("https://media.standin/org-7/manual.pdf"), "manual.pdf",
                "application/pdf", box.id, HLClient.workspaceId, null, step, isDocumentsProvider = true)
        }

        val stored = call { messages.queryWorkboxMessages(box.id).first() }.single() as DocumentWorkboxChatMessage
        assertEquals(step, stored.procedureInfo)
    }
}
