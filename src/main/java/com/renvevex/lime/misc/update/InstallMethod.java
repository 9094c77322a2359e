/*
 * Lists three ways the app can be installed and exposes them as Kotlin EnumEntries.
 */
package com.renvevex.lime.misc.update;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum InstallMethod {
    GOOGLE_PLAY, VUZIX_STORE, APK_DOWNLOAD;

    /**
     * Built once from values() when the class loads, so getEntries returns the same object on each
     * call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<InstallMethod> getEntries() {
        return $ENTRIES;
    }
}
