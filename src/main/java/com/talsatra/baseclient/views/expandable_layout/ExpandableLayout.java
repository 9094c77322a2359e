/*
 * Lays its children out vertically and shows or hides them as a group, remembering the state and
 * reporting each change to a single listener. expand, collapse and toggle all go through
 * setExpanded, which updates the flag, then each child's visibility, then the listener, in that
 * order.
 */
package com.talsatra.baseclient.views.expandable_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A vertical layout that shows or hides its children (all but the first, which stays as the
 * header when there is more than one) and tells a listener when it expands or collapses.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(boolean expanded);
    }

    /**
     * Starts as true without touching any child, so children keep their own visibility until the
     * first expand, collapse or toggle.
     */
    private boolean mExpanded = true;
    @Nullable
    private OnExpandListener mOnExpandListener;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setOnExpandListener(@Nullable OnExpandListener listener) {
        mOnExpandListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    public void toggle() {
        setExpanded(!mExpanded);
    }

    private void setExpanded(boolean expanded) {
        mExpanded = expanded;
        // With two or more children the first stays visible as a header; with exactly one child,
        // that child is hidden too. For example, three children hide indexes 1 and 2.
        int first = getChildCount() > 1 ? 1 : 0;
        for (int i = first; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        // Fires on every call, even when the state did not change.
        if (mOnExpandListener != null) {
            mOnExpandListener.onExpand(expanded);
        }
    }
}
