/*
 * Hands out the given feature list only through a read-only view.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.state.Feature

import java.util.Collections

class DisabledFeaturesUpdatedEvent(private val features: List<Feature>) {
    /**
     * Each read wraps the same backing list, so any later changes to that list still show through.
     */
    val disabledFeatures: List<Feature>
        get() = Collections.unmodifiableList(features)
}
