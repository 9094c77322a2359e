package com.talsatra.baseclient.activities.base;

import com.talsatra.common.views.IListAdapter;

import java.util.List;

/**
 * The adapter of a loader-backed list: takes the loaded items and filters them by a search query.
 */
public interface ILoaderAdapter<T> extends IListAdapter {
    void setData(List<T> items);

    void notifyDataSetChanged();

    void notifyItemChanged(int position);

    void filter(String query);
}
