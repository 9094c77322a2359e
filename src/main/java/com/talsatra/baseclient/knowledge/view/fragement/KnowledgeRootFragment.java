package com.talsatra.baseclient.knowledge.view.fragement;

import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfRootFolderJob;
import com.talsatra.baseclient.knowledge.model.job.SearchForEntitiesJob;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.utils.BrandingManager;

/**
 * The top level of the knowledge base, shown inside KnowledgeStaticFragment's container: the root
 * folders and items, read from the database and synced from the server.
 */
public class KnowledgeRootFragment extends KnowledgeBaseListFragment
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    public static final String TAG = "KnowledgeRootFragment";

    private static final EKnowledgeSortType[] SORT_TYPE_LIST = new EKnowledgeSortType[]{
            EKnowledgeSortType.VIEW, EKnowledgeSortType.NAME, EKnowledgeSortType.UPDATED};

    private static final EKnowledgeFilterType[] FILTER_TYPE_LIST = new EKnowledgeFilterType[]{EKnowledgeFilterType.PRIVATE};

    @Override
    protected EKnowledgeSortType[] getSortList() {
        return SORT_TYPE_LIST;
    }

    @Override
    protected EKnowledgeFilterType[] getFilterList() {
        return FILTER_TYPE_LIST;
    }

    @Override
    protected String getActionBarTitle() {
        return BrandingManager.getInstance().getAppName();
    }

    @Override
    protected String getAnalyticsCategory() {
        return "KnowledgeScreen";
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new KnowledgeEntitiesAdapter(this, this);
    }

    /**
     * Fetches the root level again, or the search results while searching.
     */
    @Override
    public void syncData() {
        super.syncData();
        if (isInSearchMode()) {
            SearchForEntitiesJob.scheduleJobIfRequired(0, mQuery);
        } else {
            GetAllEntitiesOfRootFolderJob.scheduleJob();
        }
    }

    /**
     * Reloads the list from the database and syncs it with the server.
     */
    public void refresh() {
        updateLoaders();
        syncData();
    }

    /**
     * The root is the tab's first screen, with no back-stack change to hand it the toolbar search,
     * so it takes the search itself.
     */
    @Override
    protected boolean hasSearchFunctionality() {
        return true;
    }

    @Override
    protected String getKnowledgeScreenType() {
        return TAG;
    }
}
