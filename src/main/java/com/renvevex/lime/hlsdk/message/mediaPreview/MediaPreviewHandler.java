/*
 * Receives share actions from a media preview, each identified by a Uri: a photo with its
 * ShareMode, an overlay, or a document.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview;

import android.net.Uri;

import com.renvevex.libballyhooj.gss.models.state.ShareMode;

import org.jetbrains.annotations.NotNull;

public interface MediaPreviewHandler {
    public void onSharePhoto(@NotNull Uri localUri, @NotNull ShareMode shareMode);

    public void onShareOverlay(@NotNull Uri uri);

    public void onShareDocument(@NotNull Uri uri);
}
