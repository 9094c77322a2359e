/*
 * Carries the desired flashlight state: true means on, false means off.
 */
package com.renvevex.lime.hlsdk.events

data class SetFlashlightEvent(val flashlightOn: Boolean)
