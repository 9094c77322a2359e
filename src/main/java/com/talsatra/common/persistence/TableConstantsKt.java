/*
 * Holds SQLite column type keywords as shared string constants: INTEGER, TEXT and REAL.
 */
package com.talsatra.common.persistence;

import org.jetbrains.annotations.NotNull;

public final class TableConstantsKt {
    @NotNull
    public static final String INT_TYPE = "INTEGER";

    @NotNull
    public static final String TEXT_TYPE = "TEXT";

    @NotNull
    public static final String REAL_TYPE = "REAL";

}
