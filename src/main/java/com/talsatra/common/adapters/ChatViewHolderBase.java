/*
 * ViewHolder for chat rows that looks up the shared child views by id once, at construction, so
 * binding code can use the fields directly. A view id absent from a row's layout leaves that field
 * null. Selection falls back to the whole row, and the bottom-aligned content view is null unless
 * a subclass overrides it.
 */
package com.talsatra.common.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.fieldbitcommon.R;

public class ChatViewHolderBase extends RecyclerView.ViewHolder {
    public TextView mContentText;
    public TextView mDateText;
    public TextView mBadgeText;
    public TextView mParticipantText;
    public ImageView mContentImage;
    public ConstraintLayout mContentLayout;
    public ConstraintLayout mRootLayout;
    public FrameLayout mSelectionLayout;

    @Nullable
    public Guideline mGuideline;

    public ChatViewHolderBase(View view) {
        super(view);
        mContentText = view.findViewById(R.id.content_text);
        mDateText = view.findViewById(R.id.content_date_text);
        mParticipantText = view.findViewById(R.id.participant_name_text);
        mContentImage = view.findViewById(R.id.content_image);
        mContentLayout = view.findViewById(R.id.content_constraint_layout);
        mRootLayout = view.findViewById(R.id.root_layout);

        // Marked nullable because some row layouts have no guideline, though every lookup here
        // yields null when its id is missing.
        mGuideline = view.findViewById(R.id.guideline);

        mBadgeText = view.findViewById(R.id.message_badge);
        mSelectionLayout = view.findViewById(R.id.selection_view);
    }

    /**
     * Rows without a selection layout highlight the whole item view instead.
     */
    public View getSelectionView() {
        return (mSelectionLayout == null ? itemView : mSelectionLayout);
    }

    @Nullable
    public View getContentLayoutBottomedView() {
        return null;
    }
}
