/*
 * Callback that receives a caption span with its source stream id, its language and whether it is
 * final.
 */
package com.renvevex.lime.hlsdk.models.gss.av.captions;

import org.jetbrains.annotations.NotNull;

public interface CaptionReceiver {
    void onCaption(@NotNull String sourceStreamId, @NotNull String span, @NotNull String spanLanguage, boolean isFinal);
}
