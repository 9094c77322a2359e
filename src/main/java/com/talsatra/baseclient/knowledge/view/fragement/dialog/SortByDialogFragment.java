/*
 * Implements a single-choice sort sheet over EKnowledgeSortType values. The current choice is kept
 * as its type string, so each row is marked by comparing its item's getType with mLastSortType. A
 * tap records the new string, redraws every row, reports the choice to the listener and closes the
 * sheet.
 */
package com.talsatra.baseclient.knowledge.view.fragement.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.common.BaseTalsaTraApplication;

import java.util.ArrayList;
import java.util.List;

public class SortByDialogFragment extends BaseSortFilterDialogFragment<EKnowledgeSortType> {
    private static final String LOG_TAG = "SortByDialogFragment";
    protected static final String ARG_SORT = SortByDialogFragment.class.getSimpleName() + ".ARG_SORT";
    protected static final String ARG_SORT_LAST_VALUE = SortByDialogFragment.class.getSimpleName() + ".ARG_SORT_LAST_VALUE";

    public interface OnSortBySelectedListener {
        void onSortBySelected(@KnowledgeSortType String sortType);
    }

    private EKnowledgeSortType[] mSortItems;
    private OnSortBySelectedListener mOnSortBySelectedListener;
    private final List<View> mSortItemView = new ArrayList<>();
    /**
     * Holds the type string rather than the enum, matching what newInstance receives and what the
     * listener is sent.
     */
    @KnowledgeSortType
    private String mLastSortType;

    public static SortByDialogFragment newInstance(EKnowledgeSortType[] sortItems,
                                                   @KnowledgeSortType String lastValue,
                                                   OnSortBySelectedListener onSortBySelectedListener) {
        final SortByDialogFragment fragment = new SortByDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SORT, sortItems);
        bundle.putString(ARG_SORT_LAST_VALUE, lastValue);
        fragment.setArguments(bundle);
        // The listener is kept only in this field, not in the arguments, so an instance re-created
        // from its arguments reports nothing.
        fragment.mOnSortBySelectedListener = onSortBySelectedListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            mSortItems = (EKnowledgeSortType[]) bundle.getSerializable(ARG_SORT);
            // The prior choice may be absent from the arguments, in which case this stays null.
            mLastSortType = bundle.getString(ARG_SORT_LAST_VALUE);
        }
    }

    protected void addItems(final ViewGroup layoutContent, final LinearLayout.LayoutParams params) {
        for (EKnowledgeSortType type : mSortItems) {
            final View view = getViewItem(type);
            setItemSelected(view, type);
            layoutContent.addView(view, params);
            mSortItemView.add(view);
        }
    }

    protected String getTitle() {
        return BaseTalsaTraApplication.getContext().getString(R.string.knowledge_sort_by_title);
    }

    // region [Util]

    private void setItemSelected(View view, EKnowledgeSortType itemSelected) {
        // Rows are compared by string value against the stored type, not by enum identity.
        setItemSelected(view, itemSelected.getType().equals(mLastSortType));
    }

    /**
     * There is no deselect here: tapping the already chosen item sets the same string again,
     * reports it, and closes the sheet.
     */
    protected void onItemSelected(final EKnowledgeSortType selection) {
        mLastSortType = selection.getType();

        for (View view : mSortItemView) {
            setItemSelected(view, getTagFromView(view));
        }

        if (mOnSortBySelectedListener != null) {
            mOnSortBySelectedListener.onSortBySelected(selection.getType());
        }

        // Dismissal comes last, so the rows are redrawn and the listener has the choice before the
        // sheet closes.
        dismiss();
    }

    // endregion
}
