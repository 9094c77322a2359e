/*
 * Lists the knowledge root and, while a query is typed, switches to a search that runs two
 * loaders, one for folders and one for items, and merges their results. Typing a query filters the
 * adapter at once, schedules a search job and starts or stops the search loaders. Leaving search
 * mode hands loading back to the base class's own loaders. A sync schedules either the search job
 * for the current query or the root-folder job. The filter menu offers PRIVATE always and OFFLINE
 * only when the organization configuration supports offline.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfRootFolderJob;
import com.talsatra.baseclient.knowledge.model.job.SearchForEntitiesJob;
import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.search.KnowledgeSearchAllFoldersEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.search.KnowledgeSearchAllItemsEntitiesLoader;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.BrandingManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ToolbarKnowledgeRootFragment extends ToolbarKnowledgeBaseListFragment
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {
    public static final String TAG = "KnowledgeRootFragment";

    /**
     * Sort choices offered in this order: view, name, updated.
     */
    private static final EKnowledgeSortType[] SORT_TYPE_LIST = new EKnowledgeSortType[]{
            EKnowledgeSortType.VIEW,EKnowledgeSortType.NAME, EKnowledgeSortType.UPDATED};
    /**
     * This list is static and shared by every instance, so getFilterList removes entries from a
     * copy only.
     */
    private static final ArrayList<EKnowledgeFilterType> FILTER_TYPE_LIST = new ArrayList<EKnowledgeFilterType>() {{
        add(EKnowledgeFilterType.PRIVATE);
        add(EKnowledgeFilterType.OFFLINE);
    }};

    /**
     * The search loader ids 2 and 3 differ from ids 0 and 1, which restartLoaders kills before
     * starting these, so the two sets of loaders never share an id.
     */
    private static final int LOADER_ID_SEARCH_FOLDER = 3;
    protected static final int LOADER_ID_SEARCH_ITEMS = 2;

    @Override
    protected EKnowledgeSortType[] getSortList() {
        return SORT_TYPE_LIST;
    }

    @Override
    protected EKnowledgeFilterType[] getFilterList() {
        // The removal changes a copy, so the shared static list keeps OFFLINE for later calls.
        ArrayList<EKnowledgeFilterType> filterTypeList = new ArrayList<>(FILTER_TYPE_LIST);
        if (!PersistenceManager.getInstance().getOrganizationConfiguration().getKnowledgeConfiguration().getSupportOffline())
            filterTypeList.remove(EKnowledgeFilterType.OFFLINE);

        // Returns PRIVATE and OFFLINE, or only PRIVATE when offline is not supported.
        return filterTypeList.toArray(new EKnowledgeFilterType[filterTypeList.size()]);
    }

    public static Fragment newInstance() {
        return new ToolbarKnowledgeRootFragment();
    }

    /**
     * Packs the query, sort type and filter names into the arguments for the base list fragment to
     * read; the plain newInstance sets no arguments at all.
     */
    public static Fragment newInstance(String query, @KnowledgeSortType String sortType, ArrayList<String> filter) {
        Fragment fragment = new ToolbarKnowledgeRootFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_SEARCH_KEY, query);
        b.putString(ARG_SORT_TYPE, sortType);
        b.putStringArrayList(ARG_FILTER_TYPE, filter);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected String getActionBarTitle() {
        return BrandingManager.getInstance().getAppName();
    }

    @Override
    protected void syncData() {
        super.syncData();
        runKnowledgeSyncJob();
    }

    /**
     * In search mode the job is given 0 and the current query; otherwise the whole root folder is
     * requested.
     */
    protected void runKnowledgeSyncJob() {
        if (isInSearchMode())
            SearchForEntitiesJob.scheduleJobIfRequired(0, mQuery);
        else
            GetAllEntitiesOfRootFolderJob.scheduleJob();
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new KnowledgeEntitiesAdapter(this, this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A detached fragment still reports the text change as handled, but nothing is filtered or
        // loaded.
        if (!isFragmentIsAlive())
            return true;

        // Filters the rows already shown before any loader or job returns, so the list reacts on
        // each keystroke.
        mAdapter.filter(newText);

        mQuery = newText;
        // Each text change, including one that clears the query, asks the search job to schedule
        // with -1, unlike the 0 used by runKnowledgeSyncJob.
        SearchForEntitiesJob.scheduleJobIfRequired(-1, newText);
        ((KnowledgeEntitiesAdapter) mAdapter).setShowFolderName(isInSearchMode());
        if (isInSearchMode()) {
            restartLoaders();
        } else {
            // Leaving search mode stops both search loaders so a late search result cannot replace
            // the root list.
            killOldLoader(LOADER_ID_SEARCH_FOLDER);
            killOldLoader(LOADER_ID_SEARCH_ITEMS);
            updateLoaders();
        }
        return true;
    }

    protected void restartLoaders() {
        // Builds one bundle of sort and filter settings and gives it to both search loaders so
        // they return matching results.
        Bundle extras = getSortAndFilterBundle();
        killOldLoader(0);
        killOldLoader(1);

        getLoaderManager().restartLoader(LOADER_ID_SEARCH_FOLDER, extras, this);
        getLoaderManager().restartLoader(LOADER_ID_SEARCH_ITEMS, extras, this);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "KnowledgeScreen";
    }

    @Override
    public AbsKnowledgeBaseEntitiesLoader onCreateLoader(int id, Bundle args) {
        // The base class handles its own ids first, and only ids it returns null for reach the
        // switch. An id matching neither case leaves loader null, and that null is passed to
        // updateLoaderArg and returned.
        AbsKnowledgeBaseEntitiesLoader loader = super.onCreateLoader(id, args);
        if (loader != null)
            return loader;

        switch (id) {

            case LOADER_ID_SEARCH_ITEMS:
                loader = new KnowledgeSearchAllItemsEntitiesLoader(getActivity());
                break;

            case LOADER_ID_SEARCH_FOLDER:
                loader = new KnowledgeSearchAllFoldersEntitiesLoader(getActivity());
                break;
        }
        updateLoaderArg(args, loader);

        return loader;
    }

    @Override
    protected void initLoaders() {
        // initLoader keeps loaders that already exist, for example after a configuration change,
        // whereas updateLoaders always restarts them with fresh arguments.
        if (isInSearchMode()) {
            getLoaderManager().initLoader(LOADER_ID_SEARCH_ITEMS, getSortAndFilterBundle(), this);
            getLoaderManager().initLoader(LOADER_ID_SEARCH_FOLDER, getSortAndFilterBundle(), this);
        } else {
            super.initLoaders();
        }
    }

    @Override
    protected void updateLoaders() {
        Bundle extras = getSortAndFilterBundle();
        if (isInSearchMode()) {
            getLoaderManager().restartLoader(LOADER_ID_SEARCH_ITEMS, extras, this);
            getLoaderManager().restartLoader(LOADER_ID_SEARCH_FOLDER, extras, this);
        } else {
            super.updateLoaders();
        }
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader, List<KnowledgeBaseEntityDB> data) {
        // Outside search mode the loader's data goes to the base class unchanged.
        if (isInSearchMode()) {
            switch (loader.getId()) {

                case LOADER_ID_SEARCH_FOLDER:
                    mFolderList = data;
                    break;

                case LOADER_ID_SEARCH_ITEMS:
                    mItemList = data;
                    break;

                // In search mode a result from any other loader id is dropped and the base class
                // is not called.
                default:
                    return;
            }

            //combine the new data
            data = new ArrayList<>();
            // Each field keeps the latest result of its own loader, so every arrival rebuilds the
            // whole list from the newest pair, with folders placed before items.
            data.addAll(mFolderList);
            data.addAll(mItemList);
        }

        super.onLoadFinished(loader, data);
    }

    @Override
    protected boolean shouldShowEmptyContentSubtitle() {
        return false;
    }

    @Override
    protected String getKnowledgeScreenType() {
        return TAG;
    }

}
