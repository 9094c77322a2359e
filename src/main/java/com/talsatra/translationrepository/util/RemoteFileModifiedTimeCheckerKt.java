/*
 * Holds the HTTP header name and seconds-to-milliseconds factor used for checking remote
 * modification times.
 */
package com.talsatra.translationrepository.util;

import org.jetbrains.annotations.NotNull;

public final class RemoteFileModifiedTimeCheckerKt {
    @NotNull
    private static final String LAST_MODIFIED_HEADER = "Last-Modified";
    private static final int MILLISECONDS_IN_SECOND = 1000;
}
