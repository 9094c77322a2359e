/*
 * Timer task that, each time it runs, calls HLGssVideoManager.shutdownGssClient.
 */
package com.renvevex.lime.hlsdk.models.gss

import java.util.TimerTask

internal class RefreshTask : TimerTask() {
    override fun run() {
        HLGssVideoManager.shutdownGssClient()
    }
}
