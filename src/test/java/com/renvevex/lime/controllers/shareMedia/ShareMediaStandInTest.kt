package com.renvevex.lime.controllers.shareMedia

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import com.renvevex.lime.LimeApp
import com.renvevex.lime.StandInUser
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel.ShareMediaState
import com.renvevex.lime.services.HLApiProvider
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import com.renvevex.lime.workboxmessages.worker.PickedFileProvider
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.io.File

/** another app's provider of photos: their type, but no name (its query answers none) */
class UnnamedShotsProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor? = null
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Photos shared from another app into one of Carol's workboxes, the stand-ins at the code's hosts (S3's too). */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ShareMediaStandInTest {

    @get:Rule
    val standIn = StandInUser(true)

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** the screens' view models, held by their navigation entries' stores within the activity's */
    private fun LimeSingleActivity.navigationViewModels(): List<ViewModel> =
        viewModelStore.keys().mapNotNull { viewModelStore[it] }.flatMap { held ->
            held.javaClass.declaredFields.filter { Map::class.java.isAssignableFrom(it.type) }
                .flatMap { (it.apply { isAccessible = true }.get(held) as Map<*, *>).values }
        }.filterIsInstance<ViewModelStore>().flatMap { store -> store.keys().mapNotNull { store[it] } }

    private fun LimeSingleActivity.shareViewModel() = navigationViewModels().filterIsInstance<ShareMediaScreenViewModel>().firstOrNull()

    /**
     * The screen closed; its last frames run, or the next test's composition (the UI dispatcher is
     * one per thread) would wait on frames the host dropped with them
     */
    private fun ActivityController<*>.close() {
        pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** what another app shares: its provider names the file, its bytes are read as a stream */
    private fun shared(name: String, bytes: () -> java.io.InputStream): Uri {
        val uri = Uri.parse("content://picked/$name")
        PickedFileProvider.file = File(name)
        Robolectric.setupContentProvider(PickedFileProvider::class.java, "picked")
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { bytes() }
        return uri
    }

    /**
     * The send opened on the share screen, the workbox picked and the media sent: the app's own
     * copies, in its cache, which the screen hands to the workbox it opens (opened checks that).
     */
    private fun sendToBox(send: Intent, shared: List<Uri>, opened: (LimeSingleActivity, Int) -> Unit = { _, _ -> }): List<String> {
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val box = call { LimeApp.appComponent.workboxRepository.createWorkbox("Pump 4 leaks", intArrayOf()) }
        // (each test's server numbers its workboxes from 1: the process-wide token cache is told this one's)
        WorkboxTokenStore.storeToken(box.id, box.token!!)
        val shown = Robolectric.buildActivity(LimeSingleActivity::class.java, send).setup()
        val screen = shown.get()
        StandInUser.waitUntil { screen.shareViewModel()?.state?.value is ShareMediaState.ReadyToShare }
        val viewModel = screen.shareViewModel()!!
        assertEquals(shared, (viewModel.state.value as ShareMediaState.ReadyToShare).mediaUri)
        // what the workbox picker (ContainerActivity.createSelectWorkboxForResult) hands back
        viewModel.onWorkboxSelected(box.id, "Pump 4 leaks")
        viewModel.onSendMedia(screen)

        StandInUser.waitUntil { viewModel.state.value is ShareMediaState.ShareToWorkbox }
        opened(screen, box.id)
        val media = (viewModel.state.value as ShareMediaState.ShareToWorkbox).mediaUri.map { File(it.path!!).readText() }
        shown.close()
        return media
    }

    /** The shared photo is offered for a workbox and, once one is picked, opens in it */
    @Test
    fun aSharedPhotoIsSentToThePickedWorkbox() {
        val photo = shared("valve.jpg") { "valve photo".byteInputStream() }
        val send = Intent(context, LimeSingleActivity::class.java).setAction(Intent.ACTION_SEND)
            .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo)
        assertEquals(listOf("valve photo"), sendToBox(send, listOf(photo)) { screen, box ->
            StandInUser.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
            val opened = shadowOf(screen).nextStartedActivity
            assertEquals(ContainerActivity::class.java.name, opened.component?.className)
            assertEquals(box, opened.getIntExtra("workbox_id", 0))
            val media = opened.getParcelableArrayListExtra("media_to_share", Uri::class.java)!!.single()
            assertEquals("valve photo", File(media.path!!).readText())
        })
    }

    /** Two photos shared at once (a multiple send's list) are both copied for the picked workbox */
    @Test
    fun twoSharedPhotosAreSentToThePickedWorkbox() {
        val photos = listOf(shared("valve.jpg") { "valve photo".byteInputStream() }, shared("gauge.jpg") { "gauge photo".byteInputStream() })
        val send = Intent(context, LimeSingleActivity::class.java).setAction(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(photos))
        assertEquals(listOf("valve photo", "gauge photo"), sendToBox(send, photos))
    }

    /**
     * Two photos from an app whose provider names them not (it gives their type, its uris
     * end in a number, and the bytes are served as streams) open in the picked workbox's chat, and
     * its upload of each reads the photo and puts it into S3
     */
    @Test
    fun twoUnnamedSharedPhotosAreUploadedFromThePickedWorkboxsChat() {
        Robolectric.setupContentProvider(UnnamedShotsProvider::class.java, "sketches")
        val photos = listOf("valve", "gauge").mapIndexed { shot, name ->
            Uri.parse("content://sketches/shots/773$shot").also { shadowOf(context.contentResolver).registerInputStreamSupplier(it) { "$name photo".byteInputStream() } }
        }
        val send = Intent(context, LimeSingleActivity::class.java).setAction(Intent.ACTION_SEND_MULTIPLE)
            .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(photos))
        sendToBox(send, photos) { screen, box ->
            // the workbox the screen opens with them (its hand-off, which the test above checks)
            val media = ArrayList((screen.shareViewModel()!!.state.value as ShareMediaState.ShareToWorkbox).mediaUri)
            val chat = Robolectric.buildActivity(ContainerActivity::class.java, ContainerActivity.createWorkboxMediaShareDisplayIntent(screen, box, media)).setup()
            val messages = LimeApp.appComponent.workboxChatRepository
            StandInUser.waitUntil { call { messages.queryWorkboxMessages(box).first() }.size == 2 }
            val sent = call { messages.queryWorkboxMessages(box).first() }
            val bucket = HLApiProvider.getAwsCredentials()!!.bucketName
            assertEquals(listOf("gauge photo", "valve photo"), sent.map { message ->
                // its upload, then its send to the workbox's chat on the server
                assertEquals(List(2) { ListenableWorker.Result.success() }, StandInUser.runQueued(message.uuid))
                val url = (call { messages.getWorkboxMessageByUuid(message.uuid) } as MediaWorkboxChatMessage).url
                String(standIn.hosts.http.getObject(bucket, url.substringAfter("/$bucket/")))
            }.sorted())
            chat.close()
        }
    }
}
