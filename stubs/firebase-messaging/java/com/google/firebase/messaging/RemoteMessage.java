// Stand-in for com.google.firebase:firebase-messaging's RemoteMessage (push): a message's sender,
// id and data, as the service receives them.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final String messageId;
    private final Map<String, String> data;

    public RemoteMessage(@Nullable String from, @Nullable String messageId, @Nullable Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    @Nullable
    public String getMessageId() {
        return messageId;
    }

    @NonNull
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
