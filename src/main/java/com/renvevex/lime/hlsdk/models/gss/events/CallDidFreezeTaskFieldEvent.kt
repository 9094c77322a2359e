/*
 * Holds a video manager together with a flag recording whether it is frozen.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager

class CallDidFreezeTaskFieldEvent(val hlGssVideoManager: HLGssVideoManager, val isFrozen: Boolean)
