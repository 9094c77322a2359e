/*
 * Adds a fixed gap under each item of a RecyclerView by setting the bottom offset the layout
 * reserves for that item.
 */
package com.talsatra.baseclient.views.decorators;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed vertical gap below every list item.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mVerticalSpaceHeight;

    /**
     * The height is in pixels, as RecyclerView offsets are, so a dp value must be converted before
     * it is passed.
     */
    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        mVerticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The last item gets the gap too; the other sides of the offset are left untouched.
        outRect.bottom = mVerticalSpaceHeight;
    }
}
