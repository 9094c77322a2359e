/*
 * Single-method sink for call log events, taking a required level and an optional message.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import com.renvevex.lime.hlsdk.client.model.LogLevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CallLogger {
  void sendCallLogEvent(@NotNull LogLevel logLevel, @Nullable String message);
}
