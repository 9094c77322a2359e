package com.renvevex.lime.fragments.workbox

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renvevex.libballyhooj.deferred.Callback
import com.renvevex.libballyhooj.deferred.Errback
import com.renvevex.lime.EarlierTestApps
import com.renvevex.lime.LimeApp
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.R
import com.renvevex.lime.StandInUser
import androidx.core.view.isVisible
import android.widget.EditText
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatFragment
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageDialogViewModel
import com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients.WorkboxMessageRecipientsAdapter
import com.renvevex.lime.fragments.workbox.details.WorkboxDetailsFragment
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.talsatra.baseclient.activities.annotations_activity.AnnotationsViewContentRouterActivity
import com.talsatra.baseclient.knowledge.view.fragement.attach.ToolbarAttachKnowledgeRootFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLSDKConfig
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.models.galdr.state.HLGaldrClientState
import com.renvevex.lime.workbox.Status
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxNotificationSetting
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import standin.galdr.BallyhooServer
import standin.galdr.GaldrServer
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture

/**
 * The workbox screens as ContainerActivity shows them, built by the app's Dagger graph, with Ann
 * signed in to the Galdr stand-in.
 */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, whose trust store javax.net.ssl.trustStore names (as in HLGaldrClientStandInTest)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WorkboxScreensStandInTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: GaldrServer
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository get() = LimeApp.appComponent.workboxRepository

    @Before
    fun signInAnn() {
        // WorkManager is one per process: an earlier test's app built its workers with that app's
        // graph, so this test's app hands WorkManager its own factory again
        WorkManagerImpl.setDelegate(null)
        WorkManager.getInstance(context)
        val store = tmp.newFile("galdr.p12").apply { delete() }
        server = GaldrServer(Paths.get("stubs/galdr-server/users.csv"), BallyhooServer.selfSigned(store))
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "standin")
        SharedPrefsUtil.saveSharedSetting(context, "hl.ballyhoo_host", "127.0.0.1")
        SharedPrefsUtil.saveSharedSetting(context, "hl.ballyhoo_host_port", server.port)
        // an earlier test's ActivityMonitor, screens and view models stay on the EventBus and
        // answer this client's events; a sign-out they start clears the user Ann's sign-in needs
        EarlierTestApps.leaveOnly(ApplicationProvider.getApplicationContext())
        // a client an earlier test started keeps its host until shut down
        HLClient.hlGaldrClient.shutdown()
        HLClient.setConfig(HLSDKConfig(null, null, "key", "127.0.0.1", server.port, true))
        HLClient.start(context)
        val signedIn = CompletableFuture<Any?>()
        HLClient.hlGaldrClient.authenticationManager.authenticate("ann@example.com", "correct-horse")
            .addBlocks(Callback<Any?> { signedIn.complete(it); it }, Errback { signedIn.complete(it); it })
        waitUntil { signedIn.isDone }
        assertFalse("sign-in failed: ${signedIn.get()}", signedIn.get() is Throwable)
        // her details, which the sign-in goes on to fetch (a loaded machine read them still empty)
        waitUntil { HLClient.hlGaldrClient.currentUser?.name == "Ann Example" }
    }

    @After
    fun stop() {
        HLClient.hlGaldrClient.shutdown()
        // a call a test joined is left waiting for its session auth (whose answer the host drops
        // from the main looper): the client is back with no active session, as it signed in
        HLClient.hlGaldrClient.clientState = HLGaldrClientState.States.NO_ACTIVE_SESSION.state
        server.close()
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStoreType")
        System.clearProperty("javax.net.ssl.trustStorePassword")
    }

    private fun waitUntil(done: () -> Boolean) {
        // at most 30 s, as StandInUser.waitUntil: a full run on two loaded cores once took longer for Ann's details
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    /** a repository call; the client's answers arrive on the main looper, which is run meanwhile */
    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    private fun workbox(): Workbox = call { repository.createWorkbox("Pump 4 leaks", intArrayOf(102)) }
        // each test's server numbers its workboxes from 1: the process-wide token cache is told
        // this one's, as a fresh process would fetch it
        .also { WorkboxTokenStore.storeToken(it.id, it.token!!) }

    private fun show(intent: android.content.Intent): ContainerActivity =
        Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun shownTexts(list: RecyclerView, id: Int): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** A workbox closed on the server shows in the history list */
    @Test
    fun aClosedWorkboxShowsInTheHistoryList() {
        val box = workbox()
        val closed = call { repository.closeWorkbox(box.id) }

        val screen = show(ContainerActivity.createWorkboxesHistoryIntent(context))

        val list = screen.findViewById<RecyclerView>(R.id.workbox_list)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf(closed.title), shownTexts(list, R.id.workbox_title))
    }

    /**
     * The close request opens the details screen, whose close button saves its
     * fields (custom fields and title) and closes the workbox on the server
     */
    @Test
    fun theCloseRequestScreenClosesTheWorkbox() {
        val box = workbox()
        val screen = show(ContainerActivity.createCloseWorkboxRequestIntent(context, box.id))

        val close = screen.findViewById<View>(R.id.details_close_workbox)
        waitUntil { close.isVisible }
        close.performClick()

        waitUntil { call { repository.getLocalWorkboxById(box.id) }?.status == Status.CLOSED }
    }

    /** The participants screen lists the workbox's members */
    @Test
    fun theParticipantsScreenListsTheMembers() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxParticipantsIntent(context, box.id))

        val list = screen.findViewById<RecyclerView>(R.id.participants_list)
        waitUntil { (list.adapter?.itemCount ?: 0) >= 2 }
        assertTrue(shownTexts(list, R.id.name).toString(), shownTexts(list, R.id.name).any { it.contains("Bob") })
    }

    /** Ann, the workbox's one owner, removes Bob from the participants screen */
    @Test
    fun theOneOwnerRemovesAMemberFromTheParticipantsScreen() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxParticipantsIntent(context, box.id))
        val list = screen.findViewById<RecyclerView>(R.id.participants_list)
        waitUntil { shownTexts(list, R.id.name).any { it.contains("Bob") } }
        val bob = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name)?.text?.contains("Bob") == true }

        bob.findViewById<View>(R.id.remove_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil { call { repository.getLocalWorkboxById(box.id) }!!.participants.first { it.name.contains("Bob") }.removed }
    }

    /** A guest's invitation, resent from the participants screen, is told resent */
    @Test
    fun aGuestsInviteIsResentFromTheParticipantsScreen() {
        val box = workbox()
        call { repository.inviteWorkboxGuest(box.id, com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo("Frank Guest", "frank@example.org", "", "")) }
        val screen = show(ContainerActivity.createWorkboxParticipantsIntent(context, box.id))
        val list = screen.findViewById<RecyclerView>(R.id.participants_list)
        waitUntil { "Frank Guest" in shownTexts(list, R.id.name) }
        val guest = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name)?.text == "Frank Guest" }

        guest.findViewById<View>(R.id.resend_invite_button).performClick()
        val channels = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        channels.performItemClick(channels.adapter.getView(0, null, channels), 0, 0)

        val resent = context.getString(R.string.invite_was_resent, "Frank Guest")
        fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
            else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        waitUntil { resent in texts(screen.window.decorView) }
    }

    /** The call going on in a workbox is joined from it, not started again */
    @Test
    fun theCallGoingOnInTheWorkboxIsJoined() {
        val box = workbox()
        // Bob, its other member, calls from the workbox and is in the call on his own client
        val bob = (server.handle("user_authenticate", arrayOf("bob@example.com", "battery-staple", "d")) as Array<*>)[0]
        val bobsBox = server.handle("workbox_get_by_id", arrayOf(bob, box.id)) as Map<*, *>
        val session = server.handle("workbox_create_session", arrayOf(bobsBox["token"])) as Map<*, *>
        val gss = (server.handle("session_get_session_auth", arrayOf(session["token"])) as Map<*, *>)["gss_info"] as Map<*, *>
        val bobInCall = com.renvevex.libballyhooj.gss.GssClient(com.renvevex.libballyhooj.comm.ConnectionConfiguration(
            "127.0.0.1", (gss["server"] as String).substringAfterLast(":").toInt(), false, "401", "119", "key"))
        bobInCall.setGssClientDelegate(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(com.renvevex.libballyhooj.gss.GssClientDelegate::class.java)) { _, method, _ ->
            if (method.returnType == Boolean::class.javaPrimitiveType) true else null } as com.renvevex.libballyhooj.gss.GssClientDelegate)
        try {
            val access = StandInUser.settle(bobInCall.authenticate("102", "", gss["token"] as String)) as com.renvevex.libballyhooj.gss.models.Access
            StandInUser.settle(bobInCall.join(access.token, session["id"] as String, arrayOf(10), gss["token"] as String, null,
                "video", "Bob Example", "", "android")!!)

            show(ContainerActivity.createWorkboxJoinCallIntent(context, box.id))

            waitUntil { HLClient.hlGaldrClient.activeGaldrCallEntryInfo?.sessionId == session["id"] }
        } finally {
            com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager.endCall("test over")
            HLClient.leaveCurrentSession(com.renvevex.lime.hlsdk.models.gss.CallEndReason.UNKNOWN)
            bobInCall.stop()
        }
    }

    /** A text typed in the workbox's chat and sent shows in its messages */
    @Test
    fun aTextSentInTheChatShowsInItsMessages() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxDisplayIntent(context, box.id))
        waitUntil { screen.findViewById<View?>(R.id.txt_message) != null }

        screen.findViewById<EditText>(R.id.txt_message).setText("Valve replaced")
        screen.findViewById<View>(R.id.btn_send_message).performClick()

        val messages = screen.findViewById<RecyclerView>(R.id.messages)
        waitUntil { "Valve replaced" in shownTexts(messages, R.id.message_content) }
    }

    /** A sent message's receipts, from its long-press sheet, list the other member */
    @Test
    fun aSentMessagesReceiptsListTheOtherMember() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxDisplayIntent(context, box.id))
        waitUntil { screen.findViewById<View?>(R.id.txt_message) != null }
        screen.findViewById<EditText>(R.id.txt_message).setText("Valve replaced")
        screen.findViewById<View>(R.id.btn_send_message).performClick()
        // its send work, as the worker runs it (this host reports no network, so queued work waits)
        val messagesRepository = LimeApp.appComponent.workboxChatRepository
        waitUntil { call { messagesRepository.queryWorkboxMessages(box.id).first() }.any { it.content == "Valve replaced" } }
        call { messagesRepository.deliverTextChatMessage(box.id, messagesRepository.queryWorkboxMessages(box.id).first().first { it.content == "Valve replaced" }) }
        // its row, once the chat shows it sent, long-pressed
        val messages = screen.findViewById<RecyclerView>(R.id.messages)
        fun sentRow() = (0 until messages.childCount).map { messages.getChildAt(it) }.firstOrNull { row ->
            val message = ((messages.adapter as ListAdapter<*, *>).currentList[messages.getChildAdapterPosition(row)] as WorkboxChatMessageUi).message
            message.content == "Valve replaced" && message.status == BaseWorkboxChatMessage.Status.SentSuccessfully
        }
        waitUntil { shownTexts(messages, R.id.message_content); sentRow() != null }
        sentRow()!!.findViewById<View>(R.id.message_item_container).performLongClick()
        val chat = screen.supportFragmentManager.fragments[0].childFragmentManager.fragments.first { it is WorkboxChatFragment }
        waitUntil { (chat.childFragmentManager.findFragmentByTag("WorkboxMessageBottomDialog") as DialogFragment?)?.dialog?.isShowing == true }
        (chat.childFragmentManager.findFragmentByTag("WorkboxMessageBottomDialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.message_option_read_by).performClick()

        waitUntil { (chat.childFragmentManager.findFragmentByTag("WorkboxMessageRecipientsDialog") as DialogFragment?)?.dialog?.isShowing == true }
        val receipts = (chat.childFragmentManager.findFragmentByTag("WorkboxMessageRecipientsDialog") as DialogFragment)
            .requireDialog().findViewById<RecyclerView>(R.id.participants_list)
        waitUntil { shownTexts(receipts, R.id.name).any { it.contains("Bob") } }
    }

    /** A guest's row among a message's receipts offers to send the invitation again, and sends it */
    @Test
    fun aGuestsReceiptRowResendsTheInvitation() {
        var resent = 0
        val adapter = WorkboxMessageRecipientsAdapter()
        adapter.submitList(listOf(WorkboxMessageDialogViewModel.MessageRecipientUi(7, received = true, read = false,
            name = "Frank Guest", isGuest = true, avatarUrl = null, onResendInvite = { resent++ })))
        val row = adapter.onCreateViewHolder(android.widget.FrameLayout(context), 0)
        adapter.onBindViewHolder(row, 0)

        val resend = row.view.findViewById<View>(R.id.resend_invite_button)
        assertTrue(resend.isVisible)
        resend.performClick()
        assertEquals(1, resent)
    }

    /** The chat's attach sheet opens the knowledge picker */
    @Test
    fun theAttachSheetOpensTheKnowledgePicker() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxDisplayIntent(context, box.id))
        waitUntil { screen.findViewById<View?>(R.id.btn_upload_file) != null }
        screen.findViewById<View>(R.id.btn_upload_file).performClick()
        val chat = screen.supportFragmentManager.fragments[0].childFragmentManager.fragments.first { it is WorkboxChatFragment }
        waitUntil { (chat.childFragmentManager.findFragmentByTag("WorkboxAddChatAttachmentDialog") as DialogFragment?)?.dialog?.isShowing == true }
        (chat.childFragmentManager.findFragmentByTag("WorkboxAddChatAttachmentDialog") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.upload_with_knowledge).performClick()

        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val picker = shadowOf(screen).nextStartedActivity
        assertEquals(AnnotationsViewContentRouterActivity::class.java.name, picker.component?.className)
        val shown = Robolectric.buildActivity(AnnotationsViewContentRouterActivity::class.java, picker).setup().get()
        waitUntil { shown.supportFragmentManager.findFragmentById(com.talsatra.baseclient.R.id.fragments_container) is ToolbarAttachKnowledgeRootFragment }
    }

    /** The attach sheet is built again, as the fragment manager does when the screen is recreated */
    @Test
    fun theAttachSheetIsBuiltAgainOnRecreation() {
        val sheet = androidx.fragment.app.FragmentFactory().instantiate(context.classLoader,
            com.renvevex.lime.fragments.workbox.chat.WorkboxAddChatAttachmentDialog::class.java.name)
        assertTrue(sheet is com.renvevex.lime.fragments.workbox.chat.WorkboxAddChatAttachmentDialog)
    }

    /** The settings screen mutes the workbox's notifications */
    @Test
    fun theSettingsScreenMutesTheWorkbox() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxSettingsIntent(context, box.id))
        // the screen shows the stored setting first and saves what it shows (all); a person taps
        // long after that save, which would otherwise land after the tap's and set it back
        waitUntil { screen.findViewById<RadioGroup>(R.id.notification_settings_group).checkedRadioButtonId == R.id.notify_all }
        val settingsFile = context.getDatabasePath("lime-database").path
        waitUntil {
            SQLiteDatabase.openDatabase(settingsFile, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT 1 FROM workbox_settings WHERE workbox_id = ?", arrayOf(box.id.toString())).use { it.count > 0 }
            }
        }

        screen.findViewById<View>(R.id.notify_nothing).performClick()

        waitUntil { call { repository.getWorkboxSettings(box.id).first() }.notificationSetting == WorkboxNotificationSetting.MUTE }
    }

    /** A custom field edited on the details screen and saved reaches the server */
    @Test
    fun aCustomFieldEditedOnTheDetailsScreenIsSaved() {
        val box = workbox()
        val screen = show(ContainerActivity.createWorkboxDetailsIntent(context, box.id))
        val edit = screen.findViewById<View>(R.id.details_edit)
        waitUntil { edit.isVisible }
        edit.performClick()

        val fields = screen.findViewById<RecyclerView>(R.id.details_custom_fields)
        fun serial() = (0 until fields.childCount).map { fields.getChildAt(it).findViewById<EditText?>(R.id.edit_text) }
            .firstOrNull { it?.isVisible == true && (it.parent as View).findViewById<TextView>(R.id.main_hint).text.contains("Serial number") }
        waitUntil { shownTexts(fields, R.id.main_hint); serial() != null }
        serial()!!.setText("SN-4711")
        // the screen's list of fields takes the edit in before save is pressed
        val details = screen.supportFragmentManager.fragments.first { it is WorkboxDetailsFragment } as WorkboxDetailsFragment
        waitUntil { details.viewModel.customFieldsLiveData.value.orEmpty().any { it.field.id == 1 && it.value.value == "SN-4711" } }
        screen.findViewById<View>(R.id.details_save).performClick()

        waitUntil {
            call { repository.syncWorkboxById(box.id) }.customFieldValues.any { it.id == 1 && it.value == "SN-4711" }
        }
    }
}
