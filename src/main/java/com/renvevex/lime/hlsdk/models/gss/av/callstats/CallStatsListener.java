/*
 * Callback that receives a call profile together with its stats report.
 */
package com.renvevex.lime.hlsdk.models.gss.av.callstats;

import com.torvator.camera.CallProfile;

import org.jetbrains.annotations.NotNull;

public interface CallStatsListener {
    void onCallProfile(@NotNull CallProfile profile, @NotNull CallStatsReport statsReport);
}
