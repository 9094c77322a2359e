package com.talsatra.common.views;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Searches the list of a screen: hands the searched text to the list's adapter, which marks it
 * in the rows, and brings the list back to its top.
 */
public class SearchableAdapterContainerHelper<T> {

    private final LinearLayoutManager mLayoutManager;
    private final SearchableSimpleRecyclerViewListAdapter<T, ?> mAdapter;

    public SearchableAdapterContainerHelper(LinearLayoutManager layoutManager, SearchableSimpleRecyclerViewListAdapter<T, ?> adapter) {
        mLayoutManager = layoutManager;
        mAdapter = adapter;
    }

    public void search(String text) {
        mAdapter.setSearchText(text);
        mLayoutManager.scrollToPosition(0);
    }

    //region Inner types
    /**
     * A screen whose list can be searched through its helper.
     */
    public interface ISearchableAdapterContainerHelperProvider {

        SearchableAdapterContainerHelper getHelper();
    }
    //endregion
}
