/*
 * Composes two SmartPinItem rows in a Column inside a bare ComponentActivity, one with a
 * description and a location and one with neither, then measures the composed view and checks it
 * takes up height.
 */
package com.renvevex.lime.fragments.smartpins

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The smart-pins list's asset rows, with and without a location, as the list draws them. */
@RunWith(RobolectricTestRunner::class)
class SmartPinItemTest {

    @Test
    fun assetRowsWithAndWithoutALocationAreDrawn() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Column {
                SmartPinItem(name = "Pump 4", description = "Hall B", errorMessage = null, hasError = false, hasLocation = true)
                SmartPinItem(name = "Valve 7", description = null, errorMessage = null, hasError = false, hasLocation = false)
            }
        }
        // Runs the main looper's pending work so the composition is applied before the view is
        // measured.
        shadowOf(Looper.getMainLooper()).idle()

        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // Exact width with height at most 1920 lets the content choose its own height, so a
        // positive measured height shows the rows were laid out with a size.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        assertTrue(content.measuredHeight > 0)
    }
}
