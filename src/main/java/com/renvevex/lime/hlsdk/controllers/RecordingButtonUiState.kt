/*
 * Immutable value holding visibility, on and enabled flags for a recording button.
 */
package com.renvevex.lime.hlsdk.controllers

data class RecordingButtonUiState(val isShown: Boolean, val isOn: Boolean, val isEnabled: Boolean)
