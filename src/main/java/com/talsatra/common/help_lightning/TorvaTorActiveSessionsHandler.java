/*
 * Exposes the current banner sessions as LiveData that observers can watch for list changes, and
 * handles joining one session from a Context.
 */
package com.talsatra.common.help_lightning;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TorvaTorActiveSessionsHandler {
    @NotNull
    LiveData<List<BannerSession>> getSessionsData();
    void onSessionJoin(@NotNull Context context, @NotNull BannerSession session);
}
