package com.renvevex.lime.hlsdk.controllers

import com.renvevex.libballyhooj.gss.models.state.Feature
import com.renvevex.libballyhooj.gss.models.state.GssSessionState

/**
 * Selects the disabled features of a session state.
 */
internal object DisabledFeaturesSelector : (GssSessionState) -> List<Feature> {

    /**
     * Being a function object, this can be passed wherever a (GssSessionState) -> List<Feature>
     * selector is expected.
     */
    override operator fun invoke(obj: GssSessionState): List<Feature> {
        return obj.disabledFeatures
    }
}
