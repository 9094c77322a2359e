package com.talsatra.common.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

/**
 * A loader of a list read in the background (loadInBackground). It keeps the last result, hands
 * it out again when started, and loads anew when started after a content change or with no
 * result yet. Subclasses add to mIntentFilter the local broadcasts that mean their data changed;
 * while the loader is started such a broadcast makes it load again.
 */
public abstract class BaseLoader<T> extends AsyncTaskLoader<List<T>> {

    protected final IntentFilter mIntentFilter = new IntentFilter();

    private List<T> mData;
    private BroadcastReceiver mUpdateReceiver;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<T> data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mUpdateReceiver == null && mIntentFilter.countActions() > 0) {
            mUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onContentChanged();
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateReceiver, mIntentFilter);
        }
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateReceiver);
            mUpdateReceiver = null;
        }
        mData = null;
    }
}
