/*
 * Base for list filters that report results to an ICustomFilterCallback. Results reach the
 * callback in two ways. Android's filter(CharSequence) runs performFiltering on a worker thread
 * and publishResults on the UI thread. doFiltering(boolean) instead runs the subclass's filtering
 * on the caller's thread over mDataSet.
 */
package com.talsatra.common.views;

import android.widget.Filter;

import androidx.annotation.Nullable;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CustomFilter<T> extends Filter {

    protected List<T> mDataSet;
    protected ICustomFilterCallback<T> mCallback;

    public CustomFilter(List<T> dataSet, ICustomFilterCallback<T> callback) {
        mDataSet = dataSet;
        mCallback = callback;
    }

    /**
     * Stores the list passed in, not a copy, so later filtering sees whatever changes are made to
     * it.
     */
    public void updateDataSet(List<T> itemsList) {
        mDataSet = itemsList;
    }

    public void doFiltering(boolean publishToUi) {
        doFiltering(mDataSet, publishToUi);
    }

    protected List<T> doFiltering(List<T> dataSet, boolean byPublish) {
        return null;
    }

    /**
     * Order is not kept, and duplicates are decided by equals and hashCode.
     */
    protected List<T> removeDuplicates(List<T> itemsList) {
        Set<T> unique = new HashSet<>(itemsList);
        return new ArrayList<>(unique);
    }

    /**
     * The item is filtered on its own without publishing; a null or empty result rejects it, and
     * with filtering off every item passes.
     */
    public boolean itemPassFilter(T item) {
        if (isFilteringEnabled()) {
            List<T> result = doFiltering(Collections.singletonList(item), false);
            return !CollectionUtils.isEmpty(result);
        } else {
            return true;
        }
    }

    public abstract boolean isFilteringEnabled();

    @Override
    protected Filter.FilterResults performFiltering(CharSequence charSequence) {
        return null;
    }

    @Override
    protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        if (mCallback != null) {
            if (filterResults.values == null) {
                mCallback.onPublishResults(null);
            } else {
                // The callback gets a new list, so keeping or changing it never touches the list
                // held in the results.
                mCallback.onPublishResults(new ArrayList<>((List<T>) filterResults.values));
            }
        }
    }

    //region Inner types
    public interface ICustomFilterCallback<R> {

        void onPublishResults(@Nullable List<R> results);
    }
    //endregion
}
