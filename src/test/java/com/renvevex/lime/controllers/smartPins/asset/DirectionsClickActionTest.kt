/*
 * Checks DirectionsClickAction, given a latitude, a longitude, a real Robolectric activity as its
 * context and a confirmation state. Invoking it starts a view intent whose navigation uri is built
 * from the two coordinates. When no activity can take that intent, a toast is shown instead. In
 * both tests the confirmation state ends false.
 */
package com.renvevex.lime.controllers.smartPins.asset

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The smart pin's "Get directions" confirmation: navigation first, a plain map next, a toast last.
 */
@RunWith(RobolectricTestRunner::class)
class DirectionsClickActionTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    // The screen hands over its activity as the context.
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun startsNavigationToThePinAndClosesTheConfirmation() {
        val confirmation = mutableStateOf(true)

        DirectionsClickAction(52.5, 13.4, activity, confirmation).invoke()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The first coordinate goes before the comma and the second after it, so 52.5 and 13.4
        // become q=52.5,13.4.
        assertEquals("google.navigation:q=52.5,13.4", started.data.toString())
        assertFalse(confirmation.value)
    }

    @Test
    fun withNoMapsAppTheUserIsToldInsteadOfACrash() {
        // Makes Robolectric fail any start whose intent resolves to no activity, as on a device
        // without a maps app.
        shadowOf(app).checkActivities(true)
        val confirmation = mutableStateOf(true)

        DirectionsClickAction(52.5, 13.4, activity, confirmation).invoke()

        assertEquals("No maps app found", ShadowToast.getTextOfLatestToast())
        assertFalse(confirmation.value)
    }
}
