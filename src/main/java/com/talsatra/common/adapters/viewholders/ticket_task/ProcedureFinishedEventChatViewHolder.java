/*
 * Holds the views of a chat row that reports a finished procedure and pairs the row with a
 * separate system-message holder. The constructor looks the child views up once. The base class is
 * given that companion holder's item view as the bottom-anchored content view, not this row's own
 * view.
 */
package com.talsatra.common.adapters.viewholders.ticket_task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talsatra.common.adapters.ChatViewHolderBase;
import com.talsatra.fieldbitcommon.R;

public abstract class ProcedureFinishedEventChatViewHolder extends ChatViewHolderBase
{
    public TextView mProcedureName;
    public TextView mCommentsBody;
    public View mCommentsLayout;
    public ImageView mIcon;
    public TextView mCaption;
    public TextView mCompletedLabel;
    public TextView mIncompleteLabel;

    public ProcedureStateChatViewHolder mSystemChatMessageHolder;

    public ProcedureFinishedEventChatViewHolder(View view, ProcedureStateChatViewHolder systemChatMessageHolder)
    {
        super(view);

        // The lookups happen once here so binding code can reuse the fields; an id missing from
        // the layout leaves its field null.
        mProcedureName = (TextView) view.findViewById(R.id.procedure_name);
        mCommentsBody = view.findViewById(R.id.comments_body);
        mCommentsLayout = view.findViewById(R.id.comments_layout);
        mIcon = view.findViewById(R.id.icon);
        mCaption = view.findViewById(R.id.caption);
        mCompletedLabel = view.findViewById(R.id.completed_label);
        mIncompleteLabel = view.findViewById(R.id.uncompleted_label);

        mSystemChatMessageHolder = systemChatMessageHolder;
    }

    @Override
    @Nullable
    public View getContentLayoutBottomedView()
    {
        // The holder passed to the constructor must not be null, because it is dereferenced here.
        return mSystemChatMessageHolder.itemView;
    }
}
