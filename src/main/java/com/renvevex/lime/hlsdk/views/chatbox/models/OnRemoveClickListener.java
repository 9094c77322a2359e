/*
 * Callback invoked with a non-null attachment item to remove.
 */
package com.renvevex.lime.hlsdk.views.chatbox.models;

import org.jetbrains.annotations.NotNull;

public interface OnRemoveClickListener {
    void onClickToRemove(@NotNull AttachItem attachItem);
}
