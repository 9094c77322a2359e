/*
 * Lays out both sort and filter sheets: it inflates the title-and-list layout, sets the title, and
 * lets the subclass add one row per item through addItems. Each row from getViewItem carries its
 * item as its view tag and uses this fragment as its click listener. onClick therefore recovers
 * the item with getTagFromView and passes it to onItemSelected. setItemSelected shows or hides the
 * row's icon to mark the current choice.
 */
package com.talsatra.baseclient.knowledge.view.fragement.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsatra.baseclient.R;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSortFilterDialogFragment<T extends Serializable> extends BaseBottomSheetDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter_sort_by;
    }

    @NotNull
    @Override
    protected View inflateDialogView() {
        // Overrides the base inflation so that all rows are built during inflation, before
        // onViewInflated runs.
        View view = View.inflate(getContext(), getLayoutId(), null);
        TextView mTitle = view.findViewById(R.id.knowledge_sort_filter_title);
        mTitle.setText(getTitle());

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // getDimension returns pixels as a float, and the cast drops any fraction.
        params.topMargin = (int) getResources().getDimension(R.dimen.filter_by_item_margin);

        ViewGroup layoutContent = view.findViewById(R.id.content_layout);
        addItems(layoutContent, params);
        return view;
    }

    @Override
    protected void onViewInflated(@NotNull View view) {

    }
    protected abstract void addItems(ViewGroup layoutContent, LinearLayout.LayoutParams params);

    protected abstract String getTitle();

    protected abstract void onItemSelected(T selection);

    protected void setItemSelected(View view, boolean itemSelected) {
        // INVISIBLE rather than GONE keeps the icon's space, so rows do not shift when the
        // selection changes.
        view.findViewById(R.id.knowledge_sort_filter_icon).setVisibility(itemSelected ? View.VISIBLE : View.INVISIBLE);
    }

    // region [onClick]

    @Override
    public void onClick(View v) {
        T selection = getTagFromView(v);
        onItemSelected(selection);
    }

    // endregion

    // region [Util]

    protected View getViewItem(T type) {
        final View view = View.inflate(getContext(), R.layout.filter_by_item, null);
        view.setTag(type);

        TextView mFilterSortByName = view.findViewById(R.id.knowledge_sort_filter_name);
        // The row text is the item's toString.
        mFilterSortByName.setText(type.toString());
        view.setOnClickListener(this);
        return view;
    }

    protected T getTagFromView(View v) {
        // Unchecked cast that requires every row to have been tagged in getViewItem.
        return (T) v.getTag();
    }

    // endregion
}
