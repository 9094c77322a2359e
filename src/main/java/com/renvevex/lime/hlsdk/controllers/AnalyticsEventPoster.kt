package com.renvevex.lime.hlsdk.controllers

import com.renvevex.lime.hlsdk.events.AnalyticsEvent

import org.greenrobot.eventbus.EventBus

object AnalyticsEventPoster {

    // A null event name posts the category alone.
    @JvmStatic
    fun postAnalyticsEvent(
        eventCategory: String,
        eventName: String? = null,
        eventBus: EventBus
    ) {
        // Posts one event to the given bus.
        eventBus.post(AnalyticsEvent(eventCategory, eventName ?: ""))
    }

}

/**
 * Posts an analytics event on this bus.
 */
fun EventBus.postAnalyticsEvent(eventCategory: String, eventName: String? = null) =
    AnalyticsEventPoster.postAnalyticsEvent(eventCategory, eventName, this)
