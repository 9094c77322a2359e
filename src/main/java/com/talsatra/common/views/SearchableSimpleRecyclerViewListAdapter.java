package com.talsatra.common.views;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.common.utils.TextUtils;

/**
 * List adapter that can be searched: it filters its items by a query, and marks the searched text
 * in the text views it binds.
 */
public abstract class SearchableSimpleRecyclerViewListAdapter<ItemType, ViewHolderType extends RecyclerView.ViewHolder> extends SimpleRecyclerViewListAdapter<ItemType, ViewHolderType> {

    /**
     * The text marked in bound text views; null or empty marks nothing.
     */
    protected String mSearchText;

    public SearchableSimpleRecyclerViewListAdapter() {
        super();
    }

    public abstract void filter(String filterString);

    public void setSearchText(String searchText) {
        mSearchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Shows the text in the view with every (case-insensitive) occurrence of the search text
     * marked. With applyMarking false the text is set plainly.
     */
    protected void initTextViewAndApplySearchHighlight(TextView textView, int position, String text, boolean applyMarking) {
        if (!applyMarking || TextUtils.isEmpty(mSearchText) || TextUtils.isEmpty(text)) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int searchLength = mSearchText.length();
        int idx = 0;
        while (idx + searchLength <= text.length()) {
            if (text.regionMatches(true, idx, mSearchText, 0, searchLength)) {
                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), idx, idx + searchLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                idx += searchLength;
            } else {
                idx++;
            }
        }
        TextUtils.initTextAndApplyMarking(textView, spannable);
    }
}
