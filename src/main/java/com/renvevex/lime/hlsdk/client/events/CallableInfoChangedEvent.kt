package com.renvevex.lime.hlsdk.client.events

import com.renvevex.libballyhooj.model.Callable

/**
 * Signal that a Callable model has changed, with the payload being the updated model.
 */
class CallableInfoChangedEvent(val callable: Callable<*>)
