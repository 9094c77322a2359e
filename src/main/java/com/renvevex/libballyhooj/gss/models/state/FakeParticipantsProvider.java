/*
 * Builds a static two-item list of placeholder StateParticipant objects when the class loads,
 * through the singleton INSTANCE. getFakeParticipants does not hand out that list and always
 * returns an empty one.
 */
package com.renvevex.libballyhooj.gss.models.state;

import android.os.SystemClock;

import com.renvevex.libballyhooj.gss.models.StateParticipant;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class FakeParticipantsProvider {

    public static final boolean USE_FAKE_PARTICIPANTS = false;

    /**
     * INSTANCE must stay declared above the static block, because static initializers run in text
     * order and the block calls INSTANCE.createParticipant; with the order swapped it would throw
     * NullPointerException.
     */
    @NotNull public final static FakeParticipantsProvider INSTANCE = new FakeParticipantsProvider();

    @NotNull public static final List<StateParticipant> fakeParticipants;
    static {
        @NotNull List<StateParticipant> participants = new ArrayList<StateParticipant>();

        participants.add(INSTANCE.createParticipant("1", "111", "Alex"));
        participants.add(INSTANCE.createParticipant("2", "222", "Sam"));

        fakeParticipants = participants;
    }

    /**
     * Only pid, deviceId and name vary with the caller. The second argument is "user-" plus
     * SystemClock.elapsedRealtimeNanos() at the moment of the call, so each participant gets a
     * time-based value, and all other arguments are fixed.
     */
    public final StateParticipant createParticipant(String pid, String deviceId, String name) {
        return new StateParticipant(
                pid,
                "user-" + SystemClock.elapsedRealtimeNanos(),
                name,
                "",
                2,
                "",
                true,
                deviceId,
                true,
                true,
                null,
                null,
                null,
                new ArrayList<>(),
                true,
                true,
                true,
                12.0,
                "",
                "",
                "",
                "LL",
                "#fff444",
                0,
                0,
                false,
                null,
                false);
    }

    /**
     * Returns Kotlin's shared empty list, which cannot be modified, and never the fakeParticipants
     * list.
     */
    @NotNull
    public final List<StateParticipant> getFakeParticipants() {
        // Fake participants are off (USE_FAKE_PARTICIPANTS), so sessions get none.
        return CollectionsKt.emptyList();
    }

}
