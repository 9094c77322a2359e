/*
 * Drives the smart pins feature end to end under Robolectric. Activities are built from intents,
 * and view models are taken from their stores. Workers are created through the app's WorkManager
 * factory and run directly, and server state is read back through HLClient. Each test signs in one
 * user through the StandInUser rule and creates data either on the server, then runs
 * SyncSmartPinsWorker to pull it, or on a screen, then runs that kind's create, update and delete
 * worker with the item's uuid to push it. Screen state is polled with StandInUser.waitUntil, and
 * collector jobs are kept and cancelled after each test.
 */
package com.renvevex.lime.smartpins

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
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
import com.renvevex.lime.controllers.smartPins.area.AddEditAreaViewModel
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel
import com.renvevex.lime.fragments.smartpins.SmartAreas
import com.renvevex.lime.fragments.smartpins.SmartPins
import com.renvevex.lime.fragments.smartpins.SmartPinsViewModel
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.smartpins.worker.AreaCUDWorker
import com.renvevex.lime.smartpins.worker.AssetCUDWorker
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
 * Dagger graph and workers against the Galdr stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SmartPinsStandInTest {

    /**
     * JUnit needs the rule on a public getter, hence the get: target.
     */
    @get:Rule
    val standIn = StandInUser()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Jobs that smartPins() launches on GlobalScope live on after a test unless cancelled here.
     */
    private val collecting = mutableListOf<Job>()

    @Before
    fun signInCarol() {
        standIn.signIn("carol@example.com", "pin-keeper-3")
        // Fails early if the sign-in did not pick the enterprise the rest of the test relies on.
        assertEquals("Example Works", standIn.galdr.defaultEnterprise?.name)
        // animations off, as on a test device: a screen's spinner would otherwise ask for the next
        // frame at once in every frame, and the host's main looper would never idle
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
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
        // Casting the application context gives the app's own worker factory and executor, so
        // workers get the app's dependencies.
        val config = (context as Configuration.Provider).workManagerConfiguration
        // A fresh id, the given input, no tags and attempt 0. The progress and foreground updaters
        // return futures that are never completed.
        val params = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            config.executor, workManager.workTaskExecutor, config.workerFactory, { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // Builds the worker by class name through the app's factory and casts it. The cast fails
        // if the factory returns null or a non-coroutine worker.
        val created = config.workerFactory.createWorker(context, worker.name, params) as CoroutineWorker
        return call { created.doWork() }
    }

    private fun <T> call(block: suspend () -> T): T {
        // Unconfined starts the block on this thread and lets it resume on whichever thread wakes
        // it. waitUntil polls for completion, and getCompleted rethrows the block's exception if
        // it failed.
        val result = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.DEFAULT) { block() }
        StandInUser.waitUntil { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    private fun smartPins(): SmartPinsViewModel {
        // Each call builds a new activity through create, start and resume, and takes the view
        // model from that activity's store with its own factory.
        val screen = Robolectric.buildActivity(LimeSingleActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(screen, screen.viewModelFactory)[SmartPinsViewModel::class.java]
        // the screen collects the state while it shows
        collecting += GlobalScope.launch(Dispatchers.Main) { viewModel.state.collect {} }
        // Runs the main-thread collector launch before returning, so the state is being collected
        // when data changes.
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel
    }

    /**
     * Reads the first value a fresh collection of the state gives, so each poll in waitUntil sees
     * the current state.
     */
    private fun SmartPinsViewModel.shown() = call { state.first() }

    /** the screen the intent opens and the view model its navigation entry holds, in its store within the activity's */
    private inline fun <reified VM : ViewModel> open(intent: Intent): VM {
        val screen = Robolectric.buildActivity(LimeSingleActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val store = screen.viewModelStore
        // Reads every Map-typed declared field of each view model held in the activity's store,
        // and keeps the ViewModelStore values inside those maps.
        val stores = store.keys().mapNotNull { store[it] }.flatMap { held ->
            held.javaClass.declaredFields.filter { Map::class.java.isAssignableFrom(it.type) }
                .flatMap { (it.apply { isAccessible = true }.get(held) as Map<*, *>).values }
        }.filterIsInstance<ViewModelStore>()
        // single() throws unless exactly one nested store holds a view model of the requested
        // type.
        return stores.flatMap { s -> s.keys().mapNotNull { s[it] } }.filterIsInstance<VM>().single()
    }

    /** the opened screen is to close once its view model has saved */
    private fun AddEditAreaViewModel.left() = StandInUser.waitUntil { state.value.shouldLeaveScreen }

    /**
     * The cast throws if the asset screen is in another state, such as SelectArea, at the moment
     * it is read.
     */
    private fun AddEditAssetViewModel.left() = StandInUser.waitUntil { (call { state.first() } as AddEditAssetViewModel.State).shouldLeaveScreen }

    /**
     * Lists every area the server holds, deleted ones included, as uuid, name and deleted flag.
     */
    private fun serverAreas() = ((StandInUser.settle(HLClient.getAreasListPaginated(-1, null)) as Map<*, *>)["entries"] as Array<*>)
        .map { (it as Map<*, *>).let { area -> Triple(area["uuid"], area["name"], area["deleted"]) } }

    private fun serverAssets() = ((StandInUser.settle(HLClient.getAssetsListPaginated(-1, null)) as Map<*, *>)["entries"] as Array<*>)
        .map { it as Map<*, *> }

    /** Areas and assets on the server are synced and listed, an area's assets once it is chosen */
    @Test
    fun syncedAreasAndTheirAssetsAreListed() {
        // Created straight on the server; the returned map's id is the area id the asset needs.
        val area = StandInUser.settle(HLClient.createArea(CreateAreaRequest("area-1", "Plant 2", 45.0, 7.0))) as Map<*, *>
        StandInUser.settle(HLClient.createAsset(CreateAssetRequest(area["id"] as Int, "asset-1", "Pump 4", 45.1, 7.1,
            "main pump", "SN-4", "P-400", false, null)))
        // The screen starts collecting before the sync, so its state must update when the worker
        // stores the areas.
        val viewModel = smartPins()

        assertEquals(ListenableWorker.Result.success(), run(SyncSmartPinsWorker::class.java))
        StandInUser.waitUntil { (viewModel.shown() as? SmartAreas)?.areas?.map { it.name } == listOf("Plant 2") }
        val areas = viewModel.shown() as SmartAreas
        // Choosing an area turns the view model's state from SmartAreas into SmartPins with that
        // area's assets.
        areas.onAreaSelected(areas.areas[0])
        StandInUser.waitUntil { (viewModel.shown() as? SmartPins)?.pins?.map { it.name } == listOf("Pump 4") }
    }

    /**
     * An area added and edited on its screen and deleted from the list, each change
     * uploaded by its worker and then held by the server
     */
    @Test
    fun anAreaAddedEditedAndDeletedOnItsScreensReachesTheServer() {
        val add = open<AddEditAreaViewModel>(LimeSingleActivity.createAddAreaIntent(context))
        add.state.value.nameInput.onValueChange("Dock 3")
        // Coordinates are typed as one latitude,longitude string.
        add.state.value.coordinatesInput.onValueChange("45.1,7.2")
        add.saveArea()
        add.left()
        val list = smartPins()
        StandInUser.waitUntil { (list.shown() as SmartAreas).areas.isNotEmpty() }
        // The uuid is assigned locally on save, and the workers find the area by it.
        val uuid = (list.shown() as SmartAreas).areas.single().uuid
        val work = Data.Builder().putString("area_uuid", uuid).build()
        // One worker run uploads the new area, and the server then holds exactly it, not deleted.
        assertEquals(ListenableWorker.Result.success(), run(AreaCUDWorker::class.java, work))
        assertEquals(listOf(Triple(uuid, "Dock 3", false)), serverAreas())

        val edit = open<AddEditAreaViewModel>(LimeSingleActivity.createUpdateAreaIntent(context, uuid))
        // Waits until the stored name has been loaded into the input before changing it.
        StandInUser.waitUntil { edit.state.value.nameInput.value == "Dock 3" }
        edit.state.value.nameInput.onValueChange("Dock 4")
        edit.saveArea()
        edit.left()
        // The same worker and the same input data now send the update.
        assertEquals(ListenableWorker.Result.success(), run(AreaCUDWorker::class.java, work))
        assertEquals(listOf(Triple(uuid, "Dock 4", false)), serverAreas())

        // Deleting from the list keeps the row, flagged deleted, until the worker runs. The server
        // then keeps the area with deleted set to true.
        list.deleteArea((list.shown() as SmartAreas).areas.single())
        StandInUser.waitUntil { (list.shown() as SmartAreas).areas.single().deleted }
        assertEquals(ListenableWorker.Result.success(), run(AreaCUDWorker::class.java, work))
        assertEquals(listOf(Triple(uuid, "Dock 4", true)), serverAreas())
    }

    /**
     * An asset added on its screen, shown, moved to another area with a new name and
     * deleted from the list, each change uploaded by its worker and then held by the server
     */
    @Test
    fun anAssetAddedShownMovedAndDeletedOnItsScreensReachesTheServer() {
        StandInUser.settle(HLClient.createArea(CreateAreaRequest("area-1", "Plant 2", 45.0, 7.0)))
        // Its server id is checked later as the moved asset's area_id.
        val dock = StandInUser.settle(HLClient.createArea(CreateAreaRequest("area-2", "Dock 3", 45.2, 7.2))) as Map<*, *>
        val list = smartPins()
        assertEquals(ListenableWorker.Result.success(), run(SyncSmartPinsWorker::class.java))
        // Both server areas must be stored locally before the add screen and area selection use
        // them.
        StandInUser.waitUntil { (list.shown() as? SmartAreas)?.areas?.size == 2 }

        val add = open<AddEditAssetViewModel>(LimeSingleActivity.createAddAssetIntent(context, "area-1"))
        (call { add.state.first() } as AddEditAssetViewModel.State).run {
            nameInput.onValueChange("Pump 4")
            coordinatesInput.onValueChange("45.1,7.1")
        }
        add.saveAsset()
        add.left()
        (list.shown() as SmartAreas).run { onAreaSelected(areas.single { it.name == "Plant 2" }) }
        StandInUser.waitUntil { (list.shown() as? SmartPins)?.pins?.size == 1 }
        val uuid = (list.shown() as SmartPins).pins.single().uuid
        // Assets are found by the worker under the key asset_uuid.
        val work = Data.Builder().putString("asset_uuid", uuid).build()
        assertEquals(ListenableWorker.Result.success(), run(AssetCUDWorker::class.java, work))
        assertEquals(listOf("Pump 4"), serverAssets().map { it["name"] })

        // Opening the screen and reading its first state run inside call, because first()
        // suspends.
        val shown = call { open<ShowAssetViewModel>(LimeSingleActivity.createShowAssetIntent(context, uuid)).state.first() }
        assertEquals("Pump 4", (shown as ShowAssetViewModel.ShowAsset).asset.name)
        // The signed-in user created the asset and may edit it.
        assertTrue(shown.canEdit)
        val edit = open<AddEditAssetViewModel>(LimeSingleActivity.createUpdateAssetIntent(context, uuid))
        // The asset's area name shows once the screen has loaded the stored asset.
        StandInUser.waitUntil { (call { edit.state.first() } as AddEditAssetViewModel.State).areaName == "Plant 2" }
        (call { edit.state.first() } as AddEditAssetViewModel.State).nameInput.onValueChange("Pump 5")
        // Switches the state to SelectArea, whose area list supplies the new area.
        edit.onChangeAreaRequested()
        edit.onAreaSelected((call { edit.state.first() } as AddEditAssetViewModel.SelectArea).areas.single { it.name == "Dock 3" })
        edit.saveAsset()
        edit.left()
        assertEquals(ListenableWorker.Result.success(), run(AssetCUDWorker::class.java, work))
        // After the update the server holds one asset, renamed, under the second area's server id
        // and not deleted.
        assertEquals(listOf(Triple("Pump 5", dock["id"], false)), serverAssets().map { Triple(it["name"], it["area_id"], it["deleted"]) })

        // Returns the list from an area's assets to the areas.
        list.selectArea()
        StandInUser.waitUntil { list.shown() is SmartAreas }
        (list.shown() as SmartAreas).run { onAreaSelected(areas.single { it.name == "Dock 3" }) }
        StandInUser.waitUntil { (list.shown() as? SmartPins)?.pins?.size == 1 }
        list.deleteAsset((list.shown() as SmartPins).pins.single())
        // As with areas, the row stays, flagged deleted, until the worker sends the delete.
        StandInUser.waitUntil { (list.shown() as SmartPins).pins.single().deleted }
        assertEquals(ListenableWorker.Result.success(), run(AssetCUDWorker::class.java, work))
        // The server keeps the asset, flagged deleted.
        assertEquals(listOf(true), serverAssets().map { it["deleted"] })
    }
}
