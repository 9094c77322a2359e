/*
 * Drives a notification manager that adds its notification views to a plain LinearLayout. Each
 * test reads the shown notification as the layout's first child and counts the children to see it
 * leave. The listener counts only dismissals of permanent notifications. One test shows a
 * permanent notification tied to a kill event and pushes progress into it. The other shows a
 * notification given only a message and a type, which the paused main looper's clock removes once
 * five seconds pass.
 */
package com.renvevex.lime.hlsdk.views.incallnotification

import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.InCallNotificationListener
import com.renvevex.lime.hlsdk.controllers.InCallNotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * In-call notifications: a photo or document on its way shows its progress until its kill event,
 * other notifications go by themselves after a while.
 */
@RunWith(RobolectricTestRunner::class)
class InCallNotificationTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test gets a fresh
     * layout, counter and manager.
     */
    private val layout = LinearLayout(ApplicationProvider.getApplicationContext())
    private var dismissed = 0
    private val manager = InCallNotificationManager(layout, object : InCallNotificationListener {
        override fun onPermanentNotificationShowed() {}
        override fun onPermanentNotificationDismissed() {
            dismissed++
        }
    })

    @Test
    fun aTransmissionShowsItsProgressUntilItsKillEvent() {
        manager.showInCallNotification("Sending photo", NotificationType.INFO, DismissType.PERMANENT,
            NotificationKillEvent.TRANSMITTING_PHOTO_OR_DOCUMENT)

        manager.changeProgressBar(40, false)

        val view = layout.getChildAt(0)
        assertEquals(40, view.findViewById<ProgressBar>(R.id.notification_progress_bar).progress)
        assertEquals("40%", view.findViewById<TextView>(R.id.percent_text).text.toString())

        // Another kill event leaves it; its own removes it.
        manager.onNotificationKillEvent(NotificationKillEvent.CALL_QUALITY_KNOWN)
        assertEquals(1, layout.childCount)
        manager.onNotificationKillEvent(NotificationKillEvent.TRANSMITTING_PHOTO_OR_DOCUMENT)
        assertEquals(0, layout.childCount)
        // Exactly one dismissal is counted, so the unrelated kill event did not reach the
        // listener.
        assertEquals(1, dismissed)
    }

    @Test
    fun aTemporalNotificationGoesAfterFiveSecondsAndHasNoProgress() {
        manager.showInCallNotification("Muted", NotificationType.ALERT)
        val view = layout.getChildAt(0)
        assertEquals("Muted", view.findViewById<TextView>(R.id.message_text).text.toString())
        assertNull(view.findViewById<ProgressBar>(R.id.notification_progress_bar))

        // Progress reaches only a progress notification.
        manager.changeProgressBar(50, false)

        // Advancing the paused main looper by five seconds runs the removal the manager scheduled
        // when the notification was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(0, layout.childCount)
    }
}
