/*
 * Converts message text between a plain form and a server format in both directions. The NotNull
 * and Nullable marks allow null only for the attachment argument.
 */
package com.renvevex.lime.hlsdk.message.gss;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GssMessageMapper {
    @NotNull
    public String mapToServerFormat(@NotNull String plainText,
                                    @NotNull String messageType,
                                    @Nullable String attachment,
                                    @NotNull String messageId);

    @NotNull
    public String mapFromServerFormat(@NotNull String serverFormatText);

    @NotNull
    public String mapToServerFormat(@NotNull String plainText);
}
