/*
 * Defines the three states REPORTED, ASSIGNED and CLOSED, and exposes them as a Kotlin EnumEntries
 * list.
 */
package com.renvevex.lime.workbox;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Status {
    REPORTED,
    ASSIGNED,
    CLOSED;

    /**
     * Built once at class initialisation from values(), so each getEntries call returns the same
     * list.
     */
    @NotNull
    private static final EnumEntries<Status> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<Status> getEntries() {
        return entries;
    }
}
