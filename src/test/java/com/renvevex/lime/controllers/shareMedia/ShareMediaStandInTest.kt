package com.renvevex.lime.controllers.shareMedia

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.LimeApp
import com.renvevex.lime.StandInUser
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel.ShareMediaState
import com.renvevex.lime.workboxmessages.worker.PickedFileProvider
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
import java.io.File

/** A photo shared from another app into one of Carol's workboxes (job 47). */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ShareMediaStandInTest {

    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /** the share screen's view model, held by its navigation entry's store within the activity's */
    private fun LimeSingleActivity.shareViewModel(): ShareMediaScreenViewModel? {
        for (key in viewModelStore.keys()) {
            val held = viewModelStore[key] ?: continue
            val stores = held.javaClass.declaredFields.firstOrNull { Map::class.java.isAssignableFrom(it.type) }
                ?.apply { isAccessible = true }?.get(held) as? Map<*, *> ?: continue
            for (store in stores.values.filterIsInstance<ViewModelStore>()) {
                store.keys().mapNotNull { store[it] }.filterIsInstance<ShareMediaScreenViewModel>().firstOrNull()?.let { return it }
            }
        }
        return null
    }

    /** job 47: the shared photo is offered for a workbox and, once one is picked, opens in it */
    @Test
    fun aSharedPhotoIsSentToThePickedWorkbox() {
        standIn.signIn("carol@example.com", "pin-keeper-3")
        val box = call { LimeApp.appComponent.workboxRepository.createWorkbox("Pump 4 leaks", intArrayOf()) }
        val shared = Uri.parse("content://picked/valve.jpg")
        // the sharing app's provider names the file; its bytes are read as a stream
        PickedFileProvider.file = File("valve.jpg")
        Robolectric.setupContentProvider(PickedFileProvider::class.java, "picked")
        shadowOf(context.contentResolver).registerInputStreamSupplier(shared) { "valve photo".byteInputStream() }
        val send = Intent(context, LimeSingleActivity::class.java).setAction(Intent.ACTION_SEND)
            .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared)

        val shown = Robolectric.buildActivity(LimeSingleActivity::class.java, send).setup()
        val screen = shown.get()
        StandInUser.waitUntil { screen.shareViewModel()?.state?.value is ShareMediaState.ReadyToShare }
        val viewModel = screen.shareViewModel()!!
        assertEquals(listOf(shared), (viewModel.state.value as ShareMediaState.ReadyToShare).mediaUri)
        // what the workbox picker (ContainerActivity.createSelectWorkboxForResult) hands back
        viewModel.onWorkboxSelected(box.id, "Pump 4 leaks")
        viewModel.onSendMedia(screen)

        StandInUser.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, opened.component?.className)
        assertEquals(box.id, opened.getIntExtra("workbox_id", 0))
        val media = opened.getParcelableArrayListExtra("media_to_share", Uri::class.java)!!.single()
        // the app's own copy, in its cache
        assertEquals("valve photo", File(media.path!!).readText())
        shown.pause().stop().destroy()
    }
}
