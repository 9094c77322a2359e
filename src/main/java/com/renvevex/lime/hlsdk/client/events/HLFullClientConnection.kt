package com.renvevex.lime.hlsdk.client.events

import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus

/**
 * Class that tells whether HLFullClient is connected or disconnected.
 */
class HLFullClientConnection(val status: HLConnectionStatus)
