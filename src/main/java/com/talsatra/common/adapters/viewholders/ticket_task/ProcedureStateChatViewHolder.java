/*
 * Base holder for a one-text system chat message. The constructor finds the message text view,
 * gives it a background chosen by the subclass, and sets equal horizontal padding with zero
 * vertical padding.
 */
package com.talsatra.common.adapters.viewholders.ticket_task;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.fieldbitcommon.R;

public abstract class ProcedureStateChatViewHolder extends RecyclerView.ViewHolder
{
    public TextView mMessageTextView;

    public ProcedureStateChatViewHolder(@NonNull View itemView)
    {
        super(itemView);

        mMessageTextView = (TextView) itemView.findViewById(R.id.message);
        // This runs inside the superclass constructor, so a subclass must return its resource
        // without relying on its own fields, which are not yet initialised.
        mMessageTextView.setBackgroundResource(getBackgroundResource());
        mMessageTextView.setPadding(ResourcesManager.getDimensionPixelSize(R.dimen.dimen_chat_system_message_inner_horizontal_padding)
                , 0
                , ResourcesManager.getDimensionPixelSize(R.dimen.dimen_chat_system_message_inner_horizontal_padding)
                , 0);
    }

    @DrawableRes
    protected abstract int getBackgroundResource();
}
