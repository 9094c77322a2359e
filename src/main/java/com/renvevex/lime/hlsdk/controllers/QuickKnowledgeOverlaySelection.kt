/*
 * Selecting a quick knowledge overlay only hands it to the view model's notifyOnQkoInitialized.
 */
package com.renvevex.lime.hlsdk.controllers

import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawableKnowledge

internal suspend fun InCallViewModel.selectQuickKnowledgeOverlay(qko: TelestrationDrawableKnowledge) {
    notifyOnQkoInitialized(qko)
}
