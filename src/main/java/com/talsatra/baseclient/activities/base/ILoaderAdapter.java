package com.talsatra.baseclient.activities.base;

import java.util.List;

/**
 * The adapter of a loader-backed list: takes the loaded items and filters them by a search query.
 */
public interface ILoaderAdapter<T> {
    void setData(List<T> items);

    void notifyDataSetChanged();

    void filter(String query);
}
