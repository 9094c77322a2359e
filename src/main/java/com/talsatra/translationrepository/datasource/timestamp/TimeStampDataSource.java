/*
 * Contract for reading a stored timestamp for a language's file and writing a timestamp per
 * language.
 */
package com.talsatra.translationrepository.datasource.timestamp;

import org.jetbrains.annotations.NotNull;

public interface TimeStampDataSource {
    long getFileTimestamp(@NotNull String languageCode, @NotNull String fileName);
    void setFileTimestamp(@NotNull String languageCode, long timestamp);
}
