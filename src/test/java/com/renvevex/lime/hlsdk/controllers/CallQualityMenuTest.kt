/*
 * Robolectric tests for the call-quality menu: they inflate each row of the list adapter over the
 * selectable statuses and compare its text1 label, in order, with the expected string resources,
 * and check how HLCallQuality maps a server number to a Status.
 */
package com.renvevex.lime.hlsdk.controllers

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The call-quality menu offers audio-plus, SD and HD video, never the unknown state. */
@RunWith(RobolectricTestRunner::class)
class CallQualityMenuTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun menuListsTheThreeProfilesWithTheirLabels() {
        val adapter = CallQualityListAdapter(context, HLCallQuality.Status.selectableValues)
        val parent = FrameLayout(context)
        // A null convertView makes every row inflate fresh, so labels follow the adapter's order.
        val labels = (0 until adapter.count).map {
            adapter.getView(it, null, parent).findViewById<TextView>(android.R.id.text1)!!.text.toString()
        }
        assertEquals(
            listOf(R.string.call_quality_menu_audio_plus, R.string.call_quality_menu_sd_video,
                R.string.call_quality_menu_hd_video).map { context.getString(it) },
            labels)
    }

    @Test
    fun unknownServerValuesReadAsUnknown() {
        assertEquals(HLCallQuality.Status.R720P, HLCallQuality(2, "").status)
        // The test expects 7 to map to UNKNOWN.
        assertEquals(HLCallQuality.Status.UNKNOWN, HLCallQuality(7, "").status)
    }
}
