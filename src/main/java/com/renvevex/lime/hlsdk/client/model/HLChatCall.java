/*
 * Models a chat call holding an optional array of users. It always passes true to the
 * HLAbstractCall constructor and always reports Type.CHAT.
 */
package com.renvevex.lime.hlsdk.client.model;

import com.renvevex.libballyhooj.client.models.User;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HLChatCall extends HLAbstractCall {
    @Nullable
    public final User[] users;

    public HLChatCall(@Nullable User[] users) {
        super(true);
        this.users = users;
    }

    @NotNull
    @Override
    public Type getCallType() {
        return Type.CHAT;
    }

    @Nullable
    public final User[] getUsers() {
        return users;
    }
}
