/*
 * Checks that a photo lock held by another participant blocks a pan-zoom lock but not
 * telestration. stateWithLock builds a GssSessionState through a reflection proxy that answers
 * only the photo locks and participants, and the test puts it straight into
 * HLGssVideoManager.sessionState. The lock manager's refusal is seen as a PhotoLockDeniedEvent,
 * caught by Denials on the default EventBus. tearDown unregisters, clears the session state and
 * refreshes the manager's locks, since both belong to the shared HLGssVideoManager.
 */
package com.renvevex.lime.hlsdk.models.gss.locks

import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockDeniedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PhotoLockManagerTest {

    class Denials {
        val events = mutableListOf<PhotoLockDeniedEvent>()
        @Subscribe fun onDenied(e: PhotoLockDeniedEvent) { events += e }
    }

    private val denials = Denials()

    /** A session state where only [holder] is in the call, holding [type]. */
    private fun stateWithLock(holder: String, type: PhotoLockType): GssSessionState {
        // The only participant, built with just its id.
        val participant = StateParticipant.Builder().apply { participantId = holder }.build()
        return Proxy.newProxyInstance(GssSessionState::class.java.classLoader, arrayOf(GssSessionState::class.java)) { _, method, _ ->
            when (method.name) {
                "getPhotoLocks" -> mapOf(holder to type)
                "getStateParticipants" -> mutableMapOf(holder to participant)
                else -> when (method.returnType) {
                    // A proxy returning null for a primitive return type throws on unboxing, so
                    // each primitive gets a zero or false of its own type.
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Float.TYPE -> 0f
                    java.lang.Double.TYPE -> 0.0
                    java.lang.Long.TYPE -> 0L
                    else -> null
                }
            }
        } as GssSessionState
    }

    @Before
    fun setUp() {
        EventBus.getDefault().register(denials)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(denials)
        HLGssVideoManager.sessionState = null
        // Refreshing drops any lock acquired in the test so the next test starts with none.
        HLGssVideoManager.getLockManager().refresh()
    }

    @Test
    fun aLockHeldByAnotherParticipantRefusesPanZoomButNotTelestration() {
        HLGssVideoManager.sessionState = stateWithLock("remote-1", PhotoLockType.TELESTRATION)
        val locks = HLGssVideoManager.getLockManager()

        // The call returns null and posts one denial of type PAN_ZOOM, read without waiting, so it
        // must be delivered before the call returns.
        assertNull(locks.getPanZoomLockSession())
        assertEquals(PhotoLockType.PAN_ZOOM, denials.events.single().lockType)
        // several participants may telestrate at once
        assertFalse(locks.isLockConflicted(PhotoLockType.TELESTRATION))
    }
}
