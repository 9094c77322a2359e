/*
 * Holds the shared preferences file name used for storing translation custom fields.
 */
package com.talsatra.translationrepository.util;

import org.jetbrains.annotations.NotNull;

public final class SharedPrefsManagerKt {
   @NotNull
   private static final String SHARED_PREFS_FILENAME = "translation_custom_fields";
}
