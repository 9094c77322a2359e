/*
 * Single-method callback that is handed a non-null BannerSession through onSessionRequested.
 */
package com.renvevex.lime.hlsdk.core.ui.session_banner;

import org.jetbrains.annotations.NotNull;

public interface SessionRequestedListener {
    
    public abstract void onSessionRequested(@NotNull
    com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession bannerSession);
}
