package com.talsatra.common.bus

import org.greenrobot.eventbus.EventBus

/**
 * The app-wide event bus of the knowledge module.
 */
object FBEventBus {

    @get:JvmName("bus")
    val bus: EventBus = EventBus.getDefault()

    @JvmStatic
    fun getBus(): EventBus = bus

    /**
     * Posts the event as sticky. A subscriber that handles it removes it from the sticky events;
     * when none did, notConsumed handles it here.
     */
    @JvmStatic
    fun <T : Any> postStickyWithConsumeCheck(event: T, notConsumed: OnEventNotConsumed<T>) {
        bus.postSticky(event)
        if (bus.getStickyEvent(event.javaClass) === event) {
            notConsumed.onEventNotConsumed(event)
        }
    }

    fun interface OnEventNotConsumed<T> {
        fun onEventNotConsumed(event: T)
    }
}
