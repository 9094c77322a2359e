/*
 * Pairs a video manager with a frozen flag, the same shape as CallDidFreezeTaskFieldEvent.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

class CallWantsToFreezeLocalFieldEvent(val hlGssVideoManager: HLGssVideoManager, val isFrozen: Boolean)
