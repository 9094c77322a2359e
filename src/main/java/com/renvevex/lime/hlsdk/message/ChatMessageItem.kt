package com.renvevex.lime.hlsdk.message;

import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only getId is declared non-null; server id and participant may be absent.
 */
public interface ChatMessageItem {
    @NotNull String getId();
    @Nullable String getServerId();
    double getTimestamp_UgZLcak();
    @Nullable AbstractNamedAvatarIdentifiable getParticipant();
}
