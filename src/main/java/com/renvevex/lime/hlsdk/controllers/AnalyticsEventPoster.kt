package com.renvevex.lime.hlsdk.controllers

import com.renvevex.lime.hlsdk.events.AnalyticsEvent

import kotlin.jvm.internal.DefaultConstructorMarker

import org.greenrobot.eventbus.EventBus

object AnalyticsEventPoster {

    // The marker parameter is not used; it is part of the method's signature only
    @JvmStatic
    fun postAnalyticsEvent(
        eventCategory: String,
        eventName: String,
        number: Int,
        marker: DefaultConstructorMarker?,
        bus: EventBus
    ) {
        // Posts one event to the given bus; marker plays no part in it.
        bus.post(AnalyticsEvent(eventCategory, eventName, number))
    }

}
