/*
 * A user message with text and optional procedure info, both in its JSON; the sender is set at
 * construction and the procedure info stays null until set.
 */
package com.talsatra.common.quickBlox.messages;

import com.talsatra.common.quickBlox.messages.ticket_procedure.ProcedureInfo;
import com.google.gson.annotations.SerializedName;

/**
 * A text message; a procedure's progress is told by a text message carrying its procedure info.
 */
public class TextChatMessage extends AbsUserChatMessage {
    @SerializedName("text")
    private String mText;
    @SerializedName("procedure_info")
    private ProcedureInfo mProcedureInfo;

    public TextChatMessage(String text, int senderId) {
        super(MessageType.Text, senderId);
        mText = text;
    }

    public String getMessage() {
        return mText;
    }

    public ProcedureInfo getProcedureInfo() {
        return mProcedureInfo;
    }

    public void setProcedureInfo(ProcedureInfo procedureInfo) {
        mProcedureInfo = procedureInfo;
    }

    @Override
    public boolean searchText(String query) {
        // Case-insensitive substring match on the text only; procedure info is not searched, and
        // null text never matches.
        return mText != null && mText.toLowerCase().contains(query.toLowerCase());
    }
}
