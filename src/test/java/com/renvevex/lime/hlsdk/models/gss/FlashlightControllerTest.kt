package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.libballyhooj.gss.models.FlashlightState
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.GssSessionState
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.events.SetFlashlightEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class FlashlightControllerTest {

    class Torch {
        val events = mutableListOf<SetFlashlightEvent>()
        @Subscribe fun onSet(e: SetFlashlightEvent) { events += e }
    }

    private val torch = Torch()
    private val controller = FlashlightController(HLGssVideoManager, HLGssVideoManager)

    /** A schema-16 state whose receiver "r" has a flashlight that the session turned on. */
    private fun state(taskField: TaskFieldType): GssSessionState {
        val receiver = StateParticipant.Builder().apply { participantId = "r" }.build().apply { flashlightAvailable = true }
        return Proxy.newProxyInstance(GssSessionState::class.java.classLoader, arrayOf(GssSessionState::class.java)) { _, method, _ ->
            when (method.name) {
                "getVersion" -> 16
                "getTaskFieldType" -> taskField
                "getReceiverId" -> "r"
                "getStateParticipants" -> mutableMapOf("r" to receiver)
                "getFlashlightOn" -> true
                else -> null
            }
        } as GssSessionState
    }

    @Before
    fun setUp() {
        EventBus.getDefault().register(torch)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(torch)
    }

    @Test
    fun onlyLiveOrFrozenFieldsOfferTheReceiversFlashlight() {
        controller.invalidateFlashlightState(state(TaskFieldType.LIVE))
        assertEquals(FlashlightState(flashlightAvailable = true, flashlightOn = true), controller.flashlightState.value)

        controller.invalidateFlashlightState(state(TaskFieldType.GHOP))
        assertEquals(FlashlightState(flashlightAvailable = false, flashlightOn = false), controller.flashlightState.value)
    }

    @Test
    fun onlyTheReceiverLightsItsOwnTorch() {
        // the local participant is not the receiver here, so its torch is told to stay off
        controller.invalidateFlashlightState(state(TaskFieldType.LIVE))
        assertEquals(listOf(SetFlashlightEvent(false)), torch.events)
    }
}
