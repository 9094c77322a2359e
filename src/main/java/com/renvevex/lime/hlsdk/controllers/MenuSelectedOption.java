/*
 * Two menu selections, with getEntries returning an EnumEntries list built once from values().
 */
package com.renvevex.lime.hlsdk.controllers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MenuSelectedOption {
    TELESTRATION_TOOL,
    EDIT_QKO;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MenuSelectedOption> getEntries() {
        return $ENTRIES;
    }
}
