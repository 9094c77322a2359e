/*
 * Callback for captions, with one method to clear and one that receives a caption translation
 * message.
 */
package com.renvevex.lime.hlsdk.models.gss.av.captions;

import com.renvevex.lime.hlsdk.message.ai.data.model.CaptionTranslationMessage;

import org.jetbrains.annotations.NotNull;

public interface CaptionListener {
    void clear();
    void onTranslation(@NotNull CaptionTranslationMessage captionTranslationMessage);
}
