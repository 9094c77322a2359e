/*
 * Enumerates the system message kinds a workbox can carry: open and closed state, participant and
 * guest changes, and live sessions.
 */
package com.renvevex.lime.workboxmessages.data.entity;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SystemWorkboxMessageSubtype {
    WorkboxOpened,
    WorkboxClosed,
    WorkboxReopened,
    ParticipantAdded,
    ParticipantRemoved,

    LiveSessionStarted,
    LiveSessionEnded,

    // guests
    GuestAdded,
    GuestJoined,
    GuestRemoved;

    @NotNull
    public static EnumEntries<SystemWorkboxMessageSubtype> getEntries() {
        return entries;
    }

    /**
     * Built once from values(), which runs after all ten constants exist, so the list keeps their
     * declaration order.
     */
    private static final EnumEntries<SystemWorkboxMessageSubtype> entries = EnumEntriesKt.enumEntries(values());
}
