/*
 * Carries the full feature list and, separately, the features that changed.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.state.Feature

class FeaturesUpdatedEvent(val features: List<Feature>, val changedFeatures: List<Feature>)
