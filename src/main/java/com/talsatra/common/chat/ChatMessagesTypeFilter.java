/*
 * Two chat message filters whose toString returns a label read from string resources.
 */
package com.talsatra.common.chat;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.fieldbitcommon.R;

import org.jetbrains.annotations.NotNull;

public enum ChatMessagesTypeFilter
{
    LOGIC(R.string.chat_message_filter_logic),
    REGULAR(R.string.chat_message_filter_regular);

    private final String mDisplayName;

    ChatMessagesTypeFilter(int displayNameResId)
    {
        // The label is resolved once, when the enum class initialises, so later locale changes are
        // not reflected.
        mDisplayName = BaseTalsaTraApplication.getContext().getString(displayNameResId);
    }

    @NotNull
    @Override
    public String toString()
    {
        return mDisplayName;
    }
}
