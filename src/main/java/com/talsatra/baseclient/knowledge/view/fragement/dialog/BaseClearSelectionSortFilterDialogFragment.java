/*
 * Implements a single-choice sort or filter sheet: a tap selects an item, a second tap on the
 * selected item may clear it, and a callback reports either the new choice or the clearing.
 * onCreate reads the prior choice from the arguments and the item list from getDataSet. addItems
 * then builds one row per item and records it in mFilterItemView, which onItemSelected walks to
 * update every marker. Items are matched to rows by reference against each row's tag.
 */
package com.talsatra.baseclient.knowledge.view.fragement.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseClearSelectionSortFilterDialogFragment<T extends Serializable> extends BaseSortFilterDialogFragment<T> {

    public interface IFilterSelectionCallback<R> {

        void onFilterSelection(BottomSheetDialogFragment dialog, R type);

        void onFilterClearSelection();
    }

    protected List<T> mDataSet;
    protected static final String ARG_LAST_SELECTED = "ARG_LAST_SELECTED";

    /**
     * Current choice, where null means nothing is selected; it is restored from ARG_LAST_SELECTED
     * only on a fresh create.
     */
    protected T mLastSelected;
    protected List<View> mFilterItemView = new ArrayList<>();
    protected IFilterSelectionCallback<T> mSelectionCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments are read only when there is no saved state.
        if (savedInstanceState == null && bundle != null) {
            mLastSelected = (T) bundle.getSerializable(ARG_LAST_SELECTED);
        }
        // getDataSet must return a non-null list, because addItems iterates it directly.
        mDataSet = getDataSet(savedInstanceState);
    }

    @Override
    protected void addItems(ViewGroup layoutContent, LinearLayout.LayoutParams params) {
        for (T type : mDataSet) {
            View view = getViewItem(type);
            layoutContent.addView(view, params);
            mFilterItemView.add(view);
            // set default value
            if (mLastSelected != null) {
                setItemSelected(view, mLastSelected == view.getTag());
            }
        }
    }

    @Override
    protected void onItemSelected(T selection) {
        // The tapped row toggles or becomes selected and every other row is unmarked. Example:
        // rows A and B with A selected; tapping A with allowDeselect true clears mLastSelected and
        // reports onFilterClearSelection, while tapping B marks B, unmarks A and reports B.
        boolean clearSelection = false;
        for (View view : mFilterItemView) {
            if (view.getTag() == selection) {
                if (view.getTag() == mLastSelected) {
                    // When deselecting is not allowed, tapping the selected item leaves it marked
                    // and still reports onFilterSelection with that same item.
                    if (allowDeselect()) {
                        mLastSelected = null;
                        setItemSelected(view, false);
                        clearSelection = true;
                    }
                } else {
                    mLastSelected = selection;
                    setItemSelected(view, true);
                }
            } else {
                setItemSelected(view, false);
            }
        }
        if (mSelectionCallback != null) {
            if (clearSelection) {
                mSelectionCallback.onFilterClearSelection();
            } else {
                mSelectionCallback.onFilterSelection(this, selection);
            }
        }
    }

    protected boolean allowDeselect() {
        return true;
    }

    protected abstract List<T> getDataSet(@Nullable Bundle savedInstanceState);
}
