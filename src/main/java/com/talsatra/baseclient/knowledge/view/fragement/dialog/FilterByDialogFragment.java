/*
 * Implements a multi-select filter sheet over EKnowledgeFilterType values. newInstance packs the
 * offered items and the prior selection, as strings, into the arguments, and onCreate turns those
 * strings back into enum values in mLastFilterType. A tap toggles an item, and picking an item
 * from a different group drops the rest. Every row is then redrawn and the listener receives the
 * whole selection as type strings. The sheet stays open after each tap.
 */
package com.talsatra.baseclient.knowledge.view.fragement.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.filter.KnowledgeFilterType;
import com.talsatra.common.BaseTalsaTraApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterByDialogFragment extends BaseSortFilterDialogFragment<EKnowledgeFilterType> {
    private static final String LOG_TAG = "FilterByDialogFragment";
    protected static final String ARG_FILTER = FilterByDialogFragment.class.getSimpleName() + ".ARG_FILTER";
    protected static final String ARG_FILTER_LAST_VALUE = FilterByDialogFragment.class.getSimpleName() + ".ARG_FILTER_LAST_VALUE";

    public interface OnFilterBySelectedListener {
        void onFilterBySelected(ArrayList<String> filters);
    }

    /**
     * The current selection; as a set, it holds each type at most once.
     */
    private Set<EKnowledgeFilterType> mLastFilterType = new HashSet<>();
    private EKnowledgeFilterType[] mFilterItems;
    private OnFilterBySelectedListener mOnFilterBySelectedListener;
    private List<View> mFilterItemView = new ArrayList<>();

    public static FilterByDialogFragment newInstance(EKnowledgeFilterType[] filterItems,
                                                     @KnowledgeFilterType ArrayList<String> lastValue,
                                                     OnFilterBySelectedListener onFilterBySelectedListener) {
        FilterByDialogFragment fragment = new FilterByDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_FILTER, filterItems);
        bundle.putStringArrayList(ARG_FILTER_LAST_VALUE, lastValue);
        fragment.setArguments(bundle);
        // The listener lives only in this field, not in the arguments, so an instance re-created
        // from its arguments has none, and onItemSelected then skips reporting.
        fragment.mOnFilterBySelectedListener = onFilterBySelectedListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mFilterItems = (EKnowledgeFilterType[]) bundle.getSerializable(ARG_FILTER);
            ArrayList<String> lastValues = bundle.getStringArrayList(ARG_FILTER_LAST_VALUE);
            if (lastValues != null) {
                for (String lastValue : lastValues) {
                    // A string that maps to no enum value yields null and is dropped.
                    EKnowledgeFilterType filterType = EKnowledgeFilterType.createFromKnowledgeFilterType(lastValue);
                    if (filterType != null) {
                        mLastFilterType.add(filterType);
                    }
                }
            }
        }
    }

    protected void addItems(ViewGroup layoutContent, LinearLayout.LayoutParams params) {
        for (EKnowledgeFilterType type : mFilterItems) {
            View view = getViewItem(type);
            // Marks the row from mLastFilterType through the private overload below.
            setItemSelected(view, type);
            layoutContent.addView(view, params);
            mFilterItemView.add(view);
        }
    }

    protected String getTitle() {
        return BaseTalsaTraApplication.getContext().getString(R.string.knowledge_filter_by_title);
    }

    // region [Util]

    private void setItemSelected(View view, EKnowledgeFilterType itemSelected) {
        setItemSelected(view, mLastFilterType.contains(itemSelected));
    }

    protected void onItemSelected(EKnowledgeFilterType selection) {
        // Example: with selection {X}, tapping X empties it; tapping Y from X's group gives {X,
        // Y}; tapping Z from another group gives {Z}.
        if (mLastFilterType.contains(selection)) {
            mLastFilterType.remove(selection);
        } else {
            if (!isTheSameFilterGroup(selection)) {
                mLastFilterType.clear();
            }
            mLastFilterType.add(selection);
        }

        // Every row is redrawn because clearing the set can unmark rows other than the tapped one.
        for (View view : mFilterItemView) {
            setItemSelected(view, getTagFromView(view));
        }

        if (mOnFilterBySelectedListener != null) {
            // The list is built from a HashSet, so the order of its strings is not fixed; an empty
            // list is sent when everything is cleared.
            ArrayList<String> result = new ArrayList<>();
            for (EKnowledgeFilterType item : mLastFilterType) {
                result.add(item.getType());
            }
            mOnFilterBySelectedListener.onFilterBySelected(result);
        }
    }

    private boolean isTheSameFilterGroup(EKnowledgeFilterType compared) {
        // True only when every selected type shares a group with compared; an empty selection
        // yields true, so the first pick never clears anything.
        boolean theSameGroup = true;
        for (EKnowledgeFilterType selected : mLastFilterType) {
            if (!selected.isTheSameFilterGroup(compared)) {
                theSameGroup = false;
            }
        }
        return theSameGroup;
    }

    // endregion
}
