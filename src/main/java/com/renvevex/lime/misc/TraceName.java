/*
 * Enum of trace names, each carrying the lowercase string used as its external value.
 */
package com.renvevex.lime.misc;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TraceName {
    WORKBOX_NOTIFICATION_TO_UI("workbox_notification_to_ui")
    ;

    /**
     * Built once from values(), so getEntries returns the same list on every call, like Kotlin's
     * entries property.
     */
    private static final EnumEntries<TraceName> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    private final String value;

    TraceName(final String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    @NotNull
    public static EnumEntries<TraceName> getEntries() {
        return ENTRIES;
    }

}
