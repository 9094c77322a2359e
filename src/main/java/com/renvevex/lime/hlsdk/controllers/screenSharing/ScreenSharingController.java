/*
 * Screen sharing control: supplies the capture intent, receives that request's ActivityResult,
 * stops sharing, and binds a host activity, which may be null.
 */
package com.renvevex.lime.hlsdk.controllers.screenSharing;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScreenSharingController {
    @NotNull Intent getScreenShareIntent();

    void onScreenCaptureRequestResult(@NotNull ActivityResult result);

    void stopScreenSharing();

    void bindActivity(@Nullable ScreenSharingActivity activity);
}
