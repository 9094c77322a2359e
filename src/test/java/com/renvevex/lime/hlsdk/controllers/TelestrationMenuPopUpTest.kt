/*
 * Robolectric tests drive a TelestrationMenuPopUp inside a real activity and record each listener
 * callback as a string, so the assertions check both which callbacks fired and their order.
 * showMenu builds the activity, shows the popup against an anchor view and returns the popup's
 * content view, which the tests then click.
 */
package com.renvevex.lime.hlsdk.controllers

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.Tool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TelestrationMenuPopUpTest {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : TelestrationMenuClickListener {
        override fun onArrowSelected() { calls += "arrow" }
        override fun onPenSelected() { calls += "pen" }
        override fun onPinSelected() { calls += "pin" }
        override fun onColorSelected(color: TelestrationColor) { calls += "color:$color" }
        override fun onTelestrationMenuDismissed() { calls += "menuDismissed" }
        override fun onDismiss() { calls += "dismiss" }
    }

    private fun showMenu(): Pair<TelestrationMenuPopUp, View> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Material theme is set before any views are inflated.
        activity.setTheme(R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val anchor = View(activity).also { container.addView(it) }
        // The menu starts with red and the pen tool; the first test expects this to select
        // pen_wrapper and color4.
        val menu = TelestrationMenuPopUp(container, Color.parseColor(TelestrationColor.RED.hexValue), Tool.PEN, false)
        menu.setListener(listener)
        menu.showPopupWindow(anchor)
        // This reads the most recent popup shown by the application, so it only works after
        // showPopupWindow has run.
        return menu to shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /** The menu opens on the current tool and colour; a tap picks a tool or colour for the host. */
    @Test
    fun menuShowsCurrentChoiceAndReportsPicks() {
        val (_, content) = showMenu()
        assertTrue(content.findViewById<View>(R.id.pen_wrapper).isSelected)
        assertTrue(content.findViewById<View>(R.id.color4).isSelected)

        content.findViewById<View>(R.id.arrow_wrapper).performClick()
        content.findViewById<View>(R.id.color2).performClick()

        // Tapping color2 reports GREEN, and each tap adds exactly one entry in tap order.
        assertEquals(listOf("arrow", "color:GREEN"), calls)
        assertTrue(content.findViewById<View>(R.id.arrow_wrapper).isSelected)
        assertFalse(content.findViewById<View>(R.id.pen_wrapper).isSelected)
        assertTrue(content.findViewById<View>(R.id.color2).isSelected)
        assertFalse(content.findViewById<View>(R.id.color4).isSelected)
    }

    /** Re-tapping the active tool closes the menu, after the host has heard the pick. */
    @Test
    fun tappingTheActiveToolClosesTheMenu() {
        val (_, content) = showMenu()
        content.findViewById<View>(R.id.pen_wrapper).performClick()
        // The pick is reported first, then the menu-dismissed callback, then onDismiss.
        assertEquals(listOf("pen", "menuDismissed", "dismiss"), calls)
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    /**
     * The menu is never shown here, so closeCurrent must finish without calling the listener.
     */
    @Test
    fun closeCurrentBeforeShowingDoesNothing() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // This container is never attached to the activity's content view.
        val menu = TelestrationMenuPopUp(FrameLayout(activity), Color.RED, Tool.PEN, false)
        menu.setListener(listener)
        menu.closeCurrent()
        assertTrue(calls.isEmpty())
    }
}
