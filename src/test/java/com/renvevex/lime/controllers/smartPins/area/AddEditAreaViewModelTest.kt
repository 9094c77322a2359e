/*
 * Tests the area edit view model against a repository made as a dynamic proxy. The proxy answers
 * only the uuid "a1" with a fixed area and records each area passed to updateArea. The first test
 * loads that area by idling the main looper, types coordinates and a name, saves, and compares the
 * recorded update. The second test asks for an unknown uuid, gets no area and expects the screen
 * to be left.
 */
package com.renvevex.lime.controllers.smartPins.area

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.SmartPinsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * Editing an area: typed coordinates are checked before saving, and a save writes the new name
 * and position to the stored area.
 */
@RunWith(RobolectricTestRunner::class)
class AddEditAreaViewModelTest {
    /**
     * The 1.0 and 2.0 given here are what the coordinates field shows as "1.0,2.0" once the area
     * is loaded.
     */
    private val area = Area(3, "a1", "Plant", 7, 1.0, 2.0, false, Date(0), Date(0), null)
    private val updated = mutableListOf<Area>()

    /**
     * Any repository call other than the two handled here throws UnsupportedOperationException, so
     * an unexpected call fails the test.
     */
    private val repository = java.lang.reflect.Proxy.newProxyInstance(
        SmartPinsRepository::class.java.classLoader, arrayOf(SmartPinsRepository::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getAreaByUuid" -> area.takeIf { args[0] == "a1" }
            "updateArea" -> { updated += args[0] as Area; Unit }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as SmartPinsRepository

    @Test
    fun editChecksCoordinatesAndSavesTheArea() {
        val viewModel = AddEditAreaViewModel(SavedStateHandle(mapOf("area_uuid" to "a1")), repository)
        // Runs the work queued on the main looper, so the area is loaded before its fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1.0,2.0", viewModel.state.value.coordinatesInput.value)

        // A first value of 91 lies outside the ±90 range of a latitude, and the save button turns
        // off.
        viewModel.state.value.coordinatesInput.onValueChange("91,0")
        assertFalse(viewModel.state.value.saveButtonEnabled)
        viewModel.state.value.coordinatesInput.onValueChange("45.5, -9")
        assertTrue(viewModel.state.value.saveButtonEnabled)
        viewModel.state.value.nameInput.onValueChange("Plant B")

        viewModel.saveArea()
        shadowOf(Looper.getMainLooper()).idle()

        // Every other field of the area is kept as loaded.
        assertEquals(listOf(area.copy(name = "Plant B", positionLatitude = 45.5, positionLongitude = -9.0)), updated)
        assertTrue(viewModel.state.value.shouldLeaveScreen)
    }

    @Test
    fun missingAreaLeavesTheScreen() {
        // "gone" is not "a1", so the proxy's lookup returns null.
        val viewModel = AddEditAreaViewModel(SavedStateHandle(mapOf("area_uuid" to "gone")), repository)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.state.value.shouldLeaveScreen)
    }
}
