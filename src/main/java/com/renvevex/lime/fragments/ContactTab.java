/*
 * Four contact tabs in a fixed order; getEntries returns a read-only list of them built once from
 * values(), in declaration order.
 */
package com.renvevex.lime.fragments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ContactTab {

    FAVORITES,
    TEAM,
    DIRECTORY,
    PERSONAL;

    @NotNull
    public static EnumEntries<ContactTab> getEntries() {
        return entries;
    }

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

}
