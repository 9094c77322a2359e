/*
 * Shows a list of Parcelable items in a pull-to-refresh RecyclerView that a loader fills, inside a
 * host ToolbarActivity whose toolbar, options menu and search bar it drives. createAdapter and
 * syncData run in onAttach and initLoaders in onActivityCreated. onLoadFinished stores the list in
 * mData, gives it to the adapter and stops the refresh spinner. The last list, the scroll position
 * and the captured search query go into the saved Bundle. They come back in onCreate and in a task
 * that onViewCreated posts to the main thread. Navigation events go to the
 * FragmentNavigationManager taken from the host activity.
 */
package com.talsatra.baseclient.activities.base.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.IFragmentActivity;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.activities.main_activity.fragments.base.ConnectivityListenerFragment;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.views.decorators.VerticalSpaceItemDecoration;
import com.talsatra.common.utils.ParseUtils;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.utils.view.WrapContentLinearLayoutManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the layout and view ids, the adapter, the loaders and the sync logic. T must
 * be Parcelable so the list can be put in a Bundle.
 */
public abstract class ToolbarBaseLoaderListFragment<T extends Parcelable> extends ConnectivityListenerFragment
        implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<List<T>> {

    /**
     * Bundle keys for the scroll state, the item list (as Parcelables or as JSON) and the captured
     * search state.
     */
    private static final String SAVED_STATE_LIST_STATE = "list_state";
    private static final String SAVED_STATE_ARRAY_LIST_DATA = "array_list_data";
    private static final String SAVED_STATE_JSON_LIST_DATA = "json_list_data";
    private static final String SAVED_STATE_SEARCH_QUERY = "searchQuery";
    private static final String SAVED_STATE_IS_SEARCH_CAPTURED = "isSearchCaptured";
    protected FragmentNavigationManager mFragmentEventListener;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    /**
     * Created in each onAttach; nothing in this class sets it back to null.
     */
    protected ILoaderAdapter<T> mAdapter;
    // contains the last fetched data
    protected List<T> mData;
    private boolean mShowBackIcon;

    /**
     * Only while this is true does getCapturedQuery return mCapturedSearchQuery.
     */
    private boolean mIsSearchQueryCaptured;
    private String mCapturedSearchQuery;
    /**
     * Created with the object rather than in onCreate, so it exists before any lifecycle callback
     * can post to it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            mIsSearchQueryCaptured = savedInstanceState.getBoolean(SAVED_STATE_IS_SEARCH_CAPTURED);
            mCapturedSearchQuery = savedInstanceState.getString(SAVED_STATE_SEARCH_QUERY);
            // The Parcelable list is preferred; the JSON key is read only when the Parcelable key
            // is absent.
            if (savedInstanceState.containsKey(SAVED_STATE_ARRAY_LIST_DATA)){
                mData = savedInstanceState.getParcelableArrayList(SAVED_STATE_ARRAY_LIST_DATA);
            } else if (savedInstanceState.containsKey(SAVED_STATE_JSON_LIST_DATA)){
                String json = savedInstanceState.getString(SAVED_STATE_JSON_LIST_DATA, "");
                mData = ParseUtils.getParser().fromJson(json, new TypeToken<List<T>>(){}.getType());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // create the adapter first, so the mData will be updated in the onLoadFinished
        mAdapter = createAdapter();

        // Loading starts before any view exists, which is why signalSyncDataComplete checks the
        // swipe layout for null.
        syncData();
    }

    @Override
    public void onLoaderReset(@NotNull Loader<List<T>> loader) {
        // A reset loader's list is removed from the adapter, while mData keeps the last list for
        // saving.
        if (mAdapter != null) mAdapter.setData(null);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<T>> loader, List<T> items) {
        // mData is set before the adapter update, so the newest list is the one saved in
        // onSaveInstanceState.
        mData = items;
        onNewData(items);

        signalSyncDataComplete();
    }

    /**
     * Subclass hook for new items. It needs mAdapter to be set, which holds from onAttach onward,
     * and it replaces the adapter's data and redraws all rows.
     */
    protected void onNewData(List<T> items)
    {
        mAdapter.setData(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already runs on each text change, so submitting only marks the event as
        // handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mAdapter != null)
        {
            // Each keystroke is filtered by the adapter; with no adapter the text is ignored but
            // still reported as handled.
            mAdapter.filter(newText);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the spinner and its animation whenever the screen leaves the foreground, even
        // mid-sync.
        stopPullToRefreshIndication();
    }

    @Override
    public boolean onBackPressed() {
        // Lets subclasses clear a selection before the superclass decides whether the back press
        // is consumed.
        onNoItemSelected();
        return super.onBackPressed();
    }

    /**
     * override this to handle back key press when no item is selected(like unSelecting items, etc)
     */
    protected void onNoItemSelected() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = false;
        String actionName = null;
        switch (item.getItemId()) {
            // The home button is consumed here. mFragmentEventListener, set in
            // initFragmentEventListener, gets the back event, then the selection is cleared and
            // the keyboard hidden.
            case android.R.id.home:
                handle = true;
                actionName = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;

                mFragmentEventListener.onActionBarBackPressed();
                onNoItemSelected();
                SoftKeyboardUtil.hideKeyboard(this);
                break;
        }

        if (actionName != null) {
            sendAnalyticsEvent(actionName);
        }

        // Items not matched above go to the superclass; analytics are sent only for the home item.
        return handle || super.onOptionsItemSelected(item);
    }

    @Nonnull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((ToolbarActivity) getActivity()).setToolBarVisible(true);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutToInflate(), container, false);

        mSwipeRefreshLayout = root.findViewById(getSwipeRefreshId());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = root.findViewById(getRecyclerViewId());
        // Auto-measure lets the list size itself to its content, which fits with
        // setHasFixedSize(false).
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(getDivider());
        mRecyclerView.setHasFixedSize(false);
        // Needed for this fragment to receive onOptionsItemSelected, including the home item.
        setHasOptionsMenu(true);
        // The cast requires createAdapter to return a RecyclerView.Adapter subclass.
        mRecyclerView.setAdapter((RecyclerView.Adapter) mAdapter);

        createSearchHelper();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a restore that carries a scroll state takes this path. Items are applied first so
        // the layout manager has rows when the saved position is restored.
        if(savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_LIST_STATE))
        {
            // Posting to the main looper puts this work after the current view-creation pass.
            mHandler.post(()-> {
                if (mData != null) {
                    onNewData(mData);
                }

                if (mRecyclerView.getLayoutManager() != null) {
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(savedInstanceState.getParcelable(SAVED_STATE_LIST_STATE));
                }
            });
        }

    }

    protected void createSearchHelper() {
        // supposed to be overridden
    }

    @NonNull
    protected RecyclerView.ItemDecoration getDivider() {
        // The default row spacing is the chat_items_space dimension, converted to whole pixels.
        return new VerticalSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.chat_items_space));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaders start once the activity exists, after onAttach has already called syncData.
        initLoaders();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_STATE_IS_SEARCH_CAPTURED, mIsSearchQueryCaptured);
        outState.putString(SAVED_STATE_SEARCH_QUERY, mCapturedSearchQuery);
        if(mRecyclerView != null && mRecyclerView.getLayoutManager() != null)
        {
            outState.putParcelable(SAVED_STATE_LIST_STATE, mRecyclerView.getLayoutManager().onSaveInstanceState());
        }

        // An ArrayList is stored as Parcelables directly; any other list type is first copied
        // into an ArrayList and stored the same way. A null mData stores nothing.
        if (mData instanceof ArrayList){
            outState.putParcelableArrayList(SAVED_STATE_ARRAY_LIST_DATA, (ArrayList<? extends Parcelable>) mData);
        } else if(mData != null) {
            outState.putParcelableArrayList(SAVED_STATE_ARRAY_LIST_DATA, new ArrayList<T>(mData));
        }
    }

    @Override
    protected void initFragmentEventListener(Activity activity) {
        super.initFragmentEventListener(activity);
        // The host activity must implement IFragmentActivity and return a
        // FragmentNavigationManager; otherwise these casts throw.
        mFragmentEventListener = (FragmentNavigationManager) ((IFragmentActivity) activity).getFragmentNavigationManager();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same sync as attach; the spinner stays until onLoadFinished
        // calls signalSyncDataComplete.
        syncData();
    }

    /**
     * start the async loading of the data
     */
    protected abstract void syncData();

    /**
     * use this to indicate that data was loaded and can be refreshed
     */
    protected void signalSyncDataComplete() {
        // Null until onCreateView, so a load that finishes before the view exists skips this.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void stopPullToRefreshIndication() {
        if(mSwipeRefreshLayout != null) {
            this.mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    protected abstract void onDataFetched(List<T> msgWrappers);

    protected abstract ILoaderAdapter<T> createAdapter();

    protected abstract void initLoaders();

    protected abstract int getLayoutToInflate();

    protected abstract int getSwipeRefreshId();

    protected abstract int getRecyclerViewId();

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_tools;
    }

    @Override
    protected int getActionBarIconResID() {
        return 0;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return mShowBackIcon;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public String getCapturedQuery() {
        // Example: if onCaptureQuery ran with no ToolbarActivity, the flag is true but the query
        // is null, so null is returned.
        return mIsSearchQueryCaptured ? mCapturedSearchQuery : null;
    }

    protected void restoreSearchBarIfNeeded()
    {
        // Restores the search bar without filtering the list again.
        restoreSearchBarIfNeeded(false);
    }

    protected void restoreSearchBarIfNeeded(boolean filterData)
    {
        // The search bar belongs to the host activity; when the fragment has no activity, nothing
        // is restored.
        ToolbarActivity parentToolbarActivity = (ToolbarActivity) getActivity();
        if (parentToolbarActivity != null)
        {
            // if there is a captured search, restore it by prefilling the filter text and activating the filter
            String capturedQuery = getCapturedQuery();
            // TextUtils.isEmpty counts both null and "" as empty, so a blank captured query leaves
            // the search bar closed.
            if (!TextUtils.isEmpty(capturedQuery)) {
                // activate the search filter
                parentToolbarActivity.showSearch();
                // prefill the search text
                parentToolbarActivity.updateSearchQuery(capturedQuery);

                // When filterData is true the query also goes through onQueryTextChange, so the
                // adapter is filtered as well as the bar filled in.
                if (filterData) {
                    onQueryTextChange(capturedQuery);
                }
            }
        }
    }

    protected void dismissSearchAndSaveSearchQuery()
    {
        ToolbarActivity parentToolbarActivity = getToolbarActivity();

        // The query is captured only when a ToolbarActivity has its search open. Otherwise,
        // including a null result from getToolbarActivity, any earlier captured query is dropped.
        if (parentToolbarActivity != null) {
            if(parentToolbarActivity.isSearchOpen())
            {
                // The query is read before dismissSearch runs, while the bar still holds the text.
                onCaptureQuery();
                parentToolbarActivity.dismissSearch();
                return;
            }
        }

        onDismissCapturedQuery();
    }

    @Override
    public void onCaptureQuery() {
        // The flag is set even when no ToolbarActivity is found; the stored query is then null.
        mIsSearchQueryCaptured = true;
        ToolbarActivity parentToolbarActivity = getToolbarActivity();
        mCapturedSearchQuery = parentToolbarActivity != null ? parentToolbarActivity.getSearchQuery() : null;
    }

    @Override
    public void onDismissCapturedQuery() {
        mCapturedSearchQuery = null;
        mIsSearchQueryCaptured = false;
    }
}
