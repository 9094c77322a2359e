/*
 * Shows the knowledge entities of one folder, with folders listed before other items, using two
 * loaders that read the current sort, filters and query and whose results are merged before being
 * handed to the base list. Selecting entities either opens a contextual action mode (forward, save
 * offline, remove from offline, delete) or, in pick mode, updates a counter bar, and both paths
 * share one selection list and a folder count. Actions that need the full contents of snippets or
 * procedures first show a progress dialog with a marker bundle and schedule a background job. They
 * complete when handleJobBroadcast receives the matching job-ended broadcast and finds that
 * marker. The loading/empty area switches between a loading text and an empty-state view, polling
 * the loaders until they stop.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.IToolbarModeChangedListener;
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.activities.base.fragments.BaseActionBarFragment;
import com.talsatra.baseclient.activities.base.fragments.BaseAnalyticsFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.ActionModeListener;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.dialogs.BaseDialogFactory;
import com.talsatra.baseclient.dialogs.DialogFactory;
import com.talsatra.baseclient.knowledge.IUpdateSelectionModeListener;
import com.talsatra.baseclient.knowledge.interfaces.IOnMultiSelectionListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.DeleteKnowledgeEntitiesJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfContainersJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfSnippetJob;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.knowledge.model.job.SyncParentFolderAndScheduleContainersJob;
import com.talsatra.baseclient.knowledge.model.loader.KnowledgeEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.baseclient.knowledge.view.fragement.dialog.FilterByDialogFragment;
import com.talsatra.baseclient.knowledge.view.fragement.dialog.SortByDialogFragment;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.baseclient.views.decorators.VerticalSpaceItemDecoration;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.entities.configuration.KnowledgeConfiguration;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.managers.ProgressDialogManagerFactory;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.utils.ViewUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.metaio.permissions.IPermissionProxy;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ToolbarKnowledgeBaseListFragment extends ToolbarKnowledgeBaseEntityDBFragment implements SortByDialogFragment.OnSortBySelectedListener, FilterByDialogFragment.OnFilterBySelectedListener, View.OnClickListener, IOnMultiSelectionListener {

    public static final int ATTACH_ITEMS_TO_TICKET_REQUEST_CODE = 2222;
    public static final String SELECTED_KNOWLEDGE_ITEMS = "selected_items";
    /**
     * Key in the progress dialog bundle that states why a sync was started; the offline downloads
     * in this class put SYNC_REQUEST_FOR_OFFLINE under it.
     */
    public static final String SYNC_REQUEST_PURPOSE = "sync_request_purpose";
    public static final int SYNC_REQUEST_FOR_SHARING = 1;
    public static final int SYNC_REQUEST_FOR_OFFLINE = 2;
    /**
     * onMultiSelectAction puts this key with CONTAINER_ITEMS_PROGRESS_INDEX into the progress
     * dialog bundle. handleMultiSelectItemsIfRequired and isProgressDialogNeedToCloseOnBack read
     * it back to recognise a dialog opened for a multi-select container fetch.
     */
    public static final String CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM = "containerItems";
    public static final int CONTAINER_ITEMS_PROGRESS_INDEX = 1;
    public static final String PROCEDURE_PROGRESS_ARG_ITEM = "procedureItem";
    /**
     * handleForwardSnippetItemIfRequired reads the snippet stored under this key in the progress
     * dialog arguments, to find which snippet is waiting to be forwarded.
     */
    public static final String SNIPPET_PROGRESS_ARG_SNIPPET_ITEM = "snippetItem";
    /**
     * Screen names as string constants; with source retention the annotation itself is dropped at
     * compile time and only the constants remain usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KnowledgeScreen {
        String ROOT = "KnowledgeRootFragment";
        String FOLDER = "KnowledgeFolderFragment";
        String SNIPPET = "SnippetFragment";
        String SCENE = "SceneFragment";
        String FAVORITE = "KnowledgeFavoriteScreen";
    }

    /**
     * Sentinel for mMultiSelectType meaning no multi-select action is pending; clearMultiSelect
     * resets to the same value with a literal -1.
     */
    public static final int INVALID_MULTI_SELECT_TYPE = -1;
    /**
     * Default used when the job extras carry no snippet_id, so the id comparison in
     * handleForwardSnippetItemIfRequired cannot match a real item.
     */
    private static final int INVALID_ITEM_ID = -1;
    private static final String LOG_TAG = KnowledgeBaseListFragment.class.getSimpleName();
    /**
     * Argument keys are built from LOG_TAG, so each key carries that class's simple name as a
     * prefix.
     */
    protected static final String ARG_KNOWLEDGE_SELECTED_ITEMS = LOG_TAG + ".ARG_SELECTED_ITEMS";
    protected static final String ARG_KNOWLEDGE_WITH_FOLDER = LOG_TAG + ".ARG_WITH_FOLDER";
    protected static final String ARG_MULTISELECT_TYPE = LOG_TAG + ".ARG_MULTISELECT_TYPE";
    /**
     * onCreateLoader, onLoadFinished and killOldLoader branch on these two ids; any other id gets
     * a null loader and passes straight to the base onLoadFinished.
     */
    protected static final int LOADER_ID_ITEMS = 0;
    protected static final int LOADER_ID_FOLDERS = 1;

    public static final String ARG_SORT_TYPE = LOG_TAG + ".KnowledgeSortType";
    public static final String ARG_FILTER_TYPE = LOG_TAG + ".KnowledgeFilterType";
    public static final String ARG_SEARCH_KEY = LOG_TAG + ".ARG_SEARCH_KEY";
    /**
     * mQuery only counts as a search once it reaches this length; see isInSearchMode.
     */
    public static final int MIN_SEARCH_CHAR_COUNT = 3;

    private ProgressBar mLoadingProgressBar;

    protected Dialog mDisplayingDialog;

    /**
     * Sort key sent to both loaders; it stays "VIEWS" unless the arguments or the sort dialog
     * replace it.
     */
    @KnowledgeSortType
    protected String mLastSortType = "VIEWS";
    /**
     * An empty list means no filter and hides the filter bar in invalidateFilterView.
     */
    protected ArrayList<String> mLastSelectedFilters = new ArrayList<>();
    /**
     * Holds the action-mode menu id (forward, offline, unoffline or delete) of an action that may
     * wait for a job-ended broadcast before it runs.
     */
    protected int mMultiSelectType = INVALID_MULTI_SELECT_TYPE;
    /**
     * Each loader's latest result is kept separately, so onLoadFinished can rebuild the merged
     * list when only one of the two loaders reports.
     */
    protected List<KnowledgeBaseEntityDB> mFolderList = new ArrayList<>();
    protected List<KnowledgeBaseEntityDB> mItemList = new ArrayList<>();
    /**
     * Filled only in initShareActionMode, so the methods that read it with get(...) expect the
     * action mode to have been created first.
     */
    protected HashMap<Integer, MenuItem> mMenuItemsMap = new HashMap<>();
    protected String mQuery;

    private TextView mEmptyContentTitle;
    private TextView mEmptyContentSubtitle;
    private ImageView mEmptyContentImage;
    private TextView mTvLoading;
    private View mEmptyContentWrapper;
    protected TextView mFilterByTextView;
    private View mFilterByView;
    private TextView mSelectedItemsCounterTv;
    private View mSelectedItemsCounterView;
    private TextView mSelectionCounterOnToolbar;
    private boolean mWithFolderPick;
    private IToolbarModeChangedListener mToolbarActionModeListener;
    /**
     * Shared by action mode and pick mode; onCreateActionMode can replace it with a subList view,
     * and clearMultiSelect replaces it with a new list.
     */
    private List<KnowledgeBaseEntityDB> mSelectedKnowledgeItems = new ArrayList<>();
    /**
     * Kept in step with mSelectedKnowledgeItems by every add, remove and replace in this class,
     * and reset to 0 by clearMultiSelect.
     */
    private int mNumOfFoldersSelected;

    static {
        // Runs once when this class is initialised and overwrites the base class's static
        // permission array, so from then on that field holds only the storage write permission for
        // every code path that reads it.
        BaseAnalyticsFragment.REQUIRED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public boolean isWithFolderPick() {
        return mWithFolderPick;
    }

    public void setWithFolderPick(boolean mWithFolderPick) {
        this.mWithFolderPick = mWithFolderPick;
    }

    protected int getNumOfFoldersSelected() {
        return mNumOfFoldersSelected;
    }

    /**
     * Builds arguments for a new list fragment; onActivityCreated reads back the query, sort and
     * filters. A String put with putSerializable is still a String in the bundle, so getString
     * returns it.
     */
    @NotNull
    protected static Bundle getArguments(KnowledgeFolderEntityDB knowledgeFolderEntityDB, String query, @KnowledgeSortType String sortType, ArrayList<String> filters, boolean addBackNavigation) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEARCH_KEY, query);
        args.putString(ARG_SORT_TYPE, sortType);
        args.putStringArrayList(ARG_FILTER_TYPE, filters);
        args.putBoolean("WITH_BACK_NAVIGATION", addBackNavigation);
        args.putParcelable(KnowledgeFolderFragment.ARG_KNOWLEDGE_ENTITY, knowledgeFolderEntityDB);
        return args;
    }

    public List<KnowledgeBaseEntityDB> getSelectedKnowledgeItems() {
        return mSelectedKnowledgeItems;
    }

    public boolean isSelectedItems() {return !mSelectedKnowledgeItems.isEmpty();}

    /**
     * Replacing the list recounts the folders, so getNumOfFoldersSelected matches the new
     * selection.
     */
    public void setSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> knowledgeItems) {
        mSelectedKnowledgeItems = knowledgeItems;
        calcNumOfFoldersSelected(mSelectedKnowledgeItems);
    }

    /**
     * Counts folder entries from scratch; for example [folder, snippet, folder] gives 2, and an
     * empty list gives 0.
     */
    private void calcNumOfFoldersSelected(List<KnowledgeBaseEntityDB> knowledgeItems) {
        mNumOfFoldersSelected = 0;
        for (KnowledgeBaseEntityDB knowledgeItem : knowledgeItems) {
            if (knowledgeItem instanceof KnowledgeFolderEntityDB) {
                mNumOfFoldersSelected++;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedKnowledgeItems != null) {
            // putParcelableArrayList needs an ArrayList, but the selection can be a subList view
            // from onCreateActionMode or any List passed to setSelectedKnowledgeItems. It is
            // therefore copied first, and the field keeps that copy afterwards.
            if (!(mSelectedKnowledgeItems instanceof ArrayList)) {
                mSelectedKnowledgeItems = new ArrayList<>(mSelectedKnowledgeItems);
            }
            outState.putParcelableArrayList(SELECTED_KNOWLEDGE_ITEMS, (ArrayList<KnowledgeBaseEntityDB>) mSelectedKnowledgeItems);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ItemDecoration getDivider() {
        return new VerticalSpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.knowledge_items_space));
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.fragment_knowledge_folder_list;
    }

    @Override
    protected int getSwipeRefreshId() {
        return R.id.swipe_refresh_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.tools_recycler_view;
    }

    /**
     * Default of 0 means no folder; onCreateLoader turns any value of 0 or below into a null
     * folder id.
     */
    protected int getFolderId() {
        return 0;
    }

    /**
     * Reads the empty-state views, so it can only run after onCreateView has looked them up.
     */
    private void setEmptyContentView() {
        mEmptyContentTitle.setText(getEmptyTitle());
        mEmptyContentSubtitle.setText(getNoItemSubtitleText());
        mEmptyContentImage.setImageDrawable(getResources().getDrawable(getEmptyIcon(), null));
    }

    protected String getEmptyTitle() {
        return getResources().getString(R.string.empty_knowledge_items);
    }

    protected int getEmptyIcon(){
        return R.drawable.ic_knowledge_gray;
    }

    protected String getEmptySubtitle(){
        return getString(R.string.empty_knowledge_items_sub);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected boolean shouldIgnoreToolbarSetupForFragment() {
        return true;
    }

    @Override
    protected boolean shouldIgnoreDrawerSyncState() {
        return true;
    }

    /**
     * Subclasses may return false to hide the empty-state subtitle outside search mode; in search
     * mode setEmptyViewVisibility always shows it.
     */
    protected boolean shouldShowEmptyContentSubtitle() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host context implements it; otherwise the field stays
        // null.
        if (context instanceof IToolbarModeChangedListener)
            mToolbarActionModeListener = (IToolbarModeChangedListener) context;
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mLoadingProgressBar = rootView.findViewById(R.id.loading_progress_bar);
        mFilterByTextView = rootView.findViewById(R.id.filter_by_tv);
        mFilterByView = rootView.findViewById(R.id.filter_by_view);
        mSelectedItemsCounterTv = rootView.findViewById(R.id.tv_selected_item);
        mSelectedItemsCounterView = rootView.findViewById(R.id.view_selected_item_counter);
        mFilterByView.setOnClickListener(this);
        mTvLoading = rootView.findViewById(R.id.empty_view);
        mEmptyContentWrapper = rootView.findViewById(R.id.knowledge_empty_item_views_wrapper);
        mEmptyContentTitle = rootView.findViewById(R.id.empty_view_title);
        mEmptyContentSubtitle = rootView.findViewById(R.id.empty_view_subtitle);
        mEmptyContentImage = rootView.findViewById(R.id.empty_view_icon);
        // Empty-state texts and icon are set once here; showNoItemsView later refreshes only the
        // subtitle.
        setEmptyContentView();
        rootView.findViewById(R.id.filter_by_close).setOnClickListener(this);
        invalidateFilterView(mLastSelectedFilters);
        // Starts in the loading state, with the loading text shown and the empty wrapper hidden,
        // until showNoItemsView or checkLoadingData decides otherwise.
        shouldDisplayEmptyContentView(true);

        return rootView;
    }

    @Override
    public void onFilterBySelected(ArrayList<String> selectedFilters) {
        // The new list replaces the field, then both loaders restart with it before the filter bar
        // is redrawn from the same list.
        mLastSelectedFilters = selectedFilters;
        Log.d(LOG_TAG, selectedFilters.toString());
        updateLoaders();
        invalidateFilterView(mLastSelectedFilters);
    }

    abstract protected EKnowledgeFilterType[] getFilterList();

    /**
     * For example, filters ["A", "B"] are joined to "a, b" and formatted into filter_by_title, and
     * the bar is shown; an empty list hides the bar.
     */
    protected void invalidateFilterView(ArrayList<String> selectedFilters) {
        if (selectedFilters.isEmpty()){
            showFilterView(false);
        }
        else{
            mFilterByTextView.setText(String.format(getString(R.string.filter_by_title), TextUtils.join(", ",selectedFilters).toLowerCase()));
            showFilterView(true);
        }
    }

    protected void showFilterView(boolean show){
        if (show)
            mFilterByView.setVisibility(View.VISIBLE);
        else
            mFilterByView.setVisibility(View.GONE);
    }

    protected void showFilterByDialog(){
        // The dialog receives the current filters and this fragment as its listener, so the user's
        // choice comes back through onFilterBySelected.
        FilterByDialogFragment filterByDialogFragment = FilterByDialogFragment.newInstance(getFilterList(), mLastSelectedFilters, this);
        filterByDialogFragment.show(getChildFragmentManager(), filterByDialogFragment.getTag());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_by_view){
            showFilterByDialog();
        }
        else if (v.getId() == R.id.filter_by_close)
            onFilterByClear();
    }

    protected void onFilterByClear() {
        // Clearing goes through onFilterBySelected with an empty list, so the loaders restart and
        // the filter bar is hidden on the same path.
        ArrayList<String> emptyArrayList = new ArrayList<>();
        onFilterBySelected(emptyArrayList);
    }

    @Override
    public void onSortBySelected(@KnowledgeSortType String sortType) {
        // A sort change only restarts the loaders; unlike filters, it has no bar to update.
        mLastSortType = sortType;
        Log.d(LOG_TAG, sortType);
        updateLoaders();
    }

    @Override
    public AbsKnowledgeBaseEntitiesLoader onCreateLoader(int id, Bundle args) {
        AbsKnowledgeBaseEntitiesLoader loader = null;
        // Turns the folder id into the loader's argument, for example 0 to null and 42 to 42. An
        // id that matches neither case leaves the loader null, which updateLoaderArg skips and
        // which is returned as is.
        int folderIdValue = getFolderId();
        Integer folderId = folderIdValue > 0 ? folderIdValue : null;
        // loader type: 1 loads the items, 0 loads the folders
        switch (id){
            case LOADER_ID_ITEMS:
                loader = new KnowledgeEntitiesLoader(getActivity(), folderId, 1);
                break;
            case LOADER_ID_FOLDERS:
                loader = new KnowledgeEntitiesLoader(getActivity(), folderId, 0);
                break;
        }

        // Both loaders are configured from the bundle built by getSortAndFilterBundle, so they
        // query with the same sort, filters and search key.
        updateLoaderArg(args, loader);
        return loader;
    }

    @Override
    protected void initLoaders() {
        // initLoader reuses a loader that already exists for the id, along with its data; each
        // call builds its own snapshot bundle.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ITEMS, getSortAndFilterBundle(), this);
        LoaderManager.getInstance(this).initLoader(LOADER_ID_FOLDERS, getSortAndFilterBundle(), this);
    }

    protected void updateLoaders(){
        if (isFragmentIsAlive()) {
            // A single snapshot is taken and shared by both restarts. When the fragment is no
            // longer alive nothing restarts.
            Bundle args = getSortAndFilterBundle();
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_ITEMS, args, this);
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_FOLDERS, args, this);
        }
    }

    @Override
    @CallSuper
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader, List<KnowledgeBaseEntityDB> data) {
        // Whichever loader reports, its result is cached and the list passed on is rebuilt from
        // both caches, folders first. Until the other loader reports, its cache still holds its
        // initial empty list or its previous result.
        switch (loader.getId()){
            case LOADER_ID_ITEMS:
                mItemList = data;
                break;
            case LOADER_ID_FOLDERS:
                mFolderList = data;
                break;
            default:
                super.onLoadFinished(loader, data);
                return;
        }

        List<KnowledgeBaseEntityDB> knowledgeBaseEntityDBList = new ArrayList<>();
        knowledgeBaseEntityDBList.addAll(mFolderList);
        knowledgeBaseEntityDBList.addAll(mItemList);
        super.onLoadFinished(loader, knowledgeBaseEntityDBList);
    }

    @NonNull
    protected Bundle getSortAndFilterBundle() {
        // Snapshot of the current sort, filters and query; updateLoaderArg reads the same three
        // keys.
        Bundle args = new Bundle();
        args.putString(ARG_SORT_TYPE, mLastSortType);
        args.putStringArrayList(ARG_FILTER_TYPE, mLastSelectedFilters);
        args.putString(ARG_SEARCH_KEY, mQuery);
        return args;
    }

    @Override
    protected void syncData() {
        // This class fetches nothing here; it only tells the base class that the sync has
        // completed.
        Log.d(LOG_TAG, "syncData(): items updated");
        signalSyncDataComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts both loaders, so they re-query with the current sort, filters and
        // query.
        updateLoaders();
    }

    protected void updateLoaderArg(Bundle args, AbsKnowledgeBaseEntitiesLoader loader) {
        // A null loader, which onCreateLoader returns for an unknown id, is skipped.
        if (loader != null) {
            String sortBy = args.getString(ARG_SORT_TYPE);
            String query = args.getString(ARG_SEARCH_KEY);
            loader.updateLoaderArgs(sortBy, args.getStringArrayList(ARG_FILTER_TYPE), query);
        }
    }

    protected abstract EKnowledgeSortType[] getSortList();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty sort keeps the current sort, a missing filter list keeps the current filters,
        // and an empty query leaves mQuery alone; a missing multi-select type falls back to the
        // sentinel.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String query = arguments.getString(ARG_SEARCH_KEY);
            String sortType = arguments.getString(ARG_SORT_TYPE);
            if (!TextUtils.isEmpty(sortType)) {
                mLastSortType = sortType;
            }
            ArrayList<String> filterType = arguments.getStringArrayList(ARG_FILTER_TYPE);
            if (filterType != null) {
                mLastSelectedFilters = filterType;
            }
            if (!TextUtils.isEmpty(query)) {
                mQuery = query;
            }
            mMultiSelectType = arguments.getInt(ARG_MULTISELECT_TYPE, INVALID_MULTI_SELECT_TYPE);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home button sends an analytics event. Ids handled here return true, and any
        // other id is passed to the base class.
        boolean handled = false;
        String trackedSuffix = null;
        int itemId = item.getItemId();
        // The fragment's own back handling goes first. The keyboard is hidden either way, and the
        // activity listener is called only when the fragment did not consume the back press.
        if (itemId == android.R.id.home) {
            trackedSuffix = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;
            boolean backWasHandled = onBackPressed();
            SoftKeyboardUtil.hideKeyboard(this);

            if (!backWasHandled){
                mFragmentEventListener.onActionBarBackPressed();
            }

            handled = true;
        } else if (itemId == R.id.menu_sort_by) {
            SortByDialogFragment sortByDialogFragment = SortByDialogFragment.newInstance(getSortList(), mLastSortType, this);
            sortByDialogFragment.show(getChildFragmentManager(), sortByDialogFragment.getTag());
            handled = true;
        } else if (itemId == R.id.menu_filter_by) {
            showFilterByDialog();
            handled = true;
        } else if (itemId == R.id.menu_favorite) {
            onFavoritesMenuItemClick();
            handled = true;
        }

        if (trackedSuffix != null) {
            sendAnalyticsEvent(trackedSuffix);
        }

        return handled || super.onOptionsItemSelected(item);
    }

    protected void onFavoritesMenuItemClick() {
        // Without a permission proxy the click does nothing. Granting storage access pushes the
        // favourites screen onto the back stack, and denial shows a toast; both callbacks return
        // true.
        IPermissionProxy permProxy = getPermissionProxy();
        if (permProxy != null) {
            permProxy.onPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE, new IPermissionProxy.ICallback() {
                @Override
                public boolean onGranted() {
                    mBaseFragmentNavigationManager.replaceFragmentAndAddToBackStack(ToolbarKnowledgeBaseListFragment.this, true, ToolbarKnowledgeFavoriteScreen.newInstance(),"");
                    return true;
                }

                @Override
                public boolean onDenied() {
                    Toaster.showShort(R.string.storage_permission_denied);
                    return true;
                }
            });
        }
    }

    @Override
    public void onItemOfflineClick(KnowledgeBaseEntityDB knowledgeBaseEntityDB, Integer position) {
        mClickProcessHelper.onItemOfflineClick(knowledgeBaseEntityDB, position);
    }

    @Override
    public void onItemForwardClick(KnowledgeBaseEntityDB knowledgeBaseEntityDB) {
        // Any open action mode is closed before a single item is forwarded, so the multi-select
        // toolbar does not stay open over the forward flow.
        forceDismissActionMode();
        super.onItemForwardClick(knowledgeBaseEntityDB);
    }

    protected void handleForwardItem(KnowledgeBaseEntityDB knowledgeBaseEntityDB) {
        // Used once a snippet's entities have been fetched (see
        // handleForwardSnippetItemIfRequired); the helper is called with false, and the action
        // mode is then closed.
        mClickProcessHelper.handleForwardItem(knowledgeBaseEntityDB, false);
        forceDismissActionMode();
    }

    @Override
    public void onAttachmentSelection(KnowledgeBaseEntityDB attachment) {
        // Action-mode path: the item is added, the folder count updated, and then the action mode
        // is opened, refreshed or closed by invalidateShareActionMode.
        mSelectedKnowledgeItems.add(attachment);
        if (attachment instanceof KnowledgeFolderEntityDB)
            mNumOfFoldersSelected++;
        invalidateShareActionMode();
    }

    public void onItemPicked(KnowledgeBaseEntityDB attachment) {
        // Pick-mode path: it updates the selected-items counter bar instead of the action mode.
        mSelectedKnowledgeItems.add(attachment);
        if (attachment instanceof KnowledgeFolderEntityDB)
            mNumOfFoldersSelected++;
        handleSelectedItemsCounterAndView();
    }

    protected void shouldDisplaySelectedCounter(){
        handleSelectedItemsCounterAndView();
    }

    private void handleSelectedItemsCounterAndView(){
        // With 0 selected the bar is hidden; with 1 it uses the singular string and "1"; with 3 it
        // uses the multi string and "3".
        if (!isSelectedItems()){
            mSelectedItemsCounterView.setVisibility(View.GONE);
            return;
        }

        mSelectedItemsCounterView.setVisibility(View.VISIBLE);

        if (mSelectedKnowledgeItems.size() == 1){
            mSelectedItemsCounterTv.setText(String.format(getString(R.string.selected_item_counter), String.valueOf(mSelectedKnowledgeItems.size())));
        }
        else
            mSelectedItemsCounterTv.setText(String.format(getString(R.string.multi_selected_item_counter), String.valueOf(mSelectedKnowledgeItems.size())));
    }

    public void onRemoveItem(KnowledgeBaseEntityDB attachment) {
        // Mirrors onItemPicked; the folder count drops whenever the given entity is a folder.
        mSelectedKnowledgeItems.remove(attachment);
        if (attachment instanceof KnowledgeFolderEntityDB)
            mNumOfFoldersSelected--;
        handleSelectedItemsCounterAndView();
    }

    @Override
    public void onAttachmentDeselection(KnowledgeBaseEntityDB attachment) {
        mSelectedKnowledgeItems.remove(attachment);
        if (attachment instanceof KnowledgeFolderEntityDB)
            mNumOfFoldersSelected--;
        invalidateShareActionMode();
    }

    protected boolean shouldShowOfflineMenuItem() {
        // Offline menu items appear only when the organisation's knowledge configuration exists
        // and reports offline support.
        KnowledgeConfiguration knowledgeConfiguration = PersistenceManager.getInstance().getOrganizationConfiguration().getKnowledgeConfiguration();
        return knowledgeConfiguration != null && knowledgeConfiguration.getSupportOffline();
    }

    @Override
    protected void handleJobBroadcast(final Intent intent) {
        // The base class handles the broadcast first. The progress helper then updates the loading
        // bar and classifies the event, and the three job handlers run in order before the empty
        // or loading views are updated.
        super.handleJobBroadcast(intent);
        KnowledgeGetEntitiesProgressHelper.ProgressEvent progressEvent = KnowledgeGetEntitiesProgressHelper.updateProgress(intent, false, getFolderId(), isInSearchMode(), getSearchQuery(), mLoadingProgressBar, getRelevantJobTags());
        handleForwardSnippetItemIfRequired(intent);
        handleMultiSelectItemsIfRequired(intent);
        downloadOfflineContainerItem(intent);
        // The no-items view is shown only when the data exist, are empty, and the fetch job
        // finished with no result.
        if (mData != null && mData.isEmpty() && KnowledgeGetEntitiesProgressHelper.ProgressEvent.FINISHED_EMPTY == progressEvent)
            showNoItemsView(true);
        if (KnowledgeGetEntitiesProgressHelper.ProgressEvent.FINISHED_EMPTY == progressEvent ||
                KnowledgeGetEntitiesProgressHelper.ProgressEvent.FINISHED_WITH_RESULT == progressEvent ||
                KnowledgeGetEntitiesProgressHelper.ProgressEvent.STARTED == progressEvent)
            checkLoadingData();
    }

    protected void startShareActionMode() {
        // The parent fragment, when it listens, is told before the action mode starts.
        if (getParentFragment() instanceof ActionModeListener) {
            ((ActionModeListener) getParentFragment()).onActionModeStarted();
        }
        startActionMode(new KnowledgeActionModeCallback());
    }

    protected boolean onActionModeMenuItemClick(int menuItemId) {
        // The chosen id is stored so that, when a container job is needed, the job-ended broadcast
        // knows which action to run. The method always returns true, so the callback closes the
        // action mode after any click.
        if(menuItemId == R.id.forward) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-forward");
            mMultiSelectType = R.id.forward;
            onMultiSelectAction();
        } else if (menuItemId == R.id.menu_offline) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-offline");
            mMultiSelectType = R.id.menu_offline;
            onMultiSelectAction();
        } else if (menuItemId == R.id.menu_unoffline) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-unoffline");
            mMultiSelectType = R.id.menu_unoffline;
            onMultiSelectAction();
        } else if (menuItemId == R.id.delete_item) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-delete_item");
            mMultiSelectType = R.id.delete_item;
            onMultiSelectAction();
        }
        return true;
    }

    @Override
    public void onProcedureStartClick(KnowledgeBaseEntityDB procedureItem) {
        Log.d(LOG_TAG, "onProcedureStartClick: " + procedureItem);
        // Any action mode is closed first; the helper is then called with true for a procedure
        // start, where handleForwardItem passes false.
        forceDismissActionMode();
        mClickProcessHelper.onItemForwardClick(procedureItem, true);
    }

    private void onMultiSelectAction() {
        // Collects snippet and procedure ids. For example, a selection of snippet 5, procedure 9
        // and a folder gives snippets [5] and procedures [9], while the folder adds nothing.
        List<Integer> snippets = new ArrayList<>();
        List<Integer> procedures = new ArrayList<>();
        for(KnowledgeBaseEntityDB item : mSelectedKnowledgeItems) {
            if(item instanceof KnowledgeSnippetEntityDB){
                snippets.add(item.getItemId());
            }
            if (item instanceof KnowledgeProcedureEntityDB)
                procedures.add(item.getItemId());
        }
        // With containers selected and a network, the progress dialog is shown with the
        // multi-select marker and a job is scheduled. The action then runs in
        // handleMultiSelectItemsIfRequired when the job ends. Without containers or without a
        // network, the action runs at once on the current selection.
        if(!snippets.isEmpty() || !procedures.isEmpty()) {
            if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()){
                Bundle bundle = new Bundle();
                bundle.putInt(CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM, CONTAINER_ITEMS_PROGRESS_INDEX);
                ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(), bundle);

                // Forwarding with procedures schedules a sync that uses the parent id of the first
                // selected item; every other case schedules a fetch of the containers' entities.
                if (mMultiSelectType == R.id.forward && !procedures.isEmpty())
                    SyncParentFolderAndScheduleContainersJob.scheduleListOfProceduresSyncJob(mSelectedKnowledgeItems.get(0).getParentId(), JavaUtils.toIntArray(snippets), JavaUtils.toIntArray(procedures));
                else
                    GetAllEntitiesOfContainersJob.scheduleJob(JavaUtils.toIntArray(snippets), JavaUtils.toIntArray(procedures));
            }
            else
                multiSelectItemsByType(mMultiSelectType);
        } else {
            multiSelectItemsByType(mMultiSelectType);
        }
    }

    public void forceDismissActionMode() {
        // Does nothing when no action mode is open.
        if (isInActionMode() ) {
            closeActionMode();
        }
    }

    private void invalidateShareActionMode() {
        Log.d(LOG_TAG, "invalidateShareActionMode() ");
        // Inside action mode, an empty selection closes the mode, and otherwise the counter and
        // the menu item visibility are refreshed.
        if (isInActionMode()) {
            if (mSelectedKnowledgeItems.isEmpty()) {
                Log.d(LOG_TAG, "invalidateShareActionMode() Last selected message was deselected, closing share action mode");
                closeActionMode();
            } else {
                Log.d(LOG_TAG, "invalidateShareActionMode() Converting to appropriate mode");
                invalidateShareActionModeTypeAndCount();
            }
        } else {
            // Outside action mode, the toolbar listener is told about the switch from the normal
            // or search mode to action mode, and then the action mode is started.
            Log.d(LOG_TAG, "invalidateShareActionMode() Starting action share mode");
            // toolbar modes: 0 normal, 1 search, 2 action mode
            if (drawerAvailable())
                mToolbarActionModeListener.onToolbarModeChanged(isSearchToolbarOpen() ? 1 : 0,
                        2);
            startShareActionMode();
        }
    }

    private void invalidateShareActionModeTypeAndCount() {
            Log.d(LOG_TAG, "invalidateShareActionModeTypeAndCount() ");
        // Needs mSelectionCounterOnToolbar, which initShareActionMode sets, so it must run after
        // the action mode has been created.
        mSelectionCounterOnToolbar.setText(String.valueOf(mSelectedKnowledgeItems.size()));
        invalidateShareActionModeType();
    }

    protected void invalidateShareActionModeType() {
        // Forward is shown only for a selection that does not mix procedures with other items.
        // Offline items follow the selection's offline state, or are hidden when offline is not
        // supported. Delete is null-checked before use.
        mMenuItemsMap.get(R.id.forward).setVisible(isForwardingPossibleForSelectedItems());

        if (shouldShowOfflineMenuItem()) {
            invalidateActionModeForOffline();
        } else {
            mMenuItemsMap.get(R.id.menu_offline).setVisible(false);
            mMenuItemsMap.get(R.id.menu_unoffline).setVisible(false);
        }

        MenuItem deleteItem = mMenuItemsMap.get(R.id.delete_item);
        if (deleteItem != null)
            deleteItem.setVisible(checkDeletionAvailability(null));
    }

    protected boolean isForwardingPossibleForSelectedItems() {
        // Returns false as soon as procedures and other types are both seen. For example,
        // [SNIPPET, PROCEDURE] gives false, [PROCEDURE, PROCEDURE] gives true, and an empty
        // selection gives true.
        boolean isProcedureSeen = false;
        boolean isOtherItemSeen = false;

        for (KnowledgeBaseEntityDB selectedKnowledgeItem : mSelectedKnowledgeItems) {
            if (selectedKnowledgeItem.getType().equalsIgnoreCase("PROCEDURE")) {
                if (isOtherItemSeen)
                    return false;
                else
                    isProcedureSeen = true;
            } else {
                if (isProcedureSeen)
                    return false;
                else
                    isOtherItemSeen = true;
            }
        }
        return true;
    }


    private void invalidateActionModeForOffline() {
        // For example, one item saved offline and one not saved shows both menu items, and the
        // loop stops once both flags are set; an empty selection hides both.
        boolean isAddForOffline = false;
        boolean isAddForUnoffline = false;

        for(KnowledgeBaseEntityDB item : mSelectedKnowledgeItems) {
            if(item.isSelfSavedOffline()) {
                isAddForUnoffline = true;
            } else {
                isAddForOffline = true;
            }
            if(isAddForOffline && isAddForUnoffline) break;
        }

        mMenuItemsMap.get(R.id.menu_offline).setVisible(isAddForOffline);
        mMenuItemsMap.get(R.id.menu_unoffline).setVisible(isAddForUnoffline);
    }

    protected boolean checkDeletionAvailability(KnowledgeBaseEntityDB entityDB) {
        boolean showDeleteMenuItem;
        // Deletion is allowed with knowledge manager permissions or in a folder screen whose
        // folder the user owns. Otherwise a given entity must be owned by the user, or, with a
        // null entity, every selected item must be; an empty selection then gives true.
        int userId = FBStateManager.getInstance().getUserData().getUserId();
        if (KnowledgeUtil.hasKnowledgeManagerPermissions()
                || (this instanceof ToolbarKnowledgeFolderFragment && ((ToolbarKnowledgeFolderFragment) this).getKnowledgeFolder().getOwnerId() == userId))
            showDeleteMenuItem = true;
        else{
            if (entityDB != null)
                showDeleteMenuItem = userId == entityDB.getOwnerId();
            else{
                showDeleteMenuItem = true;
                for (KnowledgeBaseEntityDB knowledgeItem : mSelectedKnowledgeItems) {
                    if (userId != knowledgeItem.getOwnerId()){
                        showDeleteMenuItem = false;
                        break;
                    }
                }
            }
        }

        return showDeleteMenuItem;
    }

    protected void forwardSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> items) {
        // A null or empty list is ignored.
        if (items == null || items.isEmpty()) // nothing to forward here!
            return;
        // The first item's type decides the path. The cast below expects every item to be a
        // procedure, the same condition under which isForwardingPossibleForSelectedItems shows
        // forward for a selection containing procedures.
        if (items.get(0).getType().equals("PROCEDURE")){
            ArrayList<KnowledgeProcedureEntityDB> procedures = new ArrayList<>(items.size());
            for (KnowledgeBaseEntityDB item : items) {
                procedures.add((KnowledgeProcedureEntityDB) item);
            }
            mClickProcessHelper.handleForwardProcedures(procedures);
        }
        else {
            // Other items are first loaded in full, asynchronously, and ordered by the comparator
            // for the current sort; the result is then handed to the knowledge utility's
            // forwarding method.
            mDbManager.getFullEntityItemsByItemIdAsync(items, true, knowledgeEntities ->
                            com.talsatra.baseclient.knowledge.util.KnowledgeUtil.forwardSelectedItemsToTicket(ToolbarKnowledgeBaseListFragment.this, mFragmentEventListener, LOG_TAG, knowledgeEntities),
                    com.talsatra.baseclient.knowledge.util.KnowledgeUtil.getComparator(mLastSortType, false));
        }
    }

    private void onDeleteItemSelect(List<KnowledgeBaseEntityDB> knowledgeItems) {
        // A null or empty list shows nothing; otherwise the items are deleted only when the user
        // confirms the dialog.
        if (CollectionUtils.isEmpty(knowledgeItems)) {
            return;
        }

        DialogFactory.createDeleteKnowledgeItemsDialog(getContext(), knowledgeItems.size(),
                () -> performKnowledgeItemsDeletion(knowledgeItems)).show();
    }

    protected void performKnowledgeItemsDeletion(final List<KnowledgeBaseEntityDB> items) {
        if (items != null && !items.isEmpty()) {
            // The background thread removes offline files, which are read from the full entities,
            // deletes the rows locally, and schedules the server delete job by id. It then
            // restarts the loaders on the UI thread so that the list drops the deleted rows.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // the selected rows are the base table's: their files' paths are in the full items
                KnowledgeOfflineManager.getInstance().deleteOfflineItemsSync(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullEntitiesSync(items), false, false);
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().deleteKnowledgeEntitiesSync(items);
                int[] itemIds = new int[items.size()];
                for(int i = 0; i < items.size(); i++) {
                    itemIds[i] = items.get(i).getItemId();
                }
                DeleteKnowledgeEntitiesJob.scheduleJob(itemIds);

                AndroidUtils.runOnUiThread(this::updateLoaders);
            });

            // Meanwhile, on the calling thread, each deleted item still in the selection is
            // removed and the action mode refreshed, which closes it once the selection is empty.
            if (isSelectedItems()) {
                for (KnowledgeBaseEntityDB item : items) {
                    if (mSelectedKnowledgeItems.contains(item)) {
                        mSelectedKnowledgeItems.remove(item);
                        invalidateShareActionMode();
                    }
                }
            }
        }
    }

    @Override
    protected void onNewData(List<KnowledgeBaseEntityDB> newData) {
        // The query filter is applied after the data are set, so the empty-view decision uses the
        // filtered count rather than the raw list size.
        mAdapter.setData(newData);
        mAdapter.filter(mQuery);

        showNoItemsView(mAdapter.getDataItemsCount() == 0);
    }

    @Nullable
    protected String getFolderItemCount() {
        // For example, 4 items give the plural subtitle with 4; 0 items give null.
        final int itemCount = mAdapter.getDataItemsCount();
        if (itemCount > 0) {
            return getResources().getQuantityString(R.plurals.knowledge_action_bar_subtitle, itemCount, itemCount);
        } else {
            return null;
        }
    }

    protected void showNoItemsView(boolean show) {
        if (!isFragmentIsAlive())
            return;

        // Both views are hidden first. When show is true, checkLoadingData chooses between loading
        // and empty, and the subtitle and the visibility of the title and icon are then set for
        // search or normal mode.
        clearEmptyView();
        if (show) {
            checkLoadingData();
            mEmptyContentSubtitle.setText(getNoItemSubtitleText());
            setEmptyViewVisibility();
        }
    }

    private void setEmptyViewVisibility() {
        // In search mode only the subtitle (the "no results" text) is shown; outside it, the title
        // and icon are shown and the subtitle depends on shouldShowEmptyContentSubtitle.
        boolean isInSearchMode = isInSearchMode();
        if (isInSearchMode){
            mEmptyContentSubtitle.setVisibility(View.VISIBLE);
            ViewUtils.hideViews(mEmptyContentTitle, mEmptyContentImage);
        }
        else{
            ViewUtils.showViews(mEmptyContentTitle, mEmptyContentImage);
            mEmptyContentSubtitle.setVisibility(shouldShowEmptyContentSubtitle() ? View.VISIBLE : View.GONE);
        }
    }

    private void clearEmptyView(){
        mTvLoading.setVisibility(View.GONE);
        mEmptyContentWrapper.setVisibility(View.GONE);
    }

    private void checkLoadingData(){
        if (!isFragmentIsAlive())
            return;

        // Any items in the adapter clear both the loading and empty views, and polling stops.
        if (mAdapter.getDataItemsCount() > 0){
            clearEmptyView();
            return;
        }

        // With no items, the loading text stays while loaders run or a sync is in progress;
        // otherwise the empty view is shown.
        boolean isInLoading = LoaderManager.getInstance(this).hasRunningLoaders();
        boolean isSyncingData = isSyncingData();
        shouldDisplayEmptyContentView(isInLoading || isSyncingData);

        // While loaders run and no sync is in progress, this method re-checks every 500 ms. During
        // a sync, job broadcasts call checkLoadingData from handleJobBroadcast instead.
        if (isInLoading && !isSyncingData) {
            mHandler.postDelayed(ToolbarKnowledgeBaseListFragment.this::checkLoadingData, 500);
        }
    }

    private void shouldDisplayEmptyContentView(boolean shouldDisplay){
        // Exactly one of the loading text and the empty wrapper is visible.
        mTvLoading.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        mEmptyContentWrapper.setVisibility(!shouldDisplay ? View.VISIBLE : View.GONE);
    }

    private String getNoItemSubtitleText(){
        // For example, in search mode with query abc, the text is knowledge_no_items formatted
        // with "\"abc\""; outside search mode it is getEmptySubtitle().
        return isInSearchMode() ? getSearchEmptyText("\"" + mQuery + "\"") : getEmptySubtitle();
    }

    protected String getSearchEmptyText(String query) {
        return getString(R.string.knowledge_no_items, query);
    }

    abstract protected String getKnowledgeScreenType();

    @Nullable
    protected List<String> getRelevantJobTags() {
        return null;
    }

    protected boolean isSyncingData() {
        // The loading bar's visibility is set by the progress helper in handleJobBroadcast, so it
        // reflects whether a fetch job is running.
        return mLoadingProgressBar.getVisibility() == View.VISIBLE;
    }

    protected void killOldLoader(int loaderId) {
        // Loader id 0, the items loader, is never destroyed here. The call is skipped when the
        // fragment is not alive or when no loader exists for the id.
        if (isFragmentIsAlive() && loaderId != 0 && (Loader) LoaderManager.getInstance(this).getLoader(loaderId) != null) {
            LoaderManager.getInstance(this).destroyLoader(loaderId);
        }
    }

    @Override
    protected boolean drawerAvailable() {
        return true;
    }

    @Override
    protected boolean isProgressDialogNeedToCloseOnBack(Bundle activeProgressDialogArgs) {

        // A dialog carrying the multi-select marker is dismissed here and reported as handled;
        // other dialogs go to the base class.
        if (activeProgressDialogArgs.getInt(CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM) > 0) {
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
            return true;
        }

        return super.isProgressDialogNeedToCloseOnBack(activeProgressDialogArgs);
    }

    protected boolean isInSearchMode() {
        // For example, "ab" is not a search and "abc" is; a null or empty query is not either.
        return !TextUtils.isEmpty(mQuery) && mQuery.length() >= MIN_SEARCH_CHAR_COUNT;
    }

    @Override
    protected View getActionBarCustomView() {
        return null;
    }

    @Override
    protected int getActionBarMenuID() {
        return 0;
    }

    protected boolean isSearchToolbarOpen() {
        ToolbarActivity toolbarActivity = getToolbarActivity();
        return toolbarActivity != null && toolbarActivity.isSearchOpen();
    }

    @Nullable
    protected String getSearchQuery() {
        return mQuery;
    }

    public void refreshData() {
        // A sync starts only when none is running, judged by the loading bar.
        if (!isSyncingData()){
            syncData();
        }
    }

    @Override
    protected void onDataFetched(List data) {
    }

    @Override
    protected void onNoItemSelected() {
    }

    private void handleMultiSelectItemsIfRequired(final Intent intent) {

        String action = intent.getAction();
        if (action == null)
            return;

        String jobTag = intent.getStringExtra("extra.job.tag");

        // Reacts only to the end of the container-fetch job while a multi-select action is
        // pending. The marker in the dialog arguments confirms that the dialog came from
        // onMultiSelectAction before the action runs and the dialog is dismissed.
        if (TextUtils.equals(jobTag, "get_all_entities_of_containers") && TextUtils.equals(action, "action.job.ended")) {
            if (mMultiSelectType != INVALID_MULTI_SELECT_TYPE) {

                BaseBundle bundleProgressData;
                bundleProgressData = ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();
                if (bundleProgressData != null && bundleProgressData.getInt(CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM) == CONTAINER_ITEMS_PROGRESS_INDEX) {
                    multiSelectItemsByType(mMultiSelectType);
                    ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
                }
            }
        }
    }

    private void multiSelectItemsByType(int type) {
        // Runs the pending action on the current selection.
        if(type == R.id.forward) {
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-forward");
            forwardSelectedKnowledgeItems(mSelectedKnowledgeItems);
        } else if (type == R.id.menu_offline) {
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-offline");
            onOfflineMultiSelect(mSelectedKnowledgeItems, true);
        } else if (type == R.id.menu_unoffline) {
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-unoffline");
            onOfflineMultiSelect(mSelectedKnowledgeItems, false);
        }else if (type == R.id.delete_item) {
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-delete_item");
            onDeleteItemSelect(mSelectedKnowledgeItems);
        }
        // Always resets afterwards. The delete confirmation dialog keeps its own reference to the
        // previous list, so replacing the field does not empty it.
        clearMultiSelect();
    }

    /**
     * The selection is replaced with a new list rather than cleared, so lists already handed to
     * dialogs or async work keep their items.
     */
    protected void clearMultiSelect() {
        mMultiSelectType = -1;
        mSelectedKnowledgeItems = new ArrayList<>();
        mNumOfFoldersSelected = 0;
    }

    private void handleForwardSnippetItemIfRequired(final Intent intent) {

        String action = intent.getAction();
        if (action == null)
            return;

        String jobTag = intent.getStringExtra("extra.job.tag");

        // When the snippet-fetch job ends while a progress dialog shows, the snippet id is read
        // from the job's XML extras and compared with the snippet stored in the dialog arguments.
        if (TextUtils.equals(jobTag, "get_all_entities_of_snippet") && TextUtils.equals(action, "action.job.ended")) {
            if (ProgressDialogManagerFactory.getProgressDialogManager().isShowing()) {
                String extras = intent.getStringExtra("extra.job.extras");
                PersistableBundleCompat bundle = PersistableBundleCompat.fromXml(extras);
                int currentSnippetId = bundle.getInt("snippet_id", INVALID_ITEM_ID);

                Bundle bundleProgressData = ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();
                if (bundleProgressData != null) {
                    KnowledgeSnippetEntityDB snippetItemWhichNeedToForward;
                    snippetItemWhichNeedToForward = bundleProgressData.getParcelable(SNIPPET_PROGRESS_ARG_SNIPPET_ITEM);

                    // Only a matching snippet is forwarded, and only after the dialog is
                    // dismissed; a missing id (-1) or another snippet leaves the dialog showing.
                    if (snippetItemWhichNeedToForward != null && snippetItemWhichNeedToForward.getItemId() == currentSnippetId) {
                        ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
                        handleForwardItem(snippetItemWhichNeedToForward);
                    }
                }
            }
        }
    }

    @Override
    @KnowledgeSortType
    protected String getSortType() {
        return mLastSortType;
    }

    @Override
    @Nullable
    protected ArrayList<String> getFilters() {
        return mLastSelectedFilters;
    }

    @Override
    public void onItemMenuClick(KnowledgeBaseEntityDB knowledgeEntity, View view, Integer position) {
        // Full details are loaded first so the menu reflects the entity's current flags; a
        // position of -1 means there is no row to update in mData or the adapter.
        mDbManager.getFullDetailedItemById(knowledgeEntity, knowledgeEntity.getItemId(), knowledgeBaseEntityDB -> {
            if(position != -1) {
                mData.set(position,knowledgeBaseEntityDB);
                mAdapter.notifyItemChanged(position);
            }
            showPopUpMenu(knowledgeEntity, view, position);
        });

    }

    protected void showPopUpMenu(KnowledgeBaseEntityDB knowledgeBaseEntityDBClicked, View anchorView, Integer position) {
        // The menu's clicks are routed to onPopUpMenuItemClicked with the clicked entity and its
        // row position.
        PopupMenu popupMenu = new PopupMenu(getContext(), anchorView);
        onItemPopMenuInflate(popupMenu, knowledgeBaseEntityDBClicked);
        popupMenu.setOnMenuItemClickListener(item -> onPopUpMenuItemClicked(item.getItemId(), knowledgeBaseEntityDBClicked, position));
        popupMenu.show();
    }

    protected void onItemPopMenuInflate(PopupMenu popupMenu, KnowledgeBaseEntityDB knowledgeEntity) {
        popupMenu.inflate(R.menu.menu_knowledge_item);

        // Exactly one of enable offline and disable offline is visible, based on the entity's
        // saved-offline flag.
        popupMenu.getMenu().findItem(R.id.knowledge_action_enable_offline).setVisible(!knowledgeEntity.isSelfSavedOffline());
        popupMenu.getMenu().findItem(R.id.knowledge_action_disable_offline).setVisible(knowledgeEntity.isSelfSavedOffline());

        // Share is hidden for a URI entity with no remote URI, or for any entity that cannot be
        // shared.
        if((knowledgeEntity instanceof KnowledgeBaseUriEntityDB && TextUtils.isEmpty(((KnowledgeBaseUriEntityDB)knowledgeEntity).getRemoteUri())) || !knowledgeEntity.isCanBeShared())
            popupMenu.getMenu().findItem(R.id.knowledge_action_share).setVisible(false);

        // Delete uses the per-entity ownership rule of checkDeletionAvailability.
        popupMenu.getMenu().findItem(R.id.knowledge_action_delete).setVisible(checkDeletionAvailability(knowledgeEntity));
    }

    protected boolean onPopUpMenuItemClicked(int menuId, KnowledgeBaseEntityDB knowledgeBaseEntityDBClicked, Integer position) {
        // Both offline items lead to onDownloadOfflineItem, which decides from the current flag
        // whether to save or remove. Unknown ids return false.
        if (menuId == R.id.knowledge_action_enable_offline || menuId == R.id.knowledge_action_disable_offline) {
            onDownloadOfflineItem(knowledgeBaseEntityDBClicked, position);
            return true;
        } else if(menuId == R.id.knowledge_action_share) {
            onShareMenuItemClick(knowledgeBaseEntityDBClicked);
            return true;
        } else if (menuId == R.id.knowledge_action_details) {
            if (knowledgeBaseEntityDBClicked.getType().equals("FOLDER")) {
                onItemMoreInfoClick(knowledgeBaseEntityDBClicked, knowledgeBaseEntityDBClicked.getItemId(), position);
            } else {
                // For non-folders, a size fetch job is scheduled when needed and any selection is
                // cleared before the details screen opens; the cast expects the clicked entity to
                // carry custom fields.
                scheduleFetchSizeJobIfNeeded(knowledgeBaseEntityDBClicked);
                if (!CollectionUtils.isEmpty(mSelectedKnowledgeItems)) {
                    mSelectedKnowledgeItems.clear();
                    invalidateShareActionMode();
                }
                mFragmentEventListener.onKnowledgeItemDetailsDisplayRequest(this, (KnowledgeCustomFieldsEntityDB) knowledgeBaseEntityDBClicked, isForwardingAllowed());
            }
            return true;
        } else if (menuId == R.id.knowledge_action_delete) {
            onDeleteItemSelect(Collections.singletonList(knowledgeBaseEntityDBClicked));
            return true;
        }
        return false;
    }

    private void onShareMenuItemClick(KnowledgeBaseEntityDB item) {
        com.talsatra.baseclient.knowledge.util.KnowledgeUtil.shareKnowledgeItem(getActivity(), item);
    }

    private void onDownloadOfflineItem(KnowledgeBaseEntityDB item, Integer position) {
        // Removing from offline asks for confirmation first; the dialog receives 1 when the entity
        // is saved offline by default and 0 otherwise. Confirming clears the flag, hands the
        // entity to the helper and redraws the row, while cancelling does nothing.
        if(item.isSelfSavedOffline()) {
            BaseDialogFactory.createNonOfflineWarning(getContext(), item.isSaveEntityByDefaultOffline() ? 1 : 0,
                    () -> {
                        item.setSelfSavedOffline(false);
                        mClickProcessHelper.onItemOfflineClick(item, item.getItemId());
                        mAdapter.notifyItemChanged(position);
                    }, () -> {
            }).show();
        } else {
            // A snippet is flagged in memory and its contents are fetched by a job; the offline
            // download itself starts when that job's broadcast arrives.
            if(item instanceof KnowledgeSnippetEntityDB) {
                item.setSelfSavedOffline(true);
                onSnippetDownloadOfflineItem((KnowledgeSnippetEntityDB) item);
            } else if(item instanceof KnowledgeProcedureEntityDB) {
                // A procedure is not flagged in memory here; the database update in
                // onProcedureDownloadOfflineItem is what checkOfflineDownloadItemBroadcast later
                // reads.
                onProcedureDownloadOfflineItem((KnowledgeProcedureEntityDB) item);
            }else if (item instanceof KnowledgeBaseUriEntityDB){
                // A URI entity is flagged and downloaded at once, but only when the knowledge
                // utility allows it; otherwise nothing changes.
                boolean canDownload = com.talsatra.baseclient.knowledge.util.KnowledgeUtil.canDownloadOfflineItem((KnowledgeBaseUriEntityDB) item, !item.isSelfSavedOffline(), getContext());
                if (canDownload){
                    item.setSelfSavedOffline(true);
                    mClickProcessHelper.onItemOfflineClick(item, item.getItemId());
                    mAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    private void onSnippetDownloadOfflineItem(KnowledgeSnippetEntityDB snippetEntityDB) {
        // Shows a progress dialog for an offline request, marks the snippet for offline storage in
        // the database asynchronously, and schedules the fetch of its entities;
        // downloadOfflineContainerItem(Intent) completes the flow.
        Bundle bundle = new Bundle();
        bundle.putInt(SYNC_REQUEST_PURPOSE, SYNC_REQUEST_FOR_OFFLINE);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(),bundle);
        Integer itemId = snippetEntityDB.getItemId();
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionASync(itemId, "SAVE_OFFLINE", true);
        GetAllEntitiesOfSnippetJob.scheduleJob(itemId);
    }

    private void onProcedureDownloadOfflineItem(KnowledgeProcedureEntityDB procedureEntityDB) {
        // Same flow as for snippets, using the procedure job; its broadcast carries the id in
        // procedure_ids.
        Bundle bundle = new Bundle();
        bundle.putInt(SYNC_REQUEST_PURPOSE, SYNC_REQUEST_FOR_OFFLINE);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(),bundle);
        Integer itemId = procedureEntityDB.getItemId();
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionASync(itemId, "SAVE_OFFLINE", true);
        GetProcedureJob.scheduleJob(itemId.intValue());
    }

    private void downloadOfflineContainerItem(final Intent intent) {
        String action = intent.getAction();
        if (action == null)
            return;

        // Broadcasts are considered only while a progress dialog shows. A snippet job yields
        // snippet_id from its XML extras, and a procedure job yields the first element of
        // procedure_ids when one is present.
        if(ProgressDialogManagerFactory.getProgressDialogManager().isShowing()) {
            String jobTag = intent.getStringExtra("extra.job.tag");

            if(TextUtils.equals(jobTag, "get_all_entities_of_snippet") && TextUtils.equals(action, "action.job.ended")) {
                String extras = intent.getStringExtra("extra.job.extras");
                PersistableBundleCompat bundle = PersistableBundleCompat.fromXml(extras);
                int currentSnippetId = bundle.getInt("snippet_id", INVALID_ITEM_ID);
                checkOfflineDownloadItemBroadcast(currentSnippetId);

            } else if(TextUtils.equals(jobTag, "get_procedure") && TextUtils.equals(action, "action.job.ended")) {
                String extras = intent.getStringExtra("extra.job.extras");
                PersistableBundleCompat bundle = PersistableBundleCompat.fromXml(extras);
                int[] currentProcedureId = bundle.getIntArray("procedure_ids");
                if(currentProcedureId != null && currentProcedureId.length > 0)
                    checkOfflineDownloadItemBroadcast(currentProcedureId[0]);
            }
        }
    }

    private void checkOfflineDownloadItemBroadcast(int itemId) {
        // Reloads the entity by id and continues only if it is still marked for offline, so an
        // entity that was unmarked in the meantime is not downloaded.
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById(null, itemId, knowledgeBaseEntityDB -> {
            if(knowledgeBaseEntityDB.isSelfSavedOffline()) {
                downloadOfflineContainerItem(knowledgeBaseEntityDB);
            }
        });
    }

    private void downloadOfflineContainerItem(KnowledgeBaseEntityDB knowledgeBaseEntityDB) {
        // The progress dialog is dismissed whatever the answer; the helper starts the download
        // only when the utility reports that it is allowed.
        com.talsatra.baseclient.knowledge.util.KnowledgeUtil.canDownloadOfflineItems(Collections.singletonList(knowledgeBaseEntityDB), knowledgeBaseEntityDB.isSelfSavedOffline(), (canDownload) -> {
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
            if (canDownload){
                mClickProcessHelper.onItemOfflineClick(knowledgeBaseEntityDB, knowledgeBaseEntityDB.getItemId());
            }
        }, getContext());
    }

    /**
     * Action-mode callback built on the knowledge action menu, which fills mMenuItemsMap and the
     * toolbar counter and undoes the toolbar and adapter state when the mode ends.
     */
    protected class KnowledgeActionModeCallback extends BaseActionBarFragment.SimpleActionModeCallback {

        public KnowledgeActionModeCallback() {
            super(R.menu.action_mode_knowledge_menu);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            super.onCreateActionMode(mode, menu);

            Log.d(LOG_TAG, "startShareActionMode().onCreateActionMode(), ");
            // Unless action mode is suppressed, only the most recently added selection is kept, as
            // a subList view that onSaveInstanceState later copies into an ArrayList.
            if (mSelectedKnowledgeItems != null && mSelectedKnowledgeItems.size() > 0 && !isActionModeSuppressed()) {
                mSelectedKnowledgeItems = mSelectedKnowledgeItems.subList(mSelectedKnowledgeItems.size() - 1, mSelectedKnowledgeItems.size());
            }
            initShareActionMode(mode, menu);
            invalidateShareActionModeTypeAndCount();
            return true;
        }

        private void initShareActionMode(ActionMode mode, Menu menu) {
            // Installs the counter view and stores the four menu items; this must happen before
            // invalidateShareActionModeTypeAndCount reads them.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.action_bar_counter, null);
            mode.setCustomView(view);
            mMenuItemsMap.put(R.id.forward, menu.findItem(R.id.forward));
            mMenuItemsMap.put(R.id.menu_offline, menu.findItem(R.id.menu_offline));
            mMenuItemsMap.put(R.id.menu_unoffline, menu.findItem(R.id.menu_unoffline));
            mMenuItemsMap.put(R.id.delete_item, menu.findItem(R.id.delete_item));
            mSelectionCounterOnToolbar = (TextView) view.findViewById(R.id.counter);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked(), ");
            // onActionModeMenuItemClick always returns true, so any action click closes the mode;
            // the callback itself returns false.
            if (onActionModeMenuItemClick(item.getItemId()))
                closeActionMode();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            super.onDestroyActionMode(mode);
            // Reverses the toolbar transition, from action mode back to search or normal mode.
            mToolbarActionModeListener.onToolbarModeChanged(2,
                    isSearchToolbarOpen() ? 1 : 0);
            Log.d(LOG_TAG, "startShareActionMode().onDestroyActionMode(), ");
            // The adapter leaves selection mode only when action mode is not suppressed; the
            // parent fragment is then told that the mode ended.
            if (mAdapter instanceof IUpdateSelectionModeListener && !isActionModeSuppressed())
                ((IUpdateSelectionModeListener) mAdapter).updateSelectionModeInactive();

            if(getParentFragment() instanceof ActionModeListener)
                ((ActionModeListener) getParentFragment()).onActionModeEnded();
        }
    }
}
