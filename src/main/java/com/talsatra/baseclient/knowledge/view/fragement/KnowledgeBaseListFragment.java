/*
 * Shows knowledge entities for one folder level, or for the root when no folder id is set, as a
 * single list with folders first and other items after. The list is built from two loaders that
 * share the current sort, filter and search values. On top of that list it runs several flows.
 * Filter and sort dialogs restart the loaders with new values. A multi-selection action mode can
 * forward, mark or unmark offline, or delete items, and waits for background jobs when snippets or
 * procedures must be fetched first. A per-item popup menu handles offline toggling, sharing,
 * details and deletion. Job broadcasts drive progress, error and follow-up steps. The selection
 * list, its folder count and the pending multi-select type are shared across these flows and must
 * be updated together.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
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
import androidx.annotation.StringDef;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.fragments.BaseAnalyticsFragment;
import com.talsatra.baseclient.activities.base.fragments.BaseKnowledgeActionBarFragment;
import com.talsatra.baseclient.activities.main_activity.fragments.ActionModeListener;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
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
import com.talsatra.common.utils.ViewUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base for the knowledge list screens. Subclasses must supply the filter and sort choices
 * and the screen type, and may override getFolderId to list a folder's children instead of the
 * root.
 */
public abstract class KnowledgeBaseListFragment extends KnowledgeBaseEntityDBFragment
        implements SortByDialogFragment.OnSortBySelectedListener, FilterByDialogFragment.OnFilterBySelectedListener,
        View.OnClickListener, IOnMultiSelectionListener {
    /**
     * Loader id for the non-folder half of the list; KnowledgeEntitiesLoader is built with 1 as
     * its last argument for this id.
     */
    protected static final int LOADER_ID_ITEMS = 0;
    /**
     * Loader id for the folder half of the list; KnowledgeEntitiesLoader is built with 0 as its
     * last argument for this id.
     */
    protected static final int LOADER_ID_FOLDERS = 1;
    public static final int ATTACH_ITEMS_TO_TICKET_REQUEST_CODE = 2222;
    private static final String LOG_TAG = "KnowledgeBaseListFragment";
    /**
     * Progress-dialog argument key. Holding CONTAINER_ITEMS_PROGRESS_INDEX under it marks a dialog
     * opened by onMultiSelectAction. handleMultiSelectItemsIfRequired acts only on that marker,
     * and isProgressDialogNeedToCloseOnBack dismisses on any positive value.
     */
    public static final String CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM = "containerItems";
    public static final String SNIPPET_PROGRESS_ARG_SNIPPET_ITEM = "snippetItem";
    public static final String PROCEDURE_PROGRESS_ARG_ITEM = "procedureItem";
    public static final String PROCEDURE_START_ARG_ITEM = "startProcedure";
    public static final int CONTAINER_ITEMS_PROGRESS_INDEX = 1;
    /**
     * Sentinel for mMultiSelectType meaning no pending action; real values are action-mode menu
     * ids such as R.id.forward or R.id.delete_item.
     */
    public static final int INVALID_MULTI_SELECT_TYPE = -1;
    private static final int INVALID_ITEM_ID = -1;
    /**
     * Keys are prefixed with the simple class name, e.g.
     * "KnowledgeBaseListFragment.KnowledgeSortType". The same keys are used in fragment arguments
     * and in the loader bundles from getSortAndFilterBundle.
     */
    public static final String ARG_SORT_TYPE = KnowledgeBaseListFragment.class.getSimpleName() + ".KnowledgeSortType";
    public static final String ARG_FILTER_TYPE = KnowledgeBaseListFragment.class.getSimpleName() + ".KnowledgeFilterType";
    public static final String ARG_SEARCH_KEY = KnowledgeBaseListFragment.class.getSimpleName() + ".ARG_SEARCH_KEY";
    protected static final String ARG_KNOWLEDGE_SELECTED_ITEMS = KnowledgeBaseListFragment.class.getSimpleName()
            + ".ARG_SELECTED_ITEMS";
    protected static final String ARG_KNOWLEDGE_WITH_FOLDER = KnowledgeBaseListFragment.class.getSimpleName()
            + ".ARG_WITH_FOLDER";
    protected static final String ARG_MULTISELECT_TYPE = KnowledgeBaseListFragment.class.getSimpleName()+".ARG_MULTISELECT_TYPE";
    public static final String SELECTED_KNOWLEDGE_ITEMS = "selected_items";
    /**
     * Put into progress-dialog arguments with SYNC_REQUEST_FOR_OFFLINE when a snippet or procedure
     * is being fetched for offline use.
     */
    public static final String SYNC_REQUEST_PURPOSE = "sync_request_purpose";
    public static final int SYNC_REQUEST_FOR_OFFLINE = 2;
    public static final int SYNC_REQUEST_FOR_SHARING = 1;
    /**
     * isInSearchMode needs at least this many characters. For example, a query "ab" is not search
     * mode, so the empty view keeps its normal title, icon and subtitle.
     */
    public static final int MIN_SEARCH_CHAR_COUNT = 3;

    static {
        // The field is static on BaseAnalyticsFragment, so once this class is initialised every
        // reader of REQUIRED_PERMISSIONS sees this array, not only this fragment.
        BaseAnalyticsFragment.REQUIRED_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    /**
     * Defaults to "VIEWS" until the arguments or the sort dialog supply another value. It is sent
     * to both loaders and also picks the comparator used when forwarding.
     */
    @KnowledgeSortType
    protected String mLastSortType = "VIEWS";
    /**
     * Selected filter names. An empty list means no filtering and hides the filter bar.
     */
    protected ArrayList<String> mLastSelectedFilters = new ArrayList<>();
    private ProgressBar mLoadingProgressBar;
    private TextView mTvLoading;
    private View mEmptyContentWrapper;
    private ImageView mEmptyContentImage;
    private TextView mEmptyContentTitle;
    private TextView mEmptyContentSubtitle;
    /**
     * Current search text. In this class it is set only from a non-empty ARG_SEARCH_KEY argument.
     * It is sent to the loaders and reapplied by the adapter in onNewData.
     */
    protected String mQuery;
    private boolean mWithFolderPick;
    protected TextView mFilterByTextView;
    private View mFilterByView;

    private TextView mSelectionCounterOnToolbar;
    private TextView mSelectedItemsCounterTv;
    private View mSelectedItemsCounterView;
    /**
     * Number of KnowledgeFolderEntityDB entries in mSelectedKnowledgeItems. The add and remove
     * callbacks keep it in step, setSelectedKnowledgeItems recomputes it, and clearMultiSelect
     * resets it to 0.
     */
    private int mNumOfFoldersSelected;
    /**
     * Action chosen in the action mode, kept until multiSelectItemsByType runs. That may happen
     * later, from a job broadcast, after the action mode has closed. It is also restored from
     * ARG_MULTISELECT_TYPE.
     */
    protected int mMultiSelectType = INVALID_MULTI_SELECT_TYPE;
    public boolean isWithFolderPick() {
        return mWithFolderPick;
    }

    public void setWithFolderPick(boolean withFolderPick) {
        mWithFolderPick = withFolderPick;
    }

    protected int getNumOfFoldersSelected() {
        return mNumOfFoldersSelected;
    }

    /**
     * Latest folder half of the list; onLoadFinished puts it before mItemList when rebuilding the
     * combined data.
     */
    protected List<KnowledgeBaseEntityDB> mFolderList = new ArrayList<>();
    /**
     * Latest non-folder half of the list, appended after mFolderList in onLoadFinished.
     */
    protected List<KnowledgeBaseEntityDB> mItemList = new ArrayList<>();
    /**
     * Action-mode menu items keyed by id, filled in initShareActionMode.
     * invalidateShareActionModeType expects these entries to exist, so it runs only from
     * onCreateActionMode or while isInActionMode is true.
     */
    protected HashMap<Integer, MenuItem> mMenuItemsMap = new HashMap<>();
    protected Dialog mDisplayingDialog;

    /**
     * Returns the live list, not a copy. Changing it directly leaves mNumOfFoldersSelected
     * unchanged.
     */
    public List<KnowledgeBaseEntityDB> getSelectedKnowledgeItems() {
        return mSelectedKnowledgeItems;
    }

    /**
     * The field is reassigned rather than cleared in several places: by setSelectedKnowledgeItems,
     * by clearMultiSelect, and by the subList trim in onCreateActionMode. Older references can
     * therefore keep the old contents.
     */
    private List<KnowledgeBaseEntityDB> mSelectedKnowledgeItems = new ArrayList<>();

    public boolean isSelectedItems() {
        return !mSelectedKnowledgeItems.isEmpty();
    }

    /**
     * Keeps the caller's list instance as the selection and recomputes the folder count from it.
     */
    public void setSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> selectedKnowledgeItems) {
        mSelectedKnowledgeItems = selectedKnowledgeItems;
        calcNumOfFoldersSelected(selectedKnowledgeItems);
    }

    /**
     * Counts by runtime type. For example, [folder, snippet, folder] gives 2.
     */
    private void calcNumOfFoldersSelected(List<KnowledgeBaseEntityDB> selectedKnowledgeItems) {
        mNumOfFoldersSelected = 0;
        for (KnowledgeBaseEntityDB dbEntity: selectedKnowledgeItems) {
            if (dbEntity instanceof KnowledgeFolderEntityDB)
                mNumOfFoldersSelected++;
        }
    }

    @NotNull
    protected static Bundle getArguments(KnowledgeFolderEntityDB folderEntityDB, String searchKey,
                                         @KnowledgeSortType String sortType, ArrayList<String> filterTypes,
                                         boolean withBackStackEntry) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEARCH_KEY, searchKey);
        args.putString(ARG_SORT_TYPE, sortType);
        args.putStringArrayList(ARG_FILTER_TYPE, filterTypes);
        args.putBoolean("WITH_BACK_NAVIGATION", withBackStackEntry);
        args.putParcelable(KnowledgeFolderFragment.ARG_KNOWLEDGE_ENTITY, folderEntityDB);
        return args;
    }


    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSelectedKnowledgeItems != null) {
            if (!(mSelectedKnowledgeItems instanceof ArrayList<?>)) {
                mSelectedKnowledgeItems = new ArrayList<>(mSelectedKnowledgeItems);
            }
            outState.putParcelableArrayList(SELECTED_KNOWLEDGE_ITEMS, (ArrayList<KnowledgeBaseEntityDB>) mSelectedKnowledgeItems);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ItemDecoration getDivider() {
        // Adds vertical spacing between rows using the knowledge_items_space dimension.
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
     * Fills the empty-state title, subtitle and icon once when the view is created.
     * showNoItemsView refreshes the subtitle later, because it depends on the search state.
     */
    private void setEmptyContentView() {
        mEmptyContentTitle.setText(getEmptyTitle());
        mEmptyContentSubtitle.setText(getNoItemSubtitleText());
        mEmptyContentImage.setImageDrawable(getResources().getDrawable(getEmptyIcon(), null));
    }

    /**
     * Subclasses can override this, getEmptyIcon and getEmptySubtitle to change the non-search
     * empty state.
     */
    protected String getEmptyTitle() {
        return getResources().getString(R.string.empty_knowledge_items);
    }

    protected int getEmptyIcon() {
        return R.drawable.ic_knowledge_gray;
    }

    protected String getEmptySubtitle() {
        return getString(R.string.empty_knowledge_items_sub);
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view that later methods use without null checks, so those methods need this
        // to have run first. It ends by showing the loading text and hiding the empty-content
        // wrapper until data or a sync result decides otherwise.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mLoadingProgressBar = view.findViewById(R.id.loading_progress_bar);
        mFilterByTextView = view.findViewById(R.id.filter_by_tv);
        mFilterByView = view.findViewById(R.id.filter_by_view);
        mSelectedItemsCounterTv = view.findViewById(R.id.tv_selected_item);
        mSelectedItemsCounterView = view.findViewById(R.id.view_selected_item_counter);
        mFilterByView.setOnClickListener(this);
        mTvLoading = view.findViewById(R.id.empty_view);
        mEmptyContentWrapper = view.findViewById(R.id.knowledge_empty_item_views_wrapper);
        mEmptyContentTitle = view.findViewById(R.id.empty_view_title);
        mEmptyContentSubtitle = view.findViewById(R.id.empty_view_subtitle);
        mEmptyContentImage = view.findViewById(R.id.empty_view_icon);
        setEmptyContentView();
        view.findViewById(R.id.filter_by_close).setOnClickListener(this);
        invalidateFilterView(mLastSelectedFilters);
        shouldDisplayEmptyContentView(true);
        return view;
    }

    @Override
    public void onFilterBySelected(ArrayList<String> filterTypes) {
        mLastSelectedFilters = filterTypes;
        Log.d(LOG_TAG, mLastSelectedFilters.toString());
        updateLoaders();
        invalidateFilterView(mLastSelectedFilters);
    }

    protected void invalidateFilterView(ArrayList<String> filterTypes) {
        // Shows a lower-cased, comma-joined summary of the filters. For example, ["Video", "PDF"]
        // becomes "video, pdf" in the filter_by_title format. An empty list hides the bar.
        if (filterTypes.isEmpty()) {
            showFilterView(false);
        } else {
            String categories = TextUtils.join(", ", filterTypes).toLowerCase();
            mFilterByTextView.setText(String.format(getString(R.string.filter_by_title), categories));
            showFilterView(true);
        }
    }

    protected void showFilterView(boolean visible) {
        if (visible) {
            mFilterByView.setVisibility(View.VISIBLE);
        } else {
            mFilterByView.setVisibility(View.GONE);
        }
    }

    public void showFilterByDialog() {
        // Passes the current filters so the dialog opens with them preselected; the result arrives
        // in onFilterBySelected.
        FilterByDialogFragment filterByDialogFragment = FilterByDialogFragment
                .newInstance(getFilterList(), mLastSelectedFilters, this);
        filterByDialogFragment.show(getChildFragmentManager(), filterByDialogFragment.getTag());
    }

    @Override
    public void onClick(View v) {
        // Tapping the filter bar reopens the dialog; its close button clears all filters.
        if (v.getId() == R.id.filter_by_view) {
            showFilterByDialog();
        } else if (v.getId() == R.id.filter_by_close) {
            onFilterByClear();
        }
    }

    protected void onFilterByClear() {
        onFilterBySelected(new ArrayList<>());
    }

    @Override
    public void onSortBySelected(@KnowledgeSortType String sortByType) {
        mLastSortType = sortByType;
        Log.d(LOG_TAG, sortByType);
        updateLoaders();
    }

    protected abstract EKnowledgeFilterType[] getFilterList();

    protected abstract EKnowledgeSortType[] getSortList();

    @Override
    public AbsKnowledgeBaseEntitiesLoader onCreateLoader(int id, Bundle args) {
        // Any folder id of 0 or less becomes a null parent, so the base getFolderId value of 0
        // lists the root. An unknown loader id leaves the loader null; updateLoaderArg then
        // returns early and null is returned.
        int folderId = getFolderId();
        Integer parentID = folderId > 0 ? folderId : null;
        KnowledgeEntitiesLoader loader = null;
        switch (id) {
            case LOADER_ID_ITEMS:
                loader = new KnowledgeEntitiesLoader(getActivity(), parentID, 1);
                break;
            case LOADER_ID_FOLDERS:
                loader = new KnowledgeEntitiesLoader(getActivity(), parentID, 0);
                break;
        }
        updateLoaderArg(args, loader);
        return loader;
    }

    @Override
    protected void initLoaders() {
        // initLoader reuses a loader that already exists for the id. updateLoaders uses
        // restartLoader instead, so that new sort, filter or search values take effect.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_ITEMS, getSortAndFilterBundle(), this);
        LoaderManager.getInstance(this).initLoader(LOADER_ID_FOLDERS, getSortAndFilterBundle(), this);
    }

    protected void updateLoaders() {
        // Does nothing once the fragment is not alive. Both loaders get the same bundle so the
        // folder and item halves share sort, filter and search.
        if (!isFragmentIsAlive()) {
            return;
        }
        Bundle sortAndFilterBundle = getSortAndFilterBundle();
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_ITEMS, sortAndFilterBundle, this);
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_FOLDERS, sortAndFilterBundle, this);
    }

    @CallSuper
    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader,
                               List<KnowledgeBaseEntityDB> data) {
        // Each loader delivers only its own half, so the combined list is rebuilt from the latest
        // copy of both. For example, folders arrive with 2 entries while mItemList is still empty,
        // giving 2 rows; items later bring 5, giving 7 rows with the folders first. Other loader
        // ids pass their data through unchanged.
        List<KnowledgeBaseEntityDB> newSet;
        switch (loader.getId()) {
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
        newSet = new ArrayList<>();
        newSet.addAll(mFolderList);
        newSet.addAll(mItemList);

        super.onLoadFinished(loader, newSet);
    }

    @NonNull
    protected Bundle getSortAndFilterBundle() {
        // Snapshot of the current sort, filters and query, read back by updateLoaderArg.
        Bundle args = new Bundle();
        args.putString(ARG_SORT_TYPE, mLastSortType);
        args.putStringArrayList(ARG_FILTER_TYPE, mLastSelectedFilters);
        args.putString(ARG_SEARCH_KEY, mQuery);
        return args;
    }

    @Override
    public void onResume() {
        // Restarts both loaders on every resume, so the list reflects changes made while the
        // fragment was away.
        super.onResume();
        updateLoaders();
    }

    protected void updateLoaderArg(Bundle args, AbsKnowledgeBaseEntitiesLoader loader) {
        // Null-safe because onCreateLoader can yield null for an unknown id. Copies the three
        // values out of the bundle into the loader.
        if (loader == null) {
            return;
        }
        @KnowledgeSortType String sortBy = args.getString(ARG_SORT_TYPE);
        ArrayList<String> filteredBy = args.getStringArrayList(ARG_FILTER_TYPE);
        String searchKey = args.getString(ARG_SEARCH_KEY);
        loader.updateLoaderArgs(sortBy, filteredBy, searchKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments replace the defaults only when the sort or search value is non-empty and the
        // filter list is non-null. This runs before onResume, so the loader restart there already
        // uses these values. A missing multi-select type falls back to INVALID_MULTI_SELECT_TYPE.
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String searchKey = args.getString(ARG_SEARCH_KEY);
            @KnowledgeSortType String sortBy = args.getString(ARG_SORT_TYPE);
            if (!TextUtils.isEmpty(sortBy)) {
                mLastSortType = sortBy;
            }
            ArrayList<String> filteredBy = args.getStringArrayList(ARG_FILTER_TYPE);
            if (filteredBy != null) {
                mLastSelectedFilters = filteredBy;
            }
            if (!TextUtils.isEmpty(searchKey)) {
                mQuery = searchKey;
            }
            mMultiSelectType = args.getInt(ARG_MULTISELECT_TYPE,INVALID_MULTI_SELECT_TYPE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button sends an analytics event. Sort, filter and favourite are consumed
        // here, and any other id goes to the superclass.
        boolean handled = false;
        String gaEvent = null;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            gaEvent = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;
            onNavigationBackClick();
            handled = true;
        } else if (itemId == R.id.menu_sort_by) {
            showSortDialog();
            handled = true;
        } else if (itemId == R.id.menu_filter_by) {
            showFilterByDialog();
            handled = true;
        } else if (itemId == R.id.menu_favorite) {
            onFavoritesMenuItemClick();
            handled = true;
        }
        if (gaEvent != null) {
            sendAnalyticsEvent(gaEvent);
        }
        return handled || super.onOptionsItemSelected(item);
    }

    public void showSortDialog() {
        SortByDialogFragment sortByDialogFragment = SortByDialogFragment
                .newInstance(getSortList(), mLastSortType, this);
        sortByDialogFragment.show(getChildFragmentManager(), sortByDialogFragment.getTag());
    }

    @Override
    protected int getActionBarMenuID() {
        return 0;
    }

    @Override
    protected void onNavigationBackClick() {
        super.onNavigationBackClick();
        boolean backHandledByFragment = onBackPressed();
        SoftKeyboardUtil.hideKeyboard(this);
        if (!backHandledByFragment) {
            mFragmentEventListener.onActionBarBackPressed();
        }
    }

    public void onFavoritesMenuItemClick() {
        // Opens the favourites screen as a replacement and adds it to the back stack.
        mBaseFragmentNavigationManager.replaceFragmentAndAddToBackStack(this,
                true, KnowledgeFavoriteScreen.newInstance(),
                "");
    }

    @Override
    public void onItemOfflineClick(KnowledgeBaseEntityDB item, Integer position) {
        mClickProcessHelper.onItemOfflineClick(item, position);
    }

    @Override
    public void onItemForwardClick(KnowledgeBaseEntityDB item) {
        // Closes any open selection action mode before the superclass forwards the single item.
        forceDismissActionMode();
        super.onItemForwardClick(item);
    }

    protected void handleForwardItem(KnowledgeBaseEntityDB item) {
        // Forwards the item with false as the helper's flag, then closes the action mode.
        // onProcedureStartClick uses the true variant for starting procedures.
        mClickProcessHelper.handleForwardItem(item, false);
        forceDismissActionMode();
    }

    @Override
    public void onAttachmentSelection(KnowledgeBaseEntityDB item) {
        mSelectedKnowledgeItems.add(item);
        if (item instanceof KnowledgeFolderEntityDB) {
            mNumOfFoldersSelected++;
        }
        invalidateShareActionMode();
    }

    /**
     * Picker-style selection: it updates the counter bar below the list instead of the action
     * mode.
     */
    public void onItemPicked(KnowledgeBaseEntityDB item) {
        mSelectedKnowledgeItems.add(item);
        if (item instanceof KnowledgeFolderEntityDB) {
            mNumOfFoldersSelected++;
        }
        handleSelectedItemsCounterAndView();
    }

    protected void shouldDisplaySelectedCounter() {
        handleSelectedItemsCounterAndView();
    }

    private void handleSelectedItemsCounterAndView() {
        // Hidden when nothing is selected. Otherwise a size of 1 uses selected_item_counter and
        // any other size uses multi_selected_item_counter, e.g. 3 shows the plural text with "3".
        if(!isSelectedItems()){
            mSelectedItemsCounterView.setVisibility(View.GONE);
        } else {
            mSelectedItemsCounterView.setVisibility(View.VISIBLE);
            if (mSelectedKnowledgeItems.size() == 1) {
                mSelectedItemsCounterTv.setText(String
                        .format(getString(R.string.selected_item_counter), String.valueOf(mSelectedKnowledgeItems.size())));
            } else {
                mSelectedItemsCounterTv.setText(String
                        .format(getString(R.string.multi_selected_item_counter), String.valueOf(mSelectedKnowledgeItems.size())));
            }
        }
    }

    /**
     * Picker-style removal; the folder count drops only for folder entities, then the counter bar
     * is refreshed.
     */
    public void onRemoveItem(KnowledgeBaseEntityDB item) {
        mSelectedKnowledgeItems.remove(item);
        if (item instanceof KnowledgeFolderEntityDB) {
            mNumOfFoldersSelected--;
        }
        handleSelectedItemsCounterAndView();
    }

    @Override
    public void onAttachmentDeselection(KnowledgeBaseEntityDB item) {
        mSelectedKnowledgeItems.remove(item);
        if (item instanceof KnowledgeFolderEntityDB) {
            mNumOfFoldersSelected--;
        }
        invalidateShareActionMode();

    }

    protected abstract String getKnowledgeScreenType();

    @javax.annotation.Nullable
    protected List<String> getRelevantJobTags() {
        return null;
    }

    protected boolean shouldShowOfflineMenuItem() {
        // Reads the organisation configuration on each call and is false when it has no knowledge
        // configuration.
        KnowledgeConfiguration knowledgeConfiguration = PersistenceManager.getInstance().getOrganizationConfiguration().getKnowledgeConfiguration();
        return knowledgeConfiguration != null && knowledgeConfiguration.getSupportOffline();
    }

    @Override
    protected void onNewData(List<KnowledgeBaseEntityDB> data) {
        // Ignored until the adapter exists. The adapter reapplies mQuery after new data, and the
        // empty view is based on the count left after that filtering.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setData(data);
        mAdapter.filter(mQuery);
        int dataItemsCount = mAdapter.getDataItemsCount();
        showNoItemsView(dataItemsCount == 0);
    }

    @Override
    protected void handleJobBroadcast(Intent intent) {
        // Each broadcast passes through every handler, and each one checks its own action and job
        // tag. The empty view is forced only when the data is empty and the helper reports
        // FINISHED_EMPTY. Start and finish events recheck the loading state.
        super.handleJobBroadcast(intent);
        KnowledgeGetEntitiesProgressHelper.ProgressEvent event = KnowledgeGetEntitiesProgressHelper
                .updateProgress(intent, false, getFolderId(), isInSearchMode(), getSearchQuery(), mLoadingProgressBar, getRelevantJobTags());
        handleForwardSnippetItemIfRequired(intent);
        handleMultiSelectItemsIfRequired(intent);
        downloadOfflineContainerItem(intent);
        handleFolderSyncError(intent);
        List<KnowledgeBaseEntityDB> data = mData;
        if (data != null && data.isEmpty() && KnowledgeGetEntitiesProgressHelper.ProgressEvent.FINISHED_EMPTY == event) {
            showNoItemsView(true);
        }
        if (KnowledgeGetEntitiesProgressHelper.ProgressEvent.FINISHED_EMPTY == event
                || KnowledgeGetEntitiesProgressHelper.ProgressEvent.FINISHED_WITH_RESULT == event
                || KnowledgeGetEntitiesProgressHelper.ProgressEvent.STARTED == event) {
            checkLoadingData();
        }
    }

    protected String getFolderItemCount() {
        // Null when the adapter has no items. Otherwise it is the plural subtitle, e.g. 4 items
        // gives the quantity string for 4.
        int childItemCount = mAdapter.getDataItemsCount();
        String result = null;
        if (childItemCount > 0) {
            result = getResources().getQuantityString(R.plurals.knowledge_action_bar_subtitle, childItemCount, childItemCount);
        }
        return result;
    }

    protected void showNoItemsView(boolean show) {
        // Hides both the loading text and the empty wrapper first. When showing, checkLoadingData
        // may bring the loading text back if loading is still running; then the subtitle and the
        // title and icon visibility are updated.
        if (!isFragmentIsAlive()) {
            return;
        }
        clearEmptyView();
        if (show) {
            checkLoadingData();
            mEmptyContentSubtitle.setText(getNoItemSubtitleText());
            setEmptyViewVisibility();
        }
    }

    private void setEmptyViewVisibility() {
        // In search mode only the "no items for query" subtitle is shown. Otherwise the title and
        // icon are shown, and the subtitle appears when shouldShowEmptyContentSubtitle allows it.
        if (isInSearchMode()) {
            mEmptyContentSubtitle.setVisibility(View.VISIBLE);
            ViewUtils.hideViews(mEmptyContentTitle, mEmptyContentImage);
        } else {
            ViewUtils.showViews(mEmptyContentTitle, mEmptyContentImage);
            mEmptyContentSubtitle.setVisibility(shouldShowEmptyContentSubtitle() ? View.VISIBLE : View.GONE);
        }
    }

    private void clearEmptyView() {
        mTvLoading.setVisibility(View.GONE);
        mEmptyContentWrapper.setVisibility(View.GONE);
    }

    private void checkLoadingData() {
        // Clears the empty state as soon as the adapter has items. Otherwise it shows the loading
        // text while loaders run or the progress bar is visible. If loaders are running but the
        // bar is hidden, it checks again 500 ms later, and repeats until the loaders finish and
        // the empty content can be shown.
        if (!isFragmentIsAlive()) {
            return;
        }

        if (mAdapter.getDataItemsCount() > 0) {
            clearEmptyView();
            return;
        }

        boolean syncingLoaders = LoaderManager.getInstance(this).hasRunningLoaders();
        boolean prevSyncState = isSyncingData();

        shouldDisplayEmptyContentView(syncingLoaders || prevSyncState);

        if (syncingLoaders && !prevSyncState) {
            mHandler.postDelayed(this::checkLoadingData, 500);
        }
    }

    private void shouldDisplayEmptyContentView(boolean display) {
        // Exactly one of the loading text and the empty-content wrapper is visible at a time.
        mTvLoading.setVisibility(display ? View.VISIBLE : View.GONE);
        mEmptyContentWrapper.setVisibility(display ? View.GONE : View.VISIBLE);
    }

    protected boolean shouldShowEmptyContentSubtitle() {
        return true;
    }

    /**
     * @return subtitle to be shown in empty content view
     */
    private String getNoItemSubtitleText() {
        // In search mode the query is quoted, e.g. mQuery abc gives getSearchEmptyText("\"abc\"").
        return isInSearchMode() ? getSearchEmptyText("\"" + mQuery + "\"") : getEmptySubtitle();
    }

    protected String getSearchEmptyText(String searchTerm) {
        return getString(R.string.knowledge_no_items, searchTerm);
    }

    /**
     * @return {@code true} if fragment data is being synced explicitly, otherwise - {@code false}
     */
    protected boolean isSyncingData() {
        // Uses the visibility of the bar that handleJobBroadcast hands to
        // KnowledgeGetEntitiesProgressHelper as the sync flag. refreshData and checkLoadingData
        // both rely on it.
        return mLoadingProgressBar.getVisibility() == View.VISIBLE;
    }

    protected void killOldLoader(int loaderID) {
        // The items loader is never destroyed here; any other id is destroyed only if a loader
        // exists for it.
        if (!isFragmentIsAlive()) {
            return;
        }
        if (loaderID == LOADER_ID_ITEMS) {
            return;
        }
        Loader loader = LoaderManager.getInstance(this).getLoader(loaderID);
        if (loader != null) {
            LoaderManager.getInstance(this).destroyLoader(loaderID);
        }
    }

    @Override
    protected boolean isProgressDialogNeedToCloseOnBack(Bundle args) {
        // A positive container marker means the dialog came from multi-select fetching. It is
        // dismissed here and the back press is reported as handled.
        if (args.getInt(CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM) > 0) {
            ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
            return true;
        }
        return super.isProgressDialogNeedToCloseOnBack(args);
    }

    protected boolean isInSearchMode() {
        // TextUtils.isEmpty also covers null, so a null query is never search mode.
        return !TextUtils.isEmpty(mQuery) && mQuery.length() >= MIN_SEARCH_CHAR_COUNT;
    }

    @Override
    protected boolean drawerAvailable() {
        return true;
    }

    @Override
    protected boolean shouldIgnoreDrawerSyncState() {
        return true;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onDataFetched(List data) {

    }

    @Override
    protected void onNoItemSelected() {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    protected boolean shouldIgnoreToolbarSetupForFragment() {
        return true;
    }

    protected boolean isSearchToolbarOpen() {
        // False when there is no main knowledge fragment or its search is closed.
        MainKnowledgeFragment mainKnowledgeFragment = mMainFragment;
        return mainKnowledgeFragment != null && mainKnowledgeFragment.isSearchOpen();
    }

    protected String getSearchQuery() {
        return mQuery;
    }

    @Override
    protected void syncData() {
        Log.d(LOG_TAG, "syncData(): items updated");
        signalSyncDataComplete();
    }

    protected void startShareActionMode() {
        // The parent fragment, when it implements ActionModeListener, is told before the action
        // mode begins.
        if (getParentFragment() instanceof ActionModeListener) {
            ((ActionModeListener) getParentFragment()).onActionModeStarted();
        }
        startActionMode(new KnowledgeActionModeCallback());
    }

    protected boolean onActionModeMenuItemClick(int itemId) {
        // Stores the chosen action in mMultiSelectType before acting, because onMultiSelectAction
        // may defer the work until a job broadcast arrives. Always returns true, so
        // onActionItemClicked closes the action mode for every id.
        if (R.id.forward == itemId) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-forward");
            mMultiSelectType = R.id.forward;
            onMultiSelectAction();
        } else if (R.id.menu_offline == itemId) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-offline");
            mMultiSelectType = R.id.menu_offline;
            onMultiSelectAction();
        } else if (R.id.menu_unoffline == itemId) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-unoffline");
            mMultiSelectType = R.id.menu_unoffline;
            onMultiSelectAction();
        } else if (R.id.delete_item == itemId) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked()-delete_item");
            mMultiSelectType = R.id.delete_item;
            onMultiSelectAction();
        }
        return true;
    }

    private void onMultiSelectAction(){
        // Snippets and procedures need their contents fetched first. For example, deleting
        // [folder, snippet 7] collects [7], shows a progress dialog carrying the container marker
        // and schedules GetAllEntitiesOfContainersJob. The deletion then happens in
        // handleMultiSelectItemsIfRequired. A selection without either type acts immediately.
        // Forwarding with procedures schedules the procedures sync job instead, using the first
        // selected item's parent id.
        List<Integer> snippetIds = new ArrayList<>();
        List<Integer> procedureIds = new ArrayList<>();
        for (KnowledgeBaseEntityDB selectedKnowledgeItem : mSelectedKnowledgeItems) {
            if (selectedKnowledgeItem instanceof KnowledgeSnippetEntityDB) {
                snippetIds.add(selectedKnowledgeItem.getItemId());
            }
            if (selectedKnowledgeItem instanceof KnowledgeProcedureEntityDB) {
                procedureIds.add(selectedKnowledgeItem.getItemId());
            }
        }

        if (snippetIds.isEmpty() && procedureIds.isEmpty()) {
            multiSelectItemsByType(mMultiSelectType);
            return;
        }
        Bundle arg = new Bundle();
        arg.putInt(CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM, CONTAINER_ITEMS_PROGRESS_INDEX);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(), arg);
        if(mMultiSelectType == R.id.forward && !procedureIds.isEmpty()){
            SyncParentFolderAndScheduleContainersJob.scheduleListOfProceduresSyncJob(mSelectedKnowledgeItems.get(0).getParentId(), JavaUtils.toIntArray(snippetIds), JavaUtils.toIntArray(procedureIds));
        }else {
            GetAllEntitiesOfContainersJob.scheduleJob(JavaUtils.toIntArray(snippetIds), JavaUtils.toIntArray(procedureIds));
        }
    }

    public void forceDismissActionMode() {
        // Safe to call at any time; it closes the action mode only while one is open.
        if (isInActionMode()) {
            closeActionMode();
        }
    }

    /**
     * Action-mode callback using the knowledge action menu; it keeps the menu, counter and parent
     * notifications in step with the selection.
     */
    protected class KnowledgeActionModeCallback extends BaseKnowledgeActionBarFragment.SimpleActionModeCallback {
        public KnowledgeActionModeCallback() {
            super(R.menu.action_mode_knowledge_menu);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // When the selection is non-empty and the action mode is not suppressed, it is trimmed
            // to its last entry. For example, [a, b, c] becomes a subList view holding [c], so the
            // action mode opens with one item. The counter and menu visibility are then set from
            // that selection.
            super.onCreateActionMode(mode, menu);
            Log.d(LOG_TAG, "startShareActionMode().onCreateActionMode(), ");
            if (mSelectedKnowledgeItems != null && mSelectedKnowledgeItems.size() > 0 && !isActionModeSuppressed()) {
                mSelectedKnowledgeItems = mSelectedKnowledgeItems.subList(mSelectedKnowledgeItems.size() - 1, mSelectedKnowledgeItems.size());
            }
            initShareActionMode(mode, menu);
            invalidateShareActionModeTypeAndCount();
            return true;
        }

        private void initShareActionMode(ActionMode mode, Menu menu) {
            // Inflates the counter view into the action bar and caches the four action menu items
            // that invalidateShareActionModeType toggles.
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_counter, null);
            mode.setCustomView(customView);
            mMenuItemsMap.put(R.id.forward, menu.findItem(R.id.forward));
            mMenuItemsMap.put(R.id.menu_offline, menu.findItem(R.id.menu_offline));
            mMenuItemsMap.put(R.id.menu_unoffline, menu.findItem(R.id.menu_unoffline));
            mMenuItemsMap.put(R.id.delete_item, menu.findItem(R.id.delete_item));
            mSelectionCounterOnToolbar = (TextView) customView.findViewById(R.id.counter);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            Log.d(LOG_TAG, "startShareActionMode().onActionItemClicked(), ");
            // The action mode is closed after the click is handled, and false is returned to the
            // framework.
            if (onActionModeMenuItemClick(menuItem.getItemId())) {
                closeActionMode();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The adapter leaves selection mode unless the action mode is suppressed; the parent
            // is told the action mode ended.
            super.onDestroyActionMode(mode);
            Log.d(LOG_TAG, "startShareActionMode().onDestroyActionMode(), ");
            if (mAdapter instanceof IUpdateSelectionModeListener && !isActionModeSuppressed()) {
                ((IUpdateSelectionModeListener) mAdapter).updateSelectionModeInactive();
            }
            if (getParentFragment() instanceof ActionModeListener) {
                ((ActionModeListener) getParentFragment()).onActionModeEnded();
            }
        }
    }


    public void refreshData() {
        // Skips the sync while the progress bar shows that one is already running.
        if (!isSyncingData()) {
            syncData();
        }
    }

    private void handleMultiSelectItemsIfRequired(Intent intent) {
        // Runs the pending multi-select action when "get_all_entities_of_containers" ends. It acts
        // only if a type is pending and the showing progress dialog carries the container marker,
        // so unrelated dialogs are left alone. It dismisses the dialog afterwards.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String jobTag = intent.getStringExtra("extra.job.tag");
        if (TextUtils.equals(jobTag, "get_all_entities_of_containers")
                && TextUtils.equals(action, "action.job.ended")
                && mMultiSelectType != INVALID_MULTI_SELECT_TYPE) {
            BaseBundle arg = ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();
            if (arg != null &&
                    arg.getInt(CONTAINER_ITEMS_PROGRESS_ARG_CONTAINER_ITEM) == CONTAINER_ITEMS_PROGRESS_INDEX) {
                multiSelectItemsByType(mMultiSelectType);
                ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
            }
        }
    }

    private void multiSelectItemsByType(int multiSelectType){
        // Dispatches on the stored menu id and always clears the selection afterwards, even for an
        // unknown type.
        if(multiSelectType == R.id.forward){
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-forward");
            forwardSelectedKnowledgeItems(mSelectedKnowledgeItems);
        }else if(multiSelectType == R.id.menu_offline){
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-offline");
            onOfflineMultiSelect(mSelectedKnowledgeItems,true);
        }else if(multiSelectType == R.id.menu_unoffline){
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-unoffline");
            onOfflineMultiSelect(mSelectedKnowledgeItems,false);
        } else if (multiSelectType == R.id.delete_item) {
            Log.d(LOG_TAG, "handleForwardItemsIfRequired-delete_item");
            onDeleteItemSelect(mSelectedKnowledgeItems);
        }
        clearMultiSelect();
    }

    protected void clearMultiSelect() {
        // Assigns a new list instead of clearing the old one. The list passed to
        // onDeleteItemSelect just before this runs keeps its items for the confirmation callback.
        mMultiSelectType = INVALID_MULTI_SELECT_TYPE;
        mSelectedKnowledgeItems = new ArrayList<>();
        mNumOfFoldersSelected = 0;
    }

    private void handleForwardSnippetItemIfRequired(Intent intent) {
        // Forwards a single snippet once its contents job ends, but only while the progress dialog
        // is showing and its stored snippet matches the job's "snippet_id". That id is parsed from
        // the job's XML extras, with -1 when it is absent.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String jobTag = intent.getStringExtra("extra.job.tag");
        if (TextUtils.equals(jobTag, "get_all_entities_of_snippet")
                && TextUtils.equals(action, "action.job.ended")
                && ProgressDialogManagerFactory.getProgressDialogManager().isShowing()) {
            String extras = intent.getStringExtra("extra.job.extras");
            PersistableBundleCompat persistableBundleCompat = PersistableBundleCompat.fromXml(extras);
            int snippetId = persistableBundleCompat.getInt("snippet_id", INVALID_ITEM_ID);
            Bundle arg = ProgressDialogManagerFactory.getProgressDialogManager().getProgressDialogArgs();
            if (arg != null) {
                KnowledgeSnippetEntityDB snippetItem = arg.getParcelable(SNIPPET_PROGRESS_ARG_SNIPPET_ITEM);
                if (snippetItem != null &&
                        snippetItem.getItemId() == snippetId) {
                    ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
                    handleForwardItem(snippetItem);
                }
            }
        }
    }

    protected void handleFolderSyncError(Intent intent) {
        // Only folder screens react. A missing "folder_id" extra defaults to 0, which cannot equal
        // a positive folder id. A match opens the authorisation error dialog, and confirming it
        // asks navigation to handle the denied folder.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (TextUtils.equals(action, "action.fbjob.error") && getFolderId() > 0) {
            final int folderId = intent.getIntExtra("folder_id", 0);
            if (getFolderId() == folderId) {
                DialogFactory.createFolderErrorAuthorisationDialog(getContext(), () -> mBaseFragmentNavigationManager.onFolderPermissionDenied());
            }
        }
    }

    protected int getFolderId() {
        // The base returns 0, which onCreateLoader maps to the root listing and
        // handleFolderSyncError treats as not a folder.
        return 0;
    }

    @KnowledgeSortType
    @Override
    protected String getSortType() {
        return mLastSortType;
    }

    @Nullable
    @Override
    protected ArrayList<String> getFilters() {
        return mLastSelectedFilters;
    }

    @Override
    public void onItemMenuClick(KnowledgeBaseEntityDB item, View view, Integer position) {
        // Loads the full item first, replaces the row at the position when it has one and
        // refreshes it. The popup menu is then built from the item that was tapped.
        mDbManager.getFullDetailedItemById(item, item.getItemId(), knowledgeBaseEntityDB -> {
            if (position != RecyclerView.NO_POSITION) {
                mData.set(position, knowledgeBaseEntityDB);
                mAdapter.notifyItemChanged(position);
            }
            showPopUpMenu(item, view, position);
        });
    }

    protected void showPopUpMenu(KnowledgeBaseEntityDB item, View popupTriggerView, Integer position) {
        PopupMenu popupMenu = new PopupMenu(getContext(), popupTriggerView);
        onItemPopMenuInflate(popupMenu, item);
        popupMenu.setOnMenuItemClickListener(menuItem ->
                onPopUpMenuItemClicked(menuItem.getItemId(), item, position));
        popupMenu.show();
    }

    protected void onItemPopMenuInflate(PopupMenu popupMenu, KnowledgeBaseEntityDB item) {
        // Exactly one of enable or disable offline is shown. Share is hidden for URI items with an
        // empty remote URI or for items that cannot be shared. Delete follows
        // checkDeletionAvailability for this item.
        popupMenu.inflate(R.menu.menu_knowledge_item);
        popupMenu.getMenu().findItem(R.id.knowledge_action_enable_offline).setVisible(!item.isSelfSavedOffline());
        popupMenu.getMenu().findItem(R.id.knowledge_action_disable_offline).setVisible(item.isSelfSavedOffline());
        if ((item instanceof KnowledgeBaseUriEntityDB && TextUtils.isEmpty(((KnowledgeBaseUriEntityDB) item).getRemoteUri()))
                || !item.isCanBeShared()) {
            popupMenu.getMenu().findItem(R.id.knowledge_action_share).setVisible(false);
        }
        popupMenu.getMenu().findItem(R.id.knowledge_action_delete).setVisible(checkDeletionAvailability(item));
    }

    protected boolean onPopUpMenuItemClicked(int menuItemId, KnowledgeBaseEntityDB item, Integer position) {
        // Both offline ids go to the same toggle in onDownloadOfflineItem. Details opens folder
        // info for "FOLDER". For any other type it clears the selection and asks the host to show
        // details, casting the item to KnowledgeCustomFieldsEntityDB. Unknown ids return false.
        if (menuItemId == R.id.knowledge_action_disable_offline
                || menuItemId == R.id.knowledge_action_enable_offline) {
            onDownloadOfflineItem(item, position);
            return true;
        } else if (menuItemId == R.id.knowledge_action_share) {
            onShareMenuItemClick(item);
            return true;
        } else if (menuItemId == R.id.knowledge_action_details) {
            if (item.getType().equals("FOLDER")) {
                onItemMoreInfoClick(item, item.getItemId(), position);
            } else {
                scheduleFetchSizeJobIfNeeded(item);
                if (!CollectionUtils.isEmpty(mSelectedKnowledgeItems)) {
                    mSelectedKnowledgeItems.clear();
                    invalidateShareActionMode();
                }
                mFragmentEventListener.onKnowledgeItemDetailsDisplayRequest(this, (KnowledgeCustomFieldsEntityDB) item, isForwardingAllowed());
            }
            return true;
        } else if (menuItemId == R.id.knowledge_action_delete) {
            onDeleteItemSelect(Collections.singletonList(item));
            return true;
        }
        return false;
    }

    private void onDeleteItemSelect(List<KnowledgeBaseEntityDB> knowledgeBaseEntityDBS) {
        // A null or empty list does nothing. Otherwise a confirmation dialog shows the count, and
        // deletion runs only on confirm.
        if (CollectionUtils.isEmpty(knowledgeBaseEntityDBS)) {
            return;
        }
        DialogFactory.createDeleteKnowledgeItemsDialog(getContext(),
                knowledgeBaseEntityDBS.size(),
                () -> performKnowledgeItemsDeletion(knowledgeBaseEntityDBS)).show();

    }

    protected void performKnowledgeItemsDeletion(List<KnowledgeBaseEntityDB> itemsToDelete) {
        // On a pool thread it removes the offline copies of the full entities, then the database
        // rows, then schedules the server delete with the ids in list order. Loaders restart on
        // the UI thread afterwards. Selection pruning happens at once on the calling thread, and
        // removing the last selected item closes the action mode.
        if (itemsToDelete != null && !itemsToDelete.isEmpty()) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // the selected rows are the base table's: their files' paths are in the full items
                KnowledgeOfflineManager.getInstance()
                        .deleteOfflineItemsSync(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullEntitiesSync(itemsToDelete), false, false);
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                        .deleteKnowledgeEntitiesSync(itemsToDelete);
                int[] ids = new int[itemsToDelete.size()];
                for (int i = 0; i < itemsToDelete.size(); i++) {
                    ids[i] = itemsToDelete.get(i).getItemId();
                }
                DeleteKnowledgeEntitiesJob.scheduleJob(ids);
                AndroidUtils.runOnUiThread(this::updateLoaders);
            });
            if (isSelectedItems()) {
                for (KnowledgeBaseEntityDB item : itemsToDelete) {
                    if (mSelectedKnowledgeItems.contains(item)) {
                        mSelectedKnowledgeItems.remove(item);
                        invalidateShareActionMode();
                    }
                }
            }
        }
    }

    @Override
    public void onProcedureStartClick(KnowledgeBaseEntityDB item) {
        // Closes the action mode, then runs the helper's forward path with true for starting a
        // procedure.
        Log.d(LOG_TAG, "onProcedureStartClick: " + item);
        forceDismissActionMode();
        mClickProcessHelper.onItemForwardClick(item, true);
    }

    private void onShareMenuItemClick(KnowledgeBaseEntityDB item) {
        // Delegates to the baseclient KnowledgeUtil, not the common KnowledgeUtil imported at the
        // top.
        com.talsatra.baseclient.knowledge.util.KnowledgeUtil.shareKnowledgeItem(getActivity(), item);
    }

    private void onDownloadOfflineItem(KnowledgeBaseEntityDB item, Integer position) {
        // Already offline: a warning dialog gets 1 or 0 from the default-offline flag, and only on
        // confirm is the flag cleared and the helper called. Snippets and procedures are fetched
        // first. URI items go straight to the helper when the download check passes, and true is
        // passed as the wanted state because the item is not yet offline.
        if (item.isSelfSavedOffline()) {
            BaseDialogFactory.createNonOfflineWarning(getContext(),
                    item.isSaveEntityByDefaultOffline() ? 1 : 0,
                    () -> {
                        item.setSelfSavedOffline(false);
                        mClickProcessHelper.onItemOfflineClick(item, item.getItemId());
                        mAdapter.notifyItemChanged(position);
                    }, () -> {
                    }).show();
        } else if (item instanceof KnowledgeSnippetEntityDB) {
            item.setSelfSavedOffline(true);
            onSnippetDownloadOfflineItem((KnowledgeSnippetEntityDB) item);
        } else if (item instanceof KnowledgeProcedureEntityDB) {
            onProcedureDownloadOfflineItem((KnowledgeProcedureEntityDB) item);
        } else if (item instanceof KnowledgeBaseUriEntityDB &&
                com.talsatra.baseclient.knowledge.util.KnowledgeUtil.canDownloadOfflineItem(((KnowledgeBaseUriEntityDB) item), !item.isSelfSavedOffline(), getContext())) {
            item.setSelfSavedOffline(true);
            mClickProcessHelper.onItemOfflineClick(item, item.getItemId());
            mAdapter.notifyItemChanged(position);
        }
    }


    private void onSnippetDownloadOfflineItem(KnowledgeSnippetEntityDB item) {
        // Records the save-offline action asynchronously and schedules the snippet fetch. Its end
        // broadcast reaches downloadOfflineContainerItem(Intent) while the tagged progress dialog
        // shows.
        Bundle arg = new Bundle();
        arg.putInt(SYNC_REQUEST_PURPOSE, SYNC_REQUEST_FOR_OFFLINE);
        ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(), arg);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionASync(item.getItemId(), "SAVE_OFFLINE", true);
        GetAllEntitiesOfSnippetJob.scheduleJob(item.getItemId());
    }

    private void onProcedureDownloadOfflineItem(KnowledgeProcedureEntityDB item) {
        // The save-offline flag is written synchronously before the network check. When offline,
        // the stored item is checked right away instead of being fetched.
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateKnowledgeBaseEntityActionSync(item.getItemId(), "SAVE_OFFLINE", true);
        if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
            Bundle arg = new Bundle();
            arg.putInt(SYNC_REQUEST_PURPOSE, SYNC_REQUEST_FOR_OFFLINE);
            ProgressDialogManagerFactory.getProgressDialogManager().show(getActivity(), arg);
            GetProcedureJob.scheduleJob(item.getItemId());
        } else {
            checkOfflineDownloadItemBroadcast(item.getItemId());
        }
    }

    private void checkOfflineDownloadItemBroadcast(int itemId) {
        // Reloads the item by id and continues the download only if its stored offline flag is
        // set.
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullDetailedItemById(null, itemId, knowledgeBaseEntityDB -> {
            if (knowledgeBaseEntityDB.isSelfSavedOffline()) {
                downloadOfflineContainerItem(knowledgeBaseEntityDB);
            }
        });
    }

    private void downloadOfflineContainerItem(KnowledgeBaseEntityDB item) {
        // The progress dialog is dismissed whatever the answer, and the helper is called only when
        // the download is allowed.
        com.talsatra.baseclient.knowledge.util.KnowledgeUtil.canDownloadOfflineItems(Collections.singletonList(item), item.isSelfSavedOffline(),
                isCanDownload -> {
                    ProgressDialogManagerFactory.getProgressDialogManager().dismiss();
                    if (isCanDownload)
                        mClickProcessHelper.onItemOfflineClick(item, item.getItemId());
                }, getContext());
    }

    private void downloadOfflineContainerItem(Intent intent) {
        // Handles job ends only while the progress dialog is showing. The snippet path reads
        // "snippet_id"; the procedure path uses the first of "procedure_ids" and ignores a null or
        // empty array.
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if(ProgressDialogManagerFactory.getProgressDialogManager().isShowing()) {
            String jobTag = intent.getStringExtra("extra.job.tag");
            if (TextUtils.equals(jobTag, "get_all_entities_of_snippet")
                    && TextUtils.equals(action, "action.job.ended")) {
                String extras = intent.getStringExtra("extra.job.extras");
                PersistableBundleCompat persistableBundleCompat = PersistableBundleCompat.fromXml(extras);
                int snippetID = persistableBundleCompat.getInt("snippet_id", INVALID_ITEM_ID);
                checkOfflineDownloadItemBroadcast(snippetID);
            } else if (TextUtils.equals(jobTag, "get_procedure")
                    && TextUtils.equals(action, "action.job.ended")) {
                String extras = intent.getStringExtra("extra.job.extras");
                PersistableBundleCompat persistableBundleCompat = PersistableBundleCompat.fromXml(extras);
                int[] procedureIDs = persistableBundleCompat.getIntArray("procedure_ids");
                if (procedureIDs != null && procedureIDs.length > 0)
                    checkOfflineDownloadItemBroadcast(procedureIDs[0]);
            }
        }
    }

    protected boolean checkDeletionAvailability(KnowledgeBaseEntityDB item) {
        // Knowledge managers, and owners of the current folder on a folder screen, may always
        // delete. With an item, the current user must own it. With null, every selected item must
        // be owned, and an empty selection gives true.
        int currentUserId = FBStateManager.getInstance().getUserData().getUserId();
        boolean isKnowledgeManager = KnowledgeUtil.hasKnowledgeManagerPermissions();
        if (isKnowledgeManager
                || (this instanceof KnowledgeFolderFragment && ((KnowledgeFolderFragment) this)
                .getKnowledgeFolder().getOwnerId() == currentUserId)) {
            return true;
        }
        if (item != null) {
            return currentUserId == item.getOwnerId();
        } else {
            for (KnowledgeBaseEntityDB knowledgeItem : mSelectedKnowledgeItems) {
                if (currentUserId != knowledgeItem.getOwnerId()) {
                    return false;
                }
            }
            return true;
        }
    }

    protected boolean isForwardingPossibleForSelectedItems() {
        // Procedures cannot be mixed with other types: [PROCEDURE, SNIPPET] gives false, [SNIPPET,
        // FOLDER] gives true, and an empty selection gives true. The type check ignores case.
        boolean hasProcedure = false;
        boolean hasOther = false;
        for (KnowledgeBaseEntityDB knowledgeBaseEntityDB : mSelectedKnowledgeItems) {
            if (knowledgeBaseEntityDB.getType().equalsIgnoreCase("PROCEDURE")) {
                if (hasOther) {
                    return false;
                }
                hasProcedure = true;
            } else {
                if (hasProcedure) {
                    return false;
                }
                hasOther = true;
            }
        }
        return true;
    }

    protected void forwardSelectedKnowledgeItems(List<KnowledgeBaseEntityDB> items) {
        // The first item's type picks the path. The procedure path casts every item, so it depends
        // on the selection being all procedures, which the forward menu's visibility rule keeps.
        // Other items are loaded in full asynchronously, ordered by the current sort, and then
        // forwarded to a ticket.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (items.get(0).getType().equals("PROCEDURE")) {
            ArrayList<KnowledgeProcedureEntityDB> procedureSync = new ArrayList<>(items.size());
            for (KnowledgeBaseEntityDB knowledgeBaseEntityDB : items) {
                procedureSync.add(((KnowledgeProcedureEntityDB) knowledgeBaseEntityDB));
            }
            mClickProcessHelper.handleForwardProcedures(procedureSync);
        } else {
            mDbManager
                    .getFullEntityItemsByItemIdAsync(items, true, forwardedItems ->
                                    com.talsatra.baseclient.knowledge.util.KnowledgeUtil.forwardSelectedItemsToTicket(KnowledgeBaseListFragment.this,
                                            mFragmentEventListener,
                                            LOG_TAG,
                                            forwardedItems),
                            com.talsatra.baseclient.knowledge.util.KnowledgeUtil.getComparator(mLastSortType, false));
        }
    }

    private void invalidateShareActionMode() {
        // Starts the action mode on the first selection, closes it when the selection empties, and
        // otherwise refreshes its counter and menu.
        Log.d(LOG_TAG, "invalidateShareActionMode() ");
        if (isInActionMode()) {
            if (mSelectedKnowledgeItems.isEmpty()) {
                Log.d(LOG_TAG, "invalidateShareActionMode() Last selected message was deselected, closing share action mode");
                closeActionMode();
            } else {
                Log.d(LOG_TAG, "invalidateShareActionMode() Converting to appropriate mode");
                invalidateShareActionModeTypeAndCount();
            }
        } else {
            Log.d(LOG_TAG, "invalidateShareActionMode() Starting action share mode");
            startShareActionMode();
        }
    }

    private void invalidateShareActionModeTypeAndCount() {
        Log.d(LOG_TAG, "invalidateShareActionModeTypeAndCount() ");
        // The toolbar counter shows the raw selection size, e.g. 3 selected gives "3".
        mSelectionCounterOnToolbar.setText(String.valueOf(mSelectedKnowledgeItems.size()));
        invalidateShareActionModeType();
    }

    protected void invalidateShareActionModeType() {
        // Forward follows isForwardingPossibleForSelectedItems. Both offline actions are hidden
        // when the configuration lacks offline support. Delete follows
        // checkDeletionAvailability(null), which checks the whole selection.
        mMenuItemsMap.get(R.id.forward).setVisible(isForwardingPossibleForSelectedItems());
        if (shouldShowOfflineMenuItem()) {
            invalidateActionModeForOffline();
        } else {
            mMenuItemsMap.get(R.id.menu_offline).setVisible(false);
            mMenuItemsMap.get(R.id.menu_unoffline).setVisible(false);
        }
        MenuItem mDeleteItem = mMenuItemsMap.get(R.id.delete_item);
        if (mDeleteItem != null) {
            mDeleteItem.setVisible(checkDeletionAvailability(null));
        }
    }


    private void invalidateActionModeForOffline() {
        // Mark is shown if any selected item is not offline, and unmark if any is. For example, a
        // mixed selection shows both, and the loop stops as soon as both are known.
        boolean showMarkForOffline = false;
        boolean showDownloadForOffline = false;
        for (KnowledgeBaseEntityDB item : mSelectedKnowledgeItems) {
            if (item.isSelfSavedOffline()) {
                showDownloadForOffline = true;
            } else {
                showMarkForOffline = true;
            }
            if (showMarkForOffline && showDownloadForOffline) {
                break;
            }
        }
        mMenuItemsMap.get(R.id.menu_offline).setVisible(showMarkForOffline);
        mMenuItemsMap.get(R.id.menu_unoffline).setVisible(showDownloadForOffline);
    }

    /**
     * Limits annotated String values to these five screen names; with SOURCE retention the check
     * exists only at build time.
     */
    @StringDef({KnowledgeScreen.ROOT, KnowledgeScreen.FOLDER, KnowledgeScreen.SCENE,
            KnowledgeScreen.SNIPPET, KnowledgeScreen.FAVORITE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface KnowledgeScreen {
        String ROOT = "KnowledgeRootFragment";
        String FOLDER = "KnowledgeFolderFragment";
        String SCENE = "SceneFragment";
        String SNIPPET = "SnippetFragment";
        String FAVORITE = "KnowledgeFavoriteScreen";
    }
}
