/*
 * Shows one folder's sub folders and items, with the folder read from the fragment arguments
 * before attach. The folder's id keys the server sync: a search job while a query is active,
 * otherwise jobs for the folder's entities and for those of the containers in it. The folder's
 * name is the title, and every sort type is offered.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfContainersInFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfFolderJob;
import com.talsatra.baseclient.knowledge.model.job.SearchForEntitiesJob;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the knowledge base: its sub folders and items, read from the database and synced
 * from the server.
 */
public class KnowledgeFolderFragment extends KnowledgeBaseListFragment
        implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    /**
     * Prefixed with the class's simple name to keep the key apart from other classes' argument
     * keys.
     */
    public static final String ARG_KNOWLEDGE_ENTITY = KnowledgeFolderFragment.class.getSimpleName() + ".ARG_KNOWLEDGE_ENTITY";

    private static final EKnowledgeSortType[] SORT_TYPE_LIST = EKnowledgeSortType.values();

    private KnowledgeFolderEntityDB mKnowledgeFolder;

    public static Fragment newInstance(KnowledgeFolderEntityDB knowledgeFolderEntityDB, boolean withBackNavigation) {
        Fragment fragment = new KnowledgeFolderFragment();
        // Only the folder and withBackNavigation are given; the three other arguments are null.
        fragment.setArguments(getArguments(knowledgeFolderEntityDB, null, null, null, withBackNavigation));
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Parsed before super.onAttach, so mKnowledgeFolder is set before any base attach work
        // runs.
        parseArgs();
        super.onAttach(context);
    }

    protected void parseArgs() {
        Bundle args = getArguments();
        if (args != null) {
            // Stays null when the key is absent; getFolderId and getActionBarTitle then fall back
            // to 0 and an empty title.
            mKnowledgeFolder = args.getParcelable(ARG_KNOWLEDGE_ENTITY);
        }
    }

    public KnowledgeFolderEntityDB getKnowledgeFolder() {
        return mKnowledgeFolder;
    }

    @Override
    protected int getFolderId() {
        return mKnowledgeFolder != null ? mKnowledgeFolder.getItemId() : 0;
    }

    @Override
    protected EKnowledgeSortType[] getSortList() {
        return SORT_TYPE_LIST;
    }

    @Override
    protected EKnowledgeFilterType[] getFilterList() {
        List<EKnowledgeFilterType> filters = new ArrayList<>(EKnowledgeFilterType.getEntityTypeFilterGroup());
        filters.add(EKnowledgeFilterType.OFFLINE);
        filters.add(EKnowledgeFilterType.PRIVATE);
        return filters.toArray(new EKnowledgeFilterType[0]);
    }

    @Override
    protected String getActionBarTitle() {
        return mKnowledgeFolder != null ? mKnowledgeFolder.getName() : "";
    }

    @Override
    protected String getAnalyticsCategory() {
        return "KnowledgeFolderScreen";
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new KnowledgeEntitiesAdapter(this, this);
    }

    @Override
    protected void syncData() {
        super.syncData();
        int folderId = getFolderId();
        // In search mode only the search job is scheduled, for this folder and mQuery. Otherwise
        // two jobs fetch the folder's entities and the entities of the containers inside it. All
        // of them use the same id, which is 0 when there is no folder.
        if (isInSearchMode()) {
            SearchForEntitiesJob.scheduleJobIfRequired(folderId, mQuery);
        } else {
            GetAllEntitiesOfFolderJob.scheduleJob(folderId);
            GetAllEntitiesOfContainersInFolderJob.scheduleJob(folderId);
        }
    }

    @Override
    protected String getKnowledgeScreenType() {
        return KnowledgeScreen.FOLDER;
    }
}
