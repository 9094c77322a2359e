/*
 * Shows the user's favourited knowledge folders and items as one list on a toolbar screen with
 * search, sort and filter. Two loaders run side by side, one for favourite folders and one for
 * favourite items. Each result is stored in its own field, and the two are merged (folders first,
 * then items) before being passed to the base class. syncData adds a background job for favourites
 * on top of the base sync. Back handling goes through the navigation manager, which
 * initFragmentEventListener takes from the hosting activity.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.IFragmentActivity;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetAllFavouritedEntitiesJob;
import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.favorite.KnowledgeFavoriteFoldersEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.favorite.KnowledgeFavoriteItemsEntitiesLoader;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ToolbarKnowledgeFavoriteScreen extends ToolbarKnowledgeBaseListFragment implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    /**
     * onCreateLoader asks the base class first and only builds a favourite loader when the base
     * returns null, so these ids reach the switch only if the base class does not claim them.
     */
    private static final int LOADER_ID_FAVORITE_FOLDERS = 2;
    private static final int LOADER_ID_FAVORITE_ITEMS = 3;

    /**
     * The only sort choices offered here, in this order.
     */
    private static final EKnowledgeSortType[] SORT_TYPE_LIST = new EKnowledgeSortType[]{
            EKnowledgeSortType.VIEW,
            EKnowledgeSortType.NAME,
            EKnowledgeSortType.UPDATED
    };

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass. It copies the
     * entity-type filter group and then appends OFFLINE and PRIVATE, so those two always come
     * last.
     */
    private static final List<EKnowledgeFilterType> FILTER_TYPE_LIST = new ArrayList<EKnowledgeFilterType>(EKnowledgeFilterType.getEntityTypeFilterGroup()){{
        add(EKnowledgeFilterType.OFFLINE);
        add(EKnowledgeFilterType.PRIVATE);
    }};

    @Override
    protected EKnowledgeSortType[] getSortList() {
        return SORT_TYPE_LIST;
    }

    @Override
    protected EKnowledgeFilterType[] getFilterList() {
        // When the organization has offline support off, OFFLINE is removed from a copy of the shared list.
        // Calling this again is harmless, because the shared list itself is never changed.
        List<EKnowledgeFilterType> filterTypes = new ArrayList<>(FILTER_TYPE_LIST);
        if (!PersistenceManager.getInstance().getOrganizationConfiguration().getKnowledgeConfiguration().getSupportOffline()) {
            filterTypes.remove(EKnowledgeFilterType.OFFLINE);
        }
        return filterTypes.toArray(new EKnowledgeFilterType[filterTypes.size()]);
    }

    @NonNull
    public static Fragment newInstance() {
        return new ToolbarKnowledgeFavoriteScreen();
    }

    /**
     * The search key is stored with putSerializable and the filters as a string list, under keys
     * inherited from the base class.
     */
    public static Fragment newInstance(String searchKey, @KnowledgeSortType String sortType, ArrayList<String> filterTypes) {
        Fragment fragment = new ToolbarKnowledgeFavoriteScreen();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEARCH_KEY, searchKey);
        args.putString(ARG_SORT_TYPE, sortType);
        args.putStringArrayList(ARG_FILTER_TYPE, filterTypes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Search setup is skipped when there is no toolbar activity. Otherwise this fragment is
        // registered as the query listener, so typed text reaches onQueryTextChange below.
        ToolbarActivity toolbarActivity = getToolbarActivity();
        if (toolbarActivity != null) {
            toolbarActivity.updateSearchActions(null);
            toolbarActivity.updateSearchQueryListener(this);
        }
    }

    @Override
    protected void syncData() {
        super.syncData();
        // Runs after the base sync, so the favourites job is scheduled in addition to whatever the
        // base class starts.
        GetAllFavouritedEntitiesJob.scheduleJob();
    }

    @Override
    protected String getEmptyTitle() {
        return getString(R.string.empty_favorites);
    }

    @Override
    protected String getEmptySubtitle() {
        // Never displayed, because shouldShowEmptyContentSubtitle returns false.
        return "";
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        KnowledgeEntitiesAdapter adapter = new KnowledgeEntitiesAdapter(this, this);
        // Each row also shows the name of its folder.
        adapter.setShowFolderName(true);
        return adapter;
    }

    @Override
    public AbsKnowledgeBaseEntitiesLoader onCreateLoader(int id, Bundle args) {

        // Ids the base class recognises are served by its loader, and the switch below is
        // bypassed.
        AbsKnowledgeBaseEntitiesLoader searchTaskLoader = super.onCreateLoader(id, args);
        if (searchTaskLoader != null) {
            return searchTaskLoader;
        }

        switch (id) {
            case LOADER_ID_FAVORITE_FOLDERS:
                searchTaskLoader = new KnowledgeFavoriteFoldersEntitiesLoader(getActivity());
                break;
            case LOADER_ID_FAVORITE_ITEMS:
                searchTaskLoader = new KnowledgeFavoriteItemsEntitiesLoader(getActivity());
                break;
        }

        // Copies the sort and filter settings from args onto the new loader.
        updateLoaderArg(args, searchTaskLoader);

        return searchTaskLoader;
    }

    @Override
    protected void initLoaders() {
        // initLoader reuses an existing loader with the same id if there is one, and otherwise
        // calls onCreateLoader. Each call gets its own freshly built bundle.
        getLoaderManager().initLoader(LOADER_ID_FAVORITE_FOLDERS, getSortAndFilterBundle(), this);
        getLoaderManager().initLoader(LOADER_ID_FAVORITE_ITEMS, getSortAndFilterBundle(), this);
    }

    @Override
    protected void updateLoaders() {
        // restartLoader drops any running loader for the id and creates a new one. Both loaders
        // share one bundle, so they always use the same sort and filter.
        Bundle args = getSortAndFilterBundle();
        getLoaderManager().restartLoader(LOADER_ID_FAVORITE_FOLDERS, args, this);
        getLoaderManager().restartLoader(LOADER_ID_FAVORITE_ITEMS, args, this);
    }

    @Override
    protected String getKnowledgeScreenType() {
        return "KnowledgeFavoriteScreen";
    }

    @Override
    public boolean onBackPressed() {
        ToolbarActivity toolbarActivity = getToolbarActivity();

        // Back presses are handled in order: close an open search, then ignore the press while the
        // progress bar shows, then hide the keyboard and pop this screen.
        if (toolbarActivity != null && toolbarActivity.isSearchOpen()) {
            toolbarActivity.dismissSearch();
            return true;
        }

        if (isOpenedProgressBarIsShow()) {
            return true;
        }

        SoftKeyboardUtil.hideKeyboard(this);

        mBaseFragmentNavigationManager.popBackStack(this);

        // Every path returns true, so the caller never treats back as unhandled from this screen.
        return true;
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader, List<KnowledgeBaseEntityDB> data) {
        // Each loader delivers on its own. Its result replaces only its own field, and the full
        // list is rebuilt from both. For example, 2 folders arriving with 5 items already held
        // gives a list of 7 with the folders first.
        switch (loader.getId()) {
            case LOADER_ID_FAVORITE_FOLDERS:
                mFolderList = data;
                break;
            case LOADER_ID_FAVORITE_ITEMS:
                mItemList = data;
                break;
        }

        List<KnowledgeBaseEntityDB> list = new ArrayList<>();
        list.addAll(mFolderList);
        list.addAll(mItemList);

        super.onLoadFinished(loader, list);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is stored before the base call runs, so the base handling sees the new text.
        // The empty view is then set from how many items the adapter still has after filtering.
        mQuery = newText;
        super.onQueryTextChange(newText);

        showNoItemsView(mAdapter.getDataItemsCount() == 0);

        return true;
    }

    @Override
    protected void initFragmentEventListener(Activity activity) {
        super.initFragmentEventListener(activity);
        // Both casts throw ClassCastException unless the activity implements IFragmentActivity and
        // its manager is a FragmentNavigationManager.
        mBaseFragmentNavigationManager = (FragmentNavigationManager) ((IFragmentActivity) activity).getFragmentNavigationManager();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.knowledge_favorite);
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_knowledge_favorites;
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Knowledge Favorite Screen";
    }

    @Override
    protected boolean shouldShowEmptyContentSubtitle() {
        return false;
    }

    @Override
    protected boolean drawerAvailable() {
        return false;
    }

    @Override
    protected boolean forceBackNavigation() {
        return true;
    }

    @Override
    protected int getKnowledgeContainer() {
        return 0;
    }

    @Override
    protected boolean shouldIgnoreToolbarSetupForFragment() {
        return false;
    }

    @Override
    protected boolean shouldIgnoreDrawerSyncState() {
        return true;
    }
}
