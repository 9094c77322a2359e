package com.renvevex.lime.smartpins

import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest
import com.renvevex.lime.StandInUser
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.fragments.smartpins.SmartAreas
import com.renvevex.lime.fragments.smartpins.SmartPins
import com.renvevex.lime.fragments.smartpins.SmartPinsViewModel
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.smartpins.worker.AreaCUDWorker
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import java.util.UUID

/**
 * The smart pins of Carol's enterprise (stubs/galdr-server/users.csv) through the app's screens,
 * Dagger graph and workers against the Galdr stand-in (jobs 49, 50).
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SmartPinsStandInTest {

    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val collecting = mutableListOf<Job>()

    @Before
    fun signInCarol() {
        standIn.signIn("carol@example.com", "pin-keeper-3")
        assertEquals("Example Works", standIn.galdr.defaultEnterprise?.name)
    }

    @After
    fun stopCollecting() {
        collecting.forEach { it.cancel() }
    }

    /**
     * The worker as WorkManager builds it with the factory this app hands it, run once (Robolectric
     * reports no network for the queued one; WorkManager, one per process, may hold an earlier
     * test's app).
     */
    private fun run(worker: Class<out CoroutineWorker>, input: Data = Data.EMPTY): ListenableWorker.Result {
        val workManager = WorkManagerImpl.getInstance(context)
        val config = (context as Configuration.Provider).workManagerConfiguration
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            config.executor, workManager.workTaskExecutor, config.workerFactory, { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        val created = config.workerFactory.createWorker(context, worker.name, params) as CoroutineWorker
        return call { created.doWork() }
    }

    private fun <T> call(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    private fun smartPins(): SmartPinsViewModel {
        val screen = Robolectric.buildActivity(LimeSingleActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(screen, screen.viewModelFactory)[SmartPinsViewModel::class.java]
        // the screen collects the state while it shows
        collecting += GlobalScope.launch(Dispatchers.Main) { viewModel.state.collect {} }
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel
    }

    private fun SmartPinsViewModel.shown() = call { state.first() }

    /** job 49: areas and assets on the server are synced and listed, an area's assets once it is chosen */
    @Test
    fun syncedAreasAndTheirAssetsAreListed() {
        val area = StandInUser.settle(HLClient.createArea(CreateAreaRequest("area-1", "Plant 2", 45.0, 7.0))) as Map<*, *>
        StandInUser.settle(HLClient.createAsset(CreateAssetRequest(area["id"] as Int, "asset-1", "Pump 4", 45.1, 7.1,
            "main pump", "SN-4", "P-400", false, null)))
        val viewModel = smartPins()

        assertEquals(ListenableWorker.Result.success(), run(SyncSmartPinsWorker::class.java))
        StandInUser.waitUntil { (viewModel.shown() as? SmartAreas)?.areas?.map { it.name } == listOf("Plant 2") }
        val areas = viewModel.shown() as SmartAreas
        areas.onAreaSelected(areas.areas[0])
        StandInUser.waitUntil { (viewModel.shown() as? SmartPins)?.pins?.map { it.name } == listOf("Pump 4") }
    }

    /** job 50: an area added on its screen is uploaded by its worker and then held by the server */
    @Test
    fun anAreaAddedOnItsScreenReachesTheServer() {
        val adding = Robolectric.buildActivity(LimeSingleActivity::class.java,
            LimeSingleActivity.createAddAreaIntent(context)).setup().get()
        val add = adding.addEditAreaViewModelFactory.create(SavedStateHandle())
        add.state.value.nameInput.onValueChange("Dock 3")
        add.state.value.coordinatesInput.onValueChange("45.1,7.2")
        add.saveArea()
        StandInUser.waitUntil { add.state.value.shouldLeaveScreen }
        val list = smartPins()
        StandInUser.waitUntil { (list.shown() as SmartAreas).areas.isNotEmpty() }
        val added = (list.shown() as SmartAreas).areas.single()

        assertEquals(ListenableWorker.Result.success(),
            run(AreaCUDWorker::class.java, Data.Builder().putString("area_uuid", added.uuid).build()))
        val onServer = StandInUser.settle(HLClient.getAreasListPaginated(-1, null)) as Map<*, *>
        val entries = (onServer["entries"] as Array<*>).map { (it as Map<*, *>)["uuid"] to it["name"] }
        assertEquals(listOf(added.uuid to "Dock 3"), entries)
    }
}
