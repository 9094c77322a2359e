/*
 * Bundles the visibility flags for the on-screen in-call controls into one immutable value, with
 * every Boolean flag defaulting to false.
 */
package com.renvevex.lime.hlsdk.controllers

/**
 * Because this is a data class, copy() lets callers change a single flag and keep all the others.
 */
data class InCallOnScreenUiState(
    val isOnScreenCallQualityButtonShown: Boolean = false,
    val isClearSharedContentButtonShown: Boolean = false,
    val isTelestrationMenuShown: Boolean = false,
    val isShareMyCameraShown: Boolean = false,
    val isBackToLiveVideoShown: Boolean = false,
    val docSharingControls: DocSharingControls = DocSharingControls(false, false, false, null, false),
    val recButtonState: RecordingButtonUiState = RecordingButtonUiState(false, false, false)
)
