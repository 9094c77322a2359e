/*
 * Checks that four participant-change calls on HLGssVideoManager each post one matching event on
 * the default EventBus. Collector is registered before each test and unregistered after it, and
 * records the events of those four types in arrival order. The test then takes each type out with
 * filterIsInstance and single, so a type posted zero times or twice fails.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.lime.hlsdk.models.renderer.events.CameraOnOffEvent
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorXEvent
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorYEvent
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantVideoEffectEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The session state's participant changes reach the renderer as its events.
 */
@RunWith(RobolectricTestRunner::class)
class HLGssVideoManagerEventsTest {

    class Collector {
        val events = mutableListOf<Any>()
        @Subscribe fun onMirrorX(e: ParticipantImageMirrorXEvent) { events += e }
        @Subscribe fun onMirrorY(e: ParticipantImageMirrorYEvent) { events += e }
        @Subscribe fun onCamera(e: CameraOnOffEvent) { events += e }
        @Subscribe fun onEffect(e: ParticipantVideoEffectEvent) { events += e }
    }

    private val collector = Collector()

    @Before
    fun setUp() {
        // The default bus is process-wide, so the collector is unregistered after each test and a
        // later test's collector does not see these events.
        EventBus.getDefault().register(collector)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(collector)
    }

    @Test
    fun participantChangesArePostedForTheRenderer() {
        // The assertions read the list right after these calls with no waiting, so the test relies
        // on each event being delivered before its call returns; the handlers use EventBus's
        // default posting thread mode.
        HLGssVideoManager.onParticipantMirrorXChanged("remote-1", true)
        HLGssVideoManager.onParticipantMirrorYChanged("remote-1", false)
        HLGssVideoManager.onParticipantVideoEffectChanged("remote-1", 2)
        HLGssVideoManager.onParticipantCameraOnOffChanged("remote-1", true)

        val mirrorX = collector.events.filterIsInstance<ParticipantImageMirrorXEvent>().single()
        assertEquals("remote-1", mirrorX.participantId)
        assertTrue(mirrorX.isMirrorX)
        assertFalse(collector.events.filterIsInstance<ParticipantImageMirrorYEvent>().single().isMirrorY)
        // A freshly built event is compared with equals, so this passes only if the event compares
        // by participant id and effect value rather than by identity.
        assertEquals(ParticipantVideoEffectEvent("remote-1", 2), collector.events.filterIsInstance<ParticipantVideoEffectEvent>().single())
        val camera = collector.events.filterIsInstance<CameraOnOffEvent>().single()
        assertTrue(camera.isOn)
        // The change was made for a remote participant id, so the camera event must be marked as
        // not local.
        assertFalse(camera.isLocal)
    }
}
