package com.renvevex.lime.hlsdk.models.gss.events;

import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;

import org.jetbrains.annotations.Nullable;

/**
 * Event to communicate that a photo lock was refused because another participant holds it
 */
public final class PhotoLockDeniedEvent extends AbstractPhotoLockEvent {
    public PhotoLockDeniedEvent(@Nullable StateParticipant participant, @Nullable PhotoLockType lockType) {
        super(participant, lockType);
    }
}
