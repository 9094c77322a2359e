/*
 * Adds nothing to its parent; subclasses still supply the background through
 * getBackgroundResource, which is applied when the parent constructor runs.
 */
package com.talsatra.common.adapters.viewholders.ticket_task;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ProcedureStepSystemMessageChatViewHolder extends ProcedureStateChatViewHolder
{

    public ProcedureStepSystemMessageChatViewHolder(@NonNull View itemView)
    {
        super(itemView);
    }
}
