package com.renvevex.lime.fragments.workbox.chat

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.StandInUser
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.fragments.workbox.active.ActiveWorkboxListFragment
import com.renvevex.lime.fragments.workbox.chat.viewholder.ImageMessageViewHolder
import com.renvevex.lime.fragments.workbox.chat.viewholder.UnreadMessagesLineViewHolder
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.android.controller.ActivityController
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue

/** A workbox's chat opened from the Workboxes tab, with Carol signed in and Bob on his own client. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h740dp") // a phone's screen, which lays out every row of this chat
class WorkboxChatHistoryStandInTest {

    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** the rows the screen lays out: a text's words, a photo as "photo" */
    private fun shown(list: RecyclerView): List<String> {
        list.requestLayout()
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            if (list.getChildViewHolder(row) is ImageMessageViewHolder) "photo"
            else row.findViewById<TextView?>(R.id.message_content)?.text?.toString()
        }
    }

    /** the Workboxes tab opened and its sync run (this host reports no network, so queued work waits); the workbox's row */
    private fun rowOnTheTab(tab: AppCompatActivity): View {
        tab.supportFragmentManager.beginTransaction().add(android.R.id.content, ActiveWorkboxListFragment()).commitNow()
        assertEquals(listOf(ListenableWorker.Result.success()), StandInUser.runQueued("get_all_workboxes"))
        val list = tab.findViewById<RecyclerView>(R.id.workbox_list)
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView?>(R.id.workbox_title)?.text == "Pump 4 leaks" }
        StandInUser.waitUntil { list.requestLayout(); row() != null }
        return row()!!
    }

    /** the workbox's row tapped on the Workboxes tab */
    private fun openFromTheTab(): ActivityController<ContainerActivity> {
        val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        rowOnTheTab(tab.get()).performClick()
        val chat = Robolectric.buildActivity(ContainerActivity::class.java, shadowOf(tab.get()).nextStartedActivity).setup()
        tab.pause().stop().destroy()
        return chat
    }

    /** Carol, signed in, makes a workbox with Bob, who sends two messages in it, then a photo if asked; gives the workbox, Bob and his token */
    private fun carolsWorkboxWithTwoOfBobsMessages(thenAPhoto: Boolean = false) = run {
        // WorkManager is one per process: this test's app hands it its own worker factory, and an earlier test's work goes
        WorkManagerImpl.setDelegate(null)
        WorkManager.getInstance(context).cancelAllWork()
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val box = call { LimeApp.appComponent.workboxRepository.createWorkbox("Pump 4 leaks", intArrayOf(102)) }
        // (each test's server numbers its workboxes from 1: the process-wide token cache is told this one's)
        WorkboxTokenStore.storeToken(box.id, box.token!!)
        val bobsToken = arrayOfNulls<String>(1)
        val bob = standIn.otherUser("bob@example.com", "battery-staple", bobsToken, LinkedBlockingQueue())
        val bobsBox = (StandInUser.settle(bob.getWorkboxById(bobsToken[0], box.id)) as Map<*, *>)["token"] as String
        fun text(words: String) = TextWorkboxChatMessage(words, -1, box.id, null, "Bob Example",
            BaseWorkboxChatMessage.Status.Unsent, Date(), Date(), false, false, 2, BaseWorkboxChatMessage.generateUuid(), null)
        val photo = ImageWorkboxChatMessage("https://media.standin/org-7/valve.jpg", null, "valve.jpg", "image/jpeg",
            null, null, null, true, false, -1, box.id, null, "Bob Example", BaseWorkboxChatMessage.Status.Unsent,
            Date(), Date(), false, false, 2, BaseWorkboxChatMessage.generateUuid())
        for (message in listOf(text("Valve replaced"), text("Gauge reads 4 bar")) + listOfNotNull(photo.takeIf { thenAPhoto })) {
            StandInUser.settle(bob.sendWorkboxMessage(bobsBox, "Bob Example", message.metadata, message.type.name, Date(), 2, message.uuid, false))
        }
        Triple(box, bob, bobsToken)
    }

    /** Bob's messages sent before Carol opens the workbox show, and show again, with hers, after the list's next sync */
    @Test
    fun theChatFillsFromTheServerEachTimeTheWorkboxIsOpened() {
        val (box, bob) = carolsWorkboxWithTwoOfBobsMessages(thenAPhoto = true)

        val first = openFromTheTab().get()
        StandInUser.waitUntil { first.findViewById<RecyclerView?>(R.id.messages) != null }
        StandInUser.waitUntil { shown(first.findViewById(R.id.messages)) == listOf("Valve replaced", "Gauge reads 4 bar", "photo") }
        first.findViewById<EditText>(R.id.txt_message).setText("On my way")
        first.findViewById<View>(R.id.btn_send_message).performClick()
        val messages = LimeApp.appComponent.workboxChatRepository
        StandInUser.waitUntil { call { messages.queryWorkboxMessages(box.id).first() }.any { it.content == "On my way" } }
        val mine = call { messages.queryWorkboxMessages(box.id).first() }.first { it.content == "On my way" }
        assertEquals(ListenableWorker.Result.success(), StandInUser.runQueued(mine.uuid).first())
        first.finish()
        shadowOf(Looper.getMainLooper()).idle()

        val again = openFromTheTab().get()
        StandInUser.waitUntil { again.findViewById<RecyclerView?>(R.id.messages) != null }
        StandInUser.waitUntil { shown(again.findViewById(R.id.messages)) == listOf("Valve replaced", "Gauge reads 4 bar", "photo", "On my way") }
        bob.stop()
    }

    /** The messages Carol reads in the chat are read on the server once she leaves it, and stay read after the list's next sync */
    @Test
    fun theMessagesReadInTheChatStayReadAfterTheListsSync() {
        val (box, bob, bobsToken) = carolsWorkboxWithTwoOfBobsMessages()
        val workboxes = LimeApp.appComponent.workboxRepository

        val chat = openFromTheTab()
        StandInUser.waitUntil { chat.get().findViewById<RecyclerView?>(R.id.messages)?.let(::shown) == listOf("Valve replaced", "Gauge reads 4 bar") }
        val newest = call { LimeApp.appComponent.workboxChatRepository.queryWorkboxMessages(box.id).first() }.maxOf { it.id }
        chat.pause().stop().destroy()
        assertEquals(listOf(ListenableWorker.Result.success()), StandInUser.runQueued("send_last_read_message_${box.id}"))
        val participants = (StandInUser.settle(bob.getWorkboxById(bobsToken[0], box.id)) as Map<*, *>)["participants"] as Array<*>
        assertEquals(newest, participants.map { it as Map<*, *> }.first { it["id"] == 103 }["last_read_message"])
        rowOnTheTab(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        assertEquals(0, call { workboxes.getLocalWorkboxById(box.id) }!!.unreadMessageCount)
        bob.stop()
    }

    /** With none of Bob's messages read, the "Unread messages" line stands above the first of them */
    @Test
    fun theUnreadLineStandsAboveTheFirstUnreadMessage() {
        val (_, bob) = carolsWorkboxWithTwoOfBobsMessages()

        val chat = openFromTheTab().get()
        StandInUser.waitUntil { chat.findViewById<RecyclerView?>(R.id.messages)?.let(::shown) == listOf("Valve replaced", "Gauge reads 4 bar") }
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            if (list.getChildViewHolder(row) is UnreadMessagesLineViewHolder) (row as TextView).text.toString()
            else row.findViewById<TextView?>(R.id.message_content)?.text?.toString()
        }
        assertEquals(listOf(context.getString(R.string.workbox_unread_messages), "Valve replaced", "Gauge reads 4 bar"), rows)
        bob.stop()
    }

    /** Carol's own texts, sent in a chat where she has read all, get no "Unread messages" line */
    @Test
    fun theUnreadLineNeverStandsAboveTheUsersOwnMessages() {
        val (box, bob) = carolsWorkboxWithTwoOfBobsMessages()
        val read = openFromTheTab()
        StandInUser.waitUntil { read.get().findViewById<RecyclerView?>(R.id.messages)?.let(::shown) == listOf("Valve replaced", "Gauge reads 4 bar") }
        read.pause().stop().destroy()
        assertEquals(listOf(ListenableWorker.Result.success()), StandInUser.runQueued("send_last_read_message_${box.id}"))

        val chat = openFromTheTab().get()
        StandInUser.waitUntil { chat.findViewById<RecyclerView?>(R.id.messages)?.let(::shown) == listOf("Valve replaced", "Gauge reads 4 bar") }
        val messages = LimeApp.appComponent.workboxChatRepository
        for (words in listOf("On my way", "Bringing a gasket")) {
            chat.findViewById<EditText>(R.id.txt_message).setText(words)
            chat.findViewById<View>(R.id.btn_send_message).performClick()
            StandInUser.waitUntil { call { messages.queryWorkboxMessages(box.id).first() }.any { it.content == words } }
            val mine = call { messages.queryWorkboxMessages(box.id).first() }.first { it.content == words }
            assertEquals(ListenableWorker.Result.success(), StandInUser.runQueued(mine.uuid).first())
        }
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        // her texts, once sent, are no longer greyed out
        StandInUser.waitUntil {
            shown(list) == listOf("Valve replaced", "Gauge reads 4 bar", "On my way", "Bringing a gasket") &&
                (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.message_content) }.all { it.isEnabled }
        }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            if (list.getChildViewHolder(row) is UnreadMessagesLineViewHolder) (row as TextView).text.toString()
            else row.findViewById<TextView?>(R.id.message_content)?.text?.toString()
        }
        assertEquals(listOf("Valve replaced", "Gauge reads 4 bar", "On my way", "Bringing a gasket"), rows)
        bob.stop()
    }
}
