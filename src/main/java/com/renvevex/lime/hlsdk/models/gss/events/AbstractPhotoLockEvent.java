/*
 * Holds the participant and photo lock type that photo lock events share. Subclasses pass both
 * through this constructor, and each value is exposed both as a public final field and through a
 * matching getter. Either value may be null.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

import com.renvevex.libballyhooj.gss.models.PhotoLockType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;

import org.jetbrains.annotations.Nullable;

/**
 * Base for events about a participant's photo lock
 */

public abstract class AbstractPhotoLockEvent {

    @Nullable
    public final PhotoLockType lockType;
    @Nullable
    public final StateParticipant participant;

    public AbstractPhotoLockEvent(@Nullable StateParticipant participant, @Nullable PhotoLockType lockType) {
        this.participant = participant;
        this.lockType = lockType;
    }

    @Nullable
    public final PhotoLockType getLockType() {
        return lockType;
    }

    @Nullable
    public final StateParticipant getParticipant() {
        return participant;
    }
}
