/*
 * Holds a single shared string constant, "upload_resource_with_id".
 */
package com.renvevex.libballyhooj.comm;

import org.jetbrains.annotations.NotNull;

public final class ConstantsKt {
    @NotNull
    public static final String UPLOAD_RESOURCE_WITH_ID = "upload_resource_with_id";
}
