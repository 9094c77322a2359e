package com.renvevex.lime.hlsdk.controllers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Class that represents the different states that the Option Menu can take.
 */
public enum OptionMenuState {
    /** Represents the option menu looking as in it's first appearance. */
    HOME_SCREEN,
    /** Represents the option menu showing the different options of call quality used. */
    CALL_QUALITY_OPTIONS,
    /** Represents the option menu showing the options for the audio. */
    AUDIO_SETTINGS;

    /**
     * Built once from values(), so getEntries() always returns the same list instance. It lists
     * HOME_SCREEN, CALL_QUALITY_OPTIONS and AUDIO_SETTINGS in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<OptionMenuState> getEntries() {
        return $ENTRIES;
    }
}
