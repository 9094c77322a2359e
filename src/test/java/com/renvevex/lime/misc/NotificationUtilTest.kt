/*
 * Posts two missed-call notifications for different sessions, then collects the pending intent of
 * each notification's first action from the shadow notification manager. It picks the intent whose
 * last saved intent carries the first session id and checks that it was not cancelled. Posting the
 * second notification must therefore leave the first one's join intact.
 */
package com.renvevex.lime.misc

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Missed-call notifications: each offers to join its own call's session.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationUtilTest {

    @Test
    fun anEarlierMissedCallsJoinStillWorksAfterTheNextMissedCall() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        NotificationUtil.displayMissedCallNotification(context, HLVideoEntryInfo("session-1", "token", arrayOf("Ann"), null, null))
        NotificationUtil.displayMissedCallNotification(context, HLVideoEntryInfo("session-2", "token", arrayOf("Bob"), null, null))

        val joins = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
            .mapNotNull { it.actions?.firstOrNull()?.actionIntent }
        // single() fails unless exactly one join intent carries the first session id, so a missing
        // first join fails the test, and so does a second join that also points at that session.
        val firstJoin = joins.single { shadowOf(it).savedIntents.last().getStringExtra("EXTRA_SESSION_ID_LABEL") == "session-1" }
        assertFalse(shadowOf(firstJoin).isCanceled)
    }
}
