/*
 * Filters a list of chat messages by kind. A message counts as logic when it is an
 * AbsUserChatMessage reporting isLogicNonSystemMessage, or a ProcedureStateChatMessage. REGULAR
 * keeps every other message, LOGIC keeps only logic messages, and with no filter set every message
 * is kept. setFilter chooses the kind; the work runs in doFiltering, reached through the base
 * class's doFiltering(boolean) or itemPassFilter.
 */
package com.talsatra.common.views;

import android.widget.Filter;

import androidx.annotation.NonNull;

import com.talsatra.common.chat.ChatMessagesTypeFilter;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AbsUserChatMessage;
import com.talsatra.common.quickBlox.messages.ticket_procedure.ProcedureStateChatMessage;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class ChatMessagesFilter extends CustomFilter<AbsChatMessage> {

    /**
     * Null means filtering is off, which isFilteringEnabled reports.
     */
    private ChatMessagesTypeFilter mItemTypeFilter;

    public ChatMessagesFilter(List<AbsChatMessage> chatMessages, ICustomFilterCallback<AbsChatMessage> callback) {
        super(chatMessages, callback);
    }

    /**
     * Ignores the constraint text and returns the whole current data set; the base publishResults
     * then hands the callback a copy of it, not filtered by kind.
     */
    @Override
    protected Filter.FilterResults performFiltering(CharSequence charSequence) {
        Filter.FilterResults filterResults = new Filter.FilterResults();
        filterResults.values = mDataSet;

        return filterResults;
    }

    @Override
    protected List<AbsChatMessage> doFiltering(List<AbsChatMessage> chatMessages, boolean publishToUi) {
        List<AbsChatMessage> result = null;

        // Even with no filter the result is a new list, so the callback never receives mDataSet
        // itself.
        if (mItemTypeFilter == null) {
            result = new ArrayList<>(chatMessages);
        } else {
            // A value other than REGULAR or LOGIC leaves result null, and that null is what gets
            // published and returned.
            switch (mItemTypeFilter) {
                case REGULAR:
                    result = filterOnlyRegularMessages(chatMessages);
                    break;
                case LOGIC:
                    result = filterOnlyLogicMessages(chatMessages);
                    break;
            }
        }

        // itemPassFilter passes false here, so testing one item never pushes a one-element list to
        // the callback.
        if (publishToUi && mCallback != null) {
            mCallback.onPublishResults(result);
        }

        return result;
    }

    @NonNull
    private List<AbsChatMessage> filterOnlyLogicMessages(List<AbsChatMessage> chatMessages) {
        List<AbsChatMessage> result = new ArrayList<>();
        // Null or empty input yields an empty list, never null.
        if (CollectionUtils.isEmpty(chatMessages)) {
            return result;
        }

        for (AbsChatMessage msg : chatMessages) {
            // The same logic test is repeated in filterOnlyRegularMessages; both must stay
            // identical so that each message lands in exactly one of the two results.
            boolean isLogicMessage = (msg instanceof AbsUserChatMessage && ((AbsUserChatMessage) msg).isLogicNonSystemMessage()) || msg instanceof ProcedureStateChatMessage;
            if (isLogicMessage) {
                result.add(msg);
            }
        }

        return result;
    }

    @NonNull
    private List<AbsChatMessage> filterOnlyRegularMessages(List<AbsChatMessage> chatMessages) {
        List<AbsChatMessage> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(chatMessages)) {
            return result;
        }

        for (AbsChatMessage msg : chatMessages) {
            boolean isLogicMessage = (msg instanceof AbsUserChatMessage && ((AbsUserChatMessage) msg).isLogicNonSystemMessage()) || msg instanceof ProcedureStateChatMessage;
            if (!isLogicMessage) {
                result.add(msg);
            }
        }

        return result;
    }

    public void setFilter(ChatMessagesTypeFilter filter) {
        mItemTypeFilter = filter;
    }

    @Override
    public boolean isFilteringEnabled() {
        return mItemTypeFilter != null;
    }
}
