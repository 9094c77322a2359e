/*
 * Lists the contents of one knowledge folder, which is taken from the fragment arguments. It works
 * in two modes. When browsing, the base class loaders are used. In search mode, two search loaders
 * for folders and items are merged with folders first. syncData schedules either a search job or
 * the folder and container jobs for the same folder id. Between onStart and onStop, an upload
 * broadcast receiver forwards progress to the adapter. The view also hosts a session banner and a
 * minimised call view, both fed by LiveData tied to the view lifecycle. After new data arrives, a
 * delayed task scrolls to and highlights an item id from the arguments, then clears that id.
 */
package com.talsatra.baseclient.knowledge.view.fragement;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.knowledge.adapter.KnowledgeEntitiesAdapter;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.model.enums.filter.EKnowledgeFilterType;
import com.talsatra.baseclient.knowledge.model.enums.sort.EKnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfContainersInFolderJob;
import com.talsatra.baseclient.knowledge.model.job.GetAllEntitiesOfFolderJob;
import com.talsatra.baseclient.knowledge.model.job.SearchForEntitiesJob;
import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.search.KnowledgeSearchAllFoldersEntitiesLoader;
import com.talsatra.baseclient.knowledge.model.loader.search.KnowledgeSearchAllItemsEntitiesLoader;
import com.talsatra.baseclient.knowledge.util.KnowledgeUtil;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.Toaster;
import com.talsatra.common.utils.s3uploader.S3UploadEventReceiver;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallListener;
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallMiniView;
import com.renvevex.lime.hlsdk.core.ui.session_banner.ActiveSessionBanner;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ToolbarKnowledgeFolderFragment extends ToolbarKnowledgeBaseListFragment implements KnowledgeActionClickListener<KnowledgeBaseEntityDB> {

    /**
     * The two ids used only in search mode. onCreateLoader builds them only after the base class
     * returns null for the id.
     */
    private static final int LOADER_ID_SEARCH_ITEMS = 2;
    private static final int LOADER_ID_SEARCH_FOLDER = 3;

    /**
     * The argument keys are prefixed with the simple name of KnowledgeFolderFragment, the class
     * named here.
     */
    private static final String LOG_TAG = KnowledgeFolderFragment.class.getSimpleName();
    protected static final String ARG_KNOWLEDGE_ENTITY = LOG_TAG + ".ARG_KNOWLEDGE_ENTITY";
    protected static final String ARG_HIGHLIGHT_ITEM_ID = LOG_TAG + ".ARG_HIGHLIGHT_ITEM_ID";

    /**
     * Every sort type is offered, in enum declaration order.
     */
    private static final EKnowledgeSortType[] SORT_TYPE_LIST = EKnowledgeSortType.values();

    private static final List<EKnowledgeFilterType> FILTER_TYPE_LIST = new ArrayList<EKnowledgeFilterType>(EKnowledgeFilterType.getEntityTypeFilterGroup()){{
        add(EKnowledgeFilterType.OFFLINE);
        add(EKnowledgeFilterType.PRIVATE);
    }};

    /**
     * Set by parseArgs. syncData, getFolderId and onQueryTextChange read it without a null check,
     * so the arguments need ARG_KNOWLEDGE_ENTITY.
     */
    private KnowledgeFolderEntityDB mKnowledgeFolder;
    /**
     * A new receiver is created on every onStart and unregistered on the matching onStop.
     */
    private S3UploadEventReceiver mS3UploadEventReceiver;

    @Override
    protected EKnowledgeSortType[] getSortList() {
        return SORT_TYPE_LIST;
    }

    @Override
    protected EKnowledgeFilterType[] getFilterList() {
        List<EKnowledgeFilterType> filterTypeList = new ArrayList<>(FILTER_TYPE_LIST);
        if (!PersistenceManager.getInstance().getOrganizationConfiguration().getKnowledgeConfiguration().getSupportOffline()) {
            filterTypeList.remove(EKnowledgeFilterType.OFFLINE);
        }
        return filterTypeList.toArray(new EKnowledgeFilterType[filterTypeList.size()]);
    }

    public static Fragment newInstance(KnowledgeFolderEntityDB knowledgeFolderEntityDB, boolean withBackNavigation) {
        // -1 means no highlight, because findHighlightItem acts only on ids greater than 0.
        return newInstance(knowledgeFolderEntityDB, withBackNavigation, -1);
    }

    public static Fragment newInstance(KnowledgeFolderEntityDB knowledgeFolderEntityDB, boolean withBackNavigation, int highlightItemId) {
        return newInstance(knowledgeFolderEntityDB, null, null, null, withBackNavigation, highlightItemId);
    }

    public static Fragment newInstance(KnowledgeFolderEntityDB knowledgeFolderEntityDB, String searchKey, @KnowledgeSortType String sortType, ArrayList<String> filterTypes, boolean withBackNavigation, int highlightItemId) {
        Fragment fragment = new ToolbarKnowledgeFolderFragment();
        // The base class helper builds the bundle, including the back-navigation flag. The
        // highlight id is added to it afterwards.
        Bundle args = getArguments(knowledgeFolderEntityDB, searchKey, sortType, filterTypes, withBackNavigation);
        args.putInt(ARG_HIGHLIGHT_ITEM_ID, highlightItemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void syncData() {
        super.syncData();

        Integer itemId = mKnowledgeFolder.getItemId();
        // Search mode schedules a search for the current query in this folder. Otherwise both the
        // folder job and the container job are scheduled for the same id.
        if (isInSearchMode()) {
            SearchForEntitiesJob.scheduleJobIfRequired(itemId, mQuery);
        }
        else {
            GetAllEntitiesOfFolderJob.scheduleJob(itemId);
            GetAllEntitiesOfContainersInFolderJob.scheduleJob(itemId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        initS3Receiver();
    }

    private void initS3Receiver() {
        // Receiver to interact with s3 uploading service
        mS3UploadEventReceiver = new S3UploadEventReceiver() {

            // The cast relies on createAdapter returning a KnowledgeEntitiesAdapter. Progress is
            // matched to a row by tag.
            @Override
            public void onProgress(String tag, String taskId, int progress) {
                ((KnowledgeEntitiesAdapter) mAdapter).notifyItemProgress(tag, progress);
            }

            @Override
            public void onError(String tag, String taskId) {
                Log.e(LOG_TAG, "onError(): " + tag + " path " + taskId);
            }

            // Upload completion needs no action on this screen.
            @Override
            public void onSingleUploadCompleted(String tag, String taskId, String statusName) {

            }

            @Override
            public void onMultipleUploadCompleted() {

            }
        };

        // Registered with the application context's local broadcast manager, using the receiver's
        // own intent filter.
        LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext())
                .registerReceiver(mS3UploadEventReceiver, S3UploadEventReceiver.getIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters the instance created in the last onStart, so no receiver outlives the
        // started state.
        LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext())
                .unregisterReceiver(mS3UploadEventReceiver);

    }

    @Override
    public void onAttach(Context context) {
        // The arguments are parsed before super.onAttach, so mKnowledgeFolder is already set when
        // the base attach logic runs.
        parseArgs();
        super.onAttach(context);
    }

    private ActiveSessionBanner activeSessionBanner;
    private OngoingCallMiniView minimizedCallView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Parsed again once the view exists, so the field is refreshed from the current arguments.
        parseArgs();

        // The layout must contain both ids, since the listeners below are set without null checks.
        activeSessionBanner = view.findViewById(R.id.active_session_banner);
        minimizedCallView = view.findViewById(R.id.minimized_call_view);

        activeSessionBanner.setSessionRequestedListener(session -> {
            // A session is joined only while the network is available. Otherwise a toast explains
            // why nothing happened.
            if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                BaseTalsaTraApplication.getInstance().getHLActiveSessionHandler().onSessionJoin(requireContext(), session);
            } else {
                Toaster.show(R.string.network_unavailable_action);
            }
        });

        minimizedCallView.setOngoingCallListener(new OngoingCallListener() {
            @Override
            public void onMaximizeCall() {
                BaseTalsaTraApplication.getInstance().getCallViewHolder().returnToActiveCall();
            }

            @Override
            public void onEndCall() {
                BaseTalsaTraApplication.getInstance().getCallViewHolder().endActiveCall(requireActivity());
            }
        });

        observeState();
    }

    private void observeState() {
        // Observing with the view lifecycle owner stops updates when the view is destroyed and
        // avoids duplicate observers when the view is recreated.
        BaseTalsaTraApplication.getInstance().getHLActiveSessionHandler().getSessionsData().observe(getViewLifecycleOwner(), list -> {
            activeSessionBanner.setSessions(list);
        });

        BaseTalsaTraApplication.getInstance().getCallViewHolder().getMinimizedCall().observe(getViewLifecycleOwner(), info -> {
            // A null value clears the minimised call view.
            if (info == null) {
                minimizedCallView.setCallInfo(null, null);
            }
            else {
                minimizedCallView.setCallInfo(info.getMiniView(), info.getCallTitle());
            }
        });
    }

    protected void parseArgs() {
        if (getArguments() != null) {
            // The folder is read as a Parcelable and stays unchanged if there are no arguments.
            mKnowledgeFolder = getArguments().getParcelable(ARG_KNOWLEDGE_ENTITY);
        }
    }

    @Override
    protected void onNewData(List<KnowledgeBaseEntityDB> newData) {
        super.onNewData(newData);

        // The action bar is refreshed only when a folder is known, because its title and subtitle
        // come from that folder.
        if (mKnowledgeFolder != null) {
            invalidateActionbar();
        }

        // Removing the pending task before posting acts as a debounce. If data arrives at 0 ms and
        // again at 200 ms, the search runs once, at 500 ms.
        mHandler.removeCallbacks(findHighlightItem);
        mHandler.postDelayed(findHighlightItem, 300);
    }

    /**
     * Walks mData for the id stored in the arguments. On the first match it sets the adapter
     * highlight, scrolls to that index and stops. For example, id 42 at index 5 scrolls to
     * position 5.
     */
    private final Runnable findHighlightItem = () -> {
        int highlightItemId = getArguments().getInt(ARG_HIGHLIGHT_ITEM_ID, -1);
        if (highlightItemId > 0) {
            for (int index = 0; index < mData.size(); index++) {
                KnowledgeBaseEntityDB entityDB = mData.get(index);
                if (entityDB.getItemId() == highlightItemId) {
                    Timber.d("Highlighted item found: %s", entityDB);

                    if (mAdapter instanceof KnowledgeEntitiesAdapter) {
                        ((KnowledgeEntitiesAdapter) mAdapter).setHighlightItemId(highlightItemId);
                    }

                    mRecyclerView.scrollToPosition(index);

                    // Resetting the stored id to -1 stops later data loads from scrolling again.
                    getArguments().putInt(ARG_HIGHLIGHT_ITEM_ID, -1);
                    return;
                }
            }
        }
    };

    @Override
    public void invalidateActionbar() {
        // The refresh is forwarded only while the fragment is alive and visible.
        if (isFragmentIsAlive() && isCurrentlyVisible()) {
            super.invalidateActionbar();
        }
    }

    private boolean isCurrentlyVisible() {
        return isVisible() ;
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new KnowledgeEntitiesAdapter(this, this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Ignore calls once the fragment is no longer alive
        if (!isFragmentIsAlive()) {
            return true;
        }

        // The adapter is filtered at once and a server search is scheduled. Folder names are shown
        // only while searching.
        mAdapter.filter(newText);
        mQuery = newText;
        SearchForEntitiesJob.scheduleJobIfRequired(mKnowledgeFolder.getItemId(), newText);

        ((KnowledgeEntitiesAdapter) mAdapter).setShowFolderName(isInSearchMode());

        Bundle args = getSortAndFilterBundle();

        // isInSearchMode is checked after mQuery is updated. Entering search stops loader ids 0
        // and 1 and restarts the search loaders. Leaving search stops the search loaders, and
        // updateLoaders falls back to the base loaders.
        if (isInSearchMode()) {
            killOldLoader(0);
            killOldLoader(1);
            getLoaderManager().restartLoader(LOADER_ID_SEARCH_FOLDER, args, this);
            getLoaderManager().restartLoader(LOADER_ID_SEARCH_ITEMS, args, this);
        } else {
            killOldLoader(LOADER_ID_SEARCH_FOLDER);
            killOldLoader(LOADER_ID_SEARCH_ITEMS);
            updateLoaders();
        }

        return true;
    }

    @Override
    public AbsKnowledgeBaseEntitiesLoader onCreateLoader(int id, Bundle args) {
        // Ids the base class recognises are served by its loader, and the switch is bypassed.
        AbsKnowledgeBaseEntitiesLoader searchTaskLoader = super.onCreateLoader(id, args);
        if (searchTaskLoader != null) {
            return searchTaskLoader;
        }
        switch (id) {
            case LOADER_ID_SEARCH_ITEMS:
                searchTaskLoader = new KnowledgeSearchAllItemsEntitiesLoader(getActivity());
                break;
            case LOADER_ID_SEARCH_FOLDER:
                searchTaskLoader = new KnowledgeSearchAllFoldersEntitiesLoader(getActivity());
                break;
        }

        updateLoaderArg(args, searchTaskLoader);

        return searchTaskLoader;
    }

    @Override
    protected void initLoaders() {
        // The mode at the time of the call decides which loader pair starts.
        if (isInSearchMode()) {
            getLoaderManager().initLoader(LOADER_ID_SEARCH_ITEMS, getSortAndFilterBundle(), this);
            getLoaderManager().initLoader(LOADER_ID_SEARCH_FOLDER, getSortAndFilterBundle(), this);
        } else {
            super.initLoaders();
        }
    }

    @Override
    protected void updateLoaders() {
        Bundle args = getSortAndFilterBundle();
        if (isInSearchMode()) {
            getLoaderManager().restartLoader(LOADER_ID_SEARCH_ITEMS, args, this);
            getLoaderManager().restartLoader(LOADER_ID_SEARCH_FOLDER, args, this);
        } else {
            super.updateLoaders();
        }
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader, List<KnowledgeBaseEntityDB> data) {

        // In search mode, loaders other than the two search ids are dropped without reaching the
        // base. Outside search mode, data passes through unchanged.
        if (isInSearchMode()) {
            switch (loader.getId()) {
                case LOADER_ID_SEARCH_ITEMS:
                    mItemList = data;
                    break;
                case LOADER_ID_SEARCH_FOLDER:
                    mFolderList = data;
                    break;
                default:
                    return;
            }

            // Rebuilt from both stored lists, folders first, whichever loader just finished.
            data = new ArrayList<>();
            data.addAll(mFolderList);
            data.addAll(mItemList);
        }
        super.onLoadFinished(loader, data);
    }

    private String getFolderName() {
        // The title is empty when no folder is set.
        if (mKnowledgeFolder == null) return "";

        return mKnowledgeFolder.getName();
    }

    @Override
    protected int getFolderId() {
        return mKnowledgeFolder.getItemId();
    }

    @Override
    protected String getKnowledgeScreenType() {
        return "KnowledgeFolderFragment";
    }

    @Override
    protected String getActionBarTitle() {
        return getFolderName();
    }

    @Override
    protected CharSequence getActionBarSubtitle() {
        // The subtitle shows the folder's item count, as computed by the base class.
        return getFolderItemCount();
    }

    @Override
    protected String getAnalyticsCategory() {
        return "KnowledgeItemsList Screen";
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only when the fragment was opened with back navigation. Otherwise false
        // lets the caller handle it.
        if (isWithBackNavigation()) {
            mBaseFragmentNavigationManager.popBackStack(this);

            return true;
        }
        return false;
    }

    public KnowledgeFolderEntityDB getKnowledgeFolder() {
        return mKnowledgeFolder;
    }

    @Override
    protected boolean shouldShowEmptyContentSubtitle() {
        // The empty-state subtitle appears only when KnowledgeUtil says this folder is editable.
        return KnowledgeUtil.isKnowledgeContainerEditable(mKnowledgeFolder);
    }
}
