package com.talsatra.baseclient.adapters.viewholders;

import android.view.View;

import com.talsatra.common.adapters.ChatViewHolderBase;

/**
 * A row of a knowledge details list. Text rows use it as is; the image, video, audio and document
 * rows extend it with their own views.
 */
public class ChatViewHolder extends ChatViewHolderBase {

    public ChatViewHolder(View view) {
        super(view);
    }
}
