/*
 * Lists the kinds of in-call menu dialog. $ENTRIES wraps values() once in a Kotlin EnumEntries
 * list, which getEntries returns.
 */
package com.renvevex.lime.hlsdk.controllers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InCallMenuDialogType {
    MAIN,
    SHARE,
    MERGE,
    PARTICIPANT,
    CAMERA,
    MIC,
    HANGUP,
    CHAT,
    ANNOTATION;

    private static final EnumEntries<InCallMenuDialogType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<InCallMenuDialogType> getEntries() {
        return $ENTRIES;
    }
}
