/*
 * Defines the two notification settings ALL and MUTE, and exposes them as a Kotlin EnumEntries
 * list.
 */
package com.renvevex.lime.workbox;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum WorkboxNotificationSetting {
    ALL,
    MUTE;

    /**
     * Built once at class initialisation from values(), so each getEntries call returns the same
     * list.
     */
    @NotNull
    private static final EnumEntries<WorkboxNotificationSetting> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<WorkboxNotificationSetting> getEntries() {
        return entries;
    }
}
