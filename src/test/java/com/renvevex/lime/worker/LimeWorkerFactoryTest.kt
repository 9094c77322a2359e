/*
 * Checks that LimeWorkerFactory sends each worker class name to the matching assisted factory,
 * returns null for unknown names, and is the factory the application gives WorkManager. factory()
 * makes a reflective proxy for any interface that records that interface in used whenever create
 * is called and returns null for every call. That lets one helper fill all twelve constructor
 * slots and the WorkerParameters dependencies. The first test creates every worker in order and
 * compares the recorded factories with the expected list. The second test resets WorkManager's
 * singleton and reads its configuration.
 */
package com.renvevex.lime.worker

import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import com.renvevex.lime.smartpins.worker.AreaCUDWorker
import com.renvevex.lime.smartpins.worker.AssetCUDWorker
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/**
 * Every worker the app enqueues reaches its own assisted factory through LimeWorkerFactory.
 */
@RunWith(RobolectricTestRunner::class)
class LimeWorkerFactoryTest {
    /**
     * Factory interfaces in the order their create was called, shared by every proxy this test
     * builds.
     */
    private val used = mutableListOf<Class<*>>()

    /**
     * Each proxy answers every method with null, including create, so no real worker is ever
     * built. Only which factory was reached, and in what order, is observed.
     */
    private inline fun <reified F : Any> factory(): F =
        java.lang.reflect.Proxy.newProxyInstance(F::class.java.classLoader, arrayOf(F::class.java)) { _, method, _ ->
            if (method.name == "create") used += F::class.java
            null
        } as F

    /**
     * F is inferred from each constructor parameter's type, so each call builds a proxy of the
     * factory type that slot expects.
     */
    private val workerFactory = LimeWorkerFactory(
        factory(), factory(), factory(), factory(), factory(), factory(),
        factory(), factory(), factory(), factory(), factory(), factory()
    )

    /**
     * The executor lambda runs tasks on the calling thread. The remaining factory() calls fill the
     * other dependency slots with proxies of whatever types they expect.
     */
    private val params = WorkerParameters(
        UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
        { it.run() }, factory(), workerFactory, factory(), factory()
    )

    @Test
    fun eachWorkerClassReachesItsFactoryAndOthersFallBack() {
        val workers = listOf(
            GetAllWorkboxesWorker::class.java to GetAllWorkboxesWorker.Factory::class.java,
            SendWorkboxMessageWorker::class.java to SendWorkboxMessageWorker.Factory::class.java,
            UploadAWSS3Worker::class.java to UploadAWSS3Worker.Factory::class.java,
            ForwardProcedureToWorkboxWorker::class.java to ForwardProcedureToWorkboxWorker.Factory::class.java,
            UpdateProcedureStateWorker::class.java to UpdateProcedureStateWorker.Factory::class.java,
            DeleteWorkboxMessageWorker::class.java to DeleteWorkboxMessageWorker.Factory::class.java,
            UpdateSingleWorkboxWorker::class.java to UpdateSingleWorkboxWorker.Factory::class.java,
            UpdateWorkspaceWorkboxesInfoWorker::class.java to UpdateWorkspaceWorkboxesInfoWorker.Factory::class.java,
            SendLastReadMessageWorker::class.java to SendLastReadMessageWorker.Factory::class.java,
            SyncSmartPinsWorker::class.java to SyncSmartPinsWorker.Factory::class.java,
            AssetCUDWorker::class.java to AssetCUDWorker.Factory::class.java,
            AreaCUDWorker::class.java to AreaCUDWorker.Factory::class.java
        )
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The factory is given fully qualified class names, in the list's order.
        workers.forEach { (worker, _) -> workerFactory.createWorker(context, worker.name, params) }

        // List equality checks both that each worker reached its own factory and that the order
        // matches, with no extra create calls.
        assertEquals(workers.map { it.second }, used)
        // A class the factory does not know is left to WorkManager's default creation.
        assertNull(workerFactory.createWorker(context, "com.example.OtherWorker", params))
        // The unknown name added no entry, so the count stays at twelve after the null case.
        assertEquals(12, used.size)
    }

    /** The application hands WorkManager this factory when WorkManager starts on first use. */
    @Test
    fun theAppHandsWorkManagerItsFactory() {
        // one WorkManager per process: started again for this test's application
        WorkManagerImpl.setDelegate(null)
        // With the delegate cleared, getInstance builds WorkManager again from the application's
        // configuration. The cast exposes the configuration it was built with.
        val workManager = WorkManager.getInstance(ApplicationProvider.getApplicationContext()) as WorkManagerImpl
        assertTrue(workManager.configuration.workerFactory is LimeWorkerFactory)
    }
}
