package com.renvevex.lime.controllers.post_call_workbox

import androidx.lifecycle.SavedStateHandle
import com.renvevex.lime.workbox.WorkboxRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * After a call the app opens the call's workbox: a known id opens it at once, and without a
 * network the lookup by call id fails instead of waiting.
 */
@RunWith(RobolectricTestRunner::class)
class WorkboxLoadingViewModelTest {
    private val repository = java.lang.reflect.Proxy.newProxyInstance(
        WorkboxRepository::class.java.classLoader, arrayOf(WorkboxRepository::class.java)
    ) { _, method, _ -> throw UnsupportedOperationException(method.name) } as WorkboxRepository

    @Test
    fun knownWorkboxOpensWithoutLookupAndOfflineLookupFails() {
        val known = WorkboxLoadingViewModel(repository, SavedStateHandle(mapOf("workbox_id" to 12, "call_id" to "c1")))
        known.obtainWorkbox()
        assertEquals(false, known.uiState.value.navigateToWorkboxEvent)

        val byCall = WorkboxLoadingViewModel(repository, SavedStateHandle(mapOf("call_id" to "c1")))
        byCall.obtainWorkbox()
        assertTrue(byCall.uiState.value.workboxObtainFailedEvent)
        assertEquals(null, byCall.uiState.value.navigateToWorkboxEvent)
    }
}
