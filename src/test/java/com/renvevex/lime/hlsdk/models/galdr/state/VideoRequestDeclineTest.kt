package com.renvevex.lime.hlsdk.models.galdr.state

import com.renvevex.lime.hlsdk.client.model.NoAnswerReason
import com.renvevex.lime.hlsdk.models.galdr.events.SessionVideoRequestDeclinedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A declined video request: Galdr's reason code becomes a NoAnswerReason, and the call ends only
 * once every request of the session was explicitly declined.
 */
class VideoRequestDeclineTest {

    private fun declined(code: Int) =
        SessionVideoRequestDeclinedEvent("7", "session", "decliner", "Dana", "req-1", code, "").reason

    @Test
    fun galdrReasonCodesMapToNoAnswerReasonsAndBack() {
        assertEquals(NoAnswerReason.CALL_DECLINED, declined(0))
        assertEquals(NoAnswerReason.CALL_BUSY, declined(1))
        assertEquals(NoAnswerReason.CALL_NO_ANSWER_TIMEOUT, declined(2))
        assertEquals(NoAnswerReason.NO_EXPERTS_AVAILABLE, declined(3))
        assertEquals(NoAnswerReason.CALL_BUSY, declined(42))
        NoAnswerReason.values().forEach { assertEquals(it, declined(it.code)) }
    }

    @Test
    fun allRequestsMustBeDeclinedEvenAfterTheRequestArrayIsReplaced() {
        val entry = HLVideoEntryInfo("session", "token", "Dana", "", "7",
            GaldrRequestArray(arrayOf("a", "b"), GaldrRequestArray.RequestDirection.OUTGOING))
        entry.onRequestDeclined("a")
        assertFalse(entry.isAllRequestIdsDeclined())

        entry.galdrRequestArray = GaldrRequestArray(arrayOf("a", "b"), GaldrRequestArray.RequestDirection.OUTGOING)
        entry.onRequestDeclined("b")
        assertTrue(entry.isAllRequestIdsDeclined())
    }

    @Test
    fun noRequestIdsIsNeverAllDeclined() {
        val entry = HLVideoEntryInfo("session", "token", null, null, null,
            GaldrRequestArray(null, GaldrRequestArray.RequestDirection.NO_REQUEST))
        assertFalse(entry.isAllRequestIdsDeclined())
        assertEquals("", entry.contactId)
    }
}
