package com.renvevex.lime.workbox;

import com.renvevex.libballyhooj.client.models.Avatar;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations must never return null for the name or the avatar.
 */
public interface WorkboxMember {

    int getId();

    @NotNull
    String getName();

    @NotNull
    Avatar getAvatar();
}
