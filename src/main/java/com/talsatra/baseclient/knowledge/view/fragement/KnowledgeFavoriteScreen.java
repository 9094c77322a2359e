/*
 * Shows the user's favourite folders and items as one list fed by two loaders, one per kind, both
 * taking the same sort and filter bundle. initLoaders starts them and updateLoaders restarts them
 * when sort or filter change. Each finished load stores its half in mFolderList or mItemList, and
 * the joined list then goes to the base class. syncData adds a server fetch of all favourites to
 * the base sync.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetAllFavouritedEntitiesJob;
import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.favorite.KnowledgeFavoriteFoldersEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.favorite.KnowledgeFavoriteItemsEntitiesLoader;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The user's favourite folders and items.
 */
public class KnowledgeFavoriteScreen extends KnowledgeBaseListFragment
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    /**
     * onCreateLoader and onLoadFinished dispatch on these ids. The two must differ, because the
     * LoaderManager keeps one loader per id.
     */
    private static final int LOADER_ID_FAVORITE_FOLDERS = 2;
    private static final int LOADER_ID_FAVORITE_ITEMS = 3;

    /**
     * Only three sorts are offered here, with views first.
     */
    private static final EKnowledgeSortType[] SORT_TYPE_LIST = new EKnowledgeSortType[]{
            EKnowledgeSortType.VIEW, EKnowledgeSortType.NAME, EKnowledgeSortType.UPDATED};

    @NonNull
    public static Fragment newInstance() {
        return new KnowledgeFavoriteScreen();
    }

    @Override
    protected EKnowledgeSortType[] getSortList() {
        return SORT_TYPE_LIST;
    }

    @Override
    protected EKnowledgeFilterType[] getFilterList() {
        // Copied into a new list so that appending OFFLINE and PRIVATE leaves the group itself
        // unchanged.
        List<EKnowledgeFilterType> filters = new ArrayList<>(EKnowledgeFilterType.getEntityTypeFilterGroup());
        filters.add(EKnowledgeFilterType.OFFLINE);
        filters.add(EKnowledgeFilterType.PRIVATE);
        return filters.toArray(new EKnowledgeFilterType[0]);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.knowledge_favorite);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "KnowledgeFavoriteScreen";
    }

    @Override
    protected String getEmptyTitle() {
        return getString(R.string.empty_favorites);
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        KnowledgeEntitiesAdapter adapter = new KnowledgeEntitiesAdapter(this, this);
        // Folder names are turned on here; the folder screen's adapter leaves them at the default.
        adapter.setShowFolderName(true);
        return adapter;
    }

    @Override
    protected void syncData() {
        super.syncData();
        // Runs after the base sync, which it adds to rather than replaces.
        GetAllFavouritedEntitiesJob.scheduleJob();
    }

    @Override
    public AbsKnowledgeBaseEntitiesLoader onCreateLoader(int id, Bundle args) {
        // An id other than these two leaves this null, and null is still passed to updateLoaderArg
        // and returned.
        AbsKnowledgeBaseEntitiesLoader loader = null;
        switch (id) {
            case LOADER_ID_FAVORITE_FOLDERS:
                loader = new KnowledgeFavoriteFoldersEntitiesLoader(getActivity());
                break;
            case LOADER_ID_FAVORITE_ITEMS:
                loader = new KnowledgeFavoriteItemsEntitiesLoader(getActivity());
                break;
        }
        updateLoaderArg(args, loader);
        return loader;
    }

    @Override
    protected void initLoaders() {
        // If a loader already exists for an id, initLoader keeps that loader and ignores the new
        // bundle; updateLoaders is the path that applies changed args.
        LoaderManager.getInstance(this).initLoader(LOADER_ID_FAVORITE_FOLDERS, getSortAndFilterBundle(), this);
        LoaderManager.getInstance(this).initLoader(LOADER_ID_FAVORITE_ITEMS, getSortAndFilterBundle(), this);
    }

    @Override
    protected void updateLoaders() {
        Bundle args = getSortAndFilterBundle();
        // Both loaders restart with the same bundle, so the two halves stay sorted and filtered
        // alike.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_FAVORITE_FOLDERS, args, this);
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_FAVORITE_ITEMS, args, this);
    }

    /**
     * Folders come first, then items; each loader replaces its own half.
     */
    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader, List<KnowledgeBaseEntityDB> data) {
        if (loader.getId() == LOADER_ID_FAVORITE_FOLDERS) {
            mFolderList = data;
        } else if (loader.getId() == LOADER_ID_FAVORITE_ITEMS) {
            mItemList = data;
        }
        // Each load rebuilds the whole list from both fields, so both must be non-null here. For
        // example, when the folder loader returns two folders before the item loader has run, the
        // list is those two folders followed by whatever mItemList already holds.
        List<KnowledgeBaseEntityDB> all = new ArrayList<>(mFolderList);
        all.addAll(mItemList);
        super.onLoadFinished(loader, all);
    }

    @Override
    protected String getKnowledgeScreenType() {
        return KnowledgeScreen.FAVORITE;
    }
}
