package com.renvevex.lime.hlsdk.models.gss.events;

import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;

import org.jetbrains.annotations.Nullable;

/**
 * Event to communicate that a photo lock has been successfully acquired
 */

public final class PhotoLockAcquiredEvent extends AbstractPhotoLockEvent {
    /**
     * Participant and lock type are passed through unchanged, and either may be null.
     */
    public PhotoLockAcquiredEvent(@Nullable StateParticipant participant, @Nullable PhotoLockType lockType) {
        super(participant, lockType);
    }
}
