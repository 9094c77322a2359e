/*
 * Shows the items of one procedure step as a list that a loader fills, with search support over
 * that list. The step entity and the procedure title come in through the arguments bundle from
 * newInstance. They are read back into fields before the superclass attaches, and both the adapter
 * and the loader are built from that step. A pull-to-refresh goes through the parent steps
 * container when it has one, and completion is signalled at once. The search helper wraps the
 * recycler's layout manager and adapter, and getHelper hands it out.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.knowledge.adapter.procedure.ProcedureStepItemsAdapter;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.loader.procedure.KnowledgeProcedureStepItemsLoader;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeBaseEntityDBFragment;
import com.talsatra.baseclient.views.decorators.VerticalSpaceItemDecoration;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.views.SearchableAdapterContainerHelper;
import com.talsatra.common.views.SearchableSimpleRecyclerViewListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProcedureStepFragment extends KnowledgeBaseEntityDBFragment implements
        SearchableAdapterContainerHelper.ISearchableAdapterContainerHelperProvider {


    public static final String TAG = "ProcedureStepFragment";

    /**
     * Loader id passed to initLoader; onCreateLoader ignores the id and always builds the
     * step-items loader for mProcedureStep.
     */
    private static final int PROCEDURE_STEP_LOADER = 811;
    private static final String ARG_KNOWLEDGE_PROCEDURE_STEP = "ARG_KNOWLEDGE_PROCEDURE_STEP";
    /**
     * The key text differs from the constant's name, but newInstance and parseArgs both use the
     * constant, so writes and reads match.
     */
    private static final String ARG_PROCEDURE_NAME = "ARG_PROCEDURE_TITLE";
    /**
     * Data
     */
    private KnowledgeProcedureStepEntityDB mProcedureStep;


    private String mProcedureTitle;
    private SearchableAdapterContainerHelper mSearchableAdapterContainerHelper;


    /**
     * The step goes in as a Parcelable and the name as a String, so both live in the arguments
     * bundle that the framework keeps when it recreates the fragment.
     */
    public static Fragment newInstance(KnowledgeProcedureStepEntityDB knowledgeProcedureStepEntityDB, String procedureName) {
        Fragment fragment = new ProcedureStepFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KNOWLEDGE_PROCEDURE_STEP, knowledgeProcedureStepEntityDB);
        args.putString(ARG_PROCEDURE_NAME, procedureName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Parsing comes before super.onAttach, so mProcedureStep and mProcedureTitle are already
        // set when the superclass's attach code runs.
        parseArgs();
        super.onAttach(context);
    }

    /**
     * With no arguments bundle the fields keep their current values (null for a fresh instance).
     */
    protected void parseArgs() {
        if (getArguments() != null) {
            mProcedureStep = getArguments().getParcelable(ARG_KNOWLEDGE_PROCEDURE_STEP);
            mProcedureTitle = getArguments().getString(ARG_PROCEDURE_NAME);
        }
    }

    @Override
    protected void forwardProcedureItem(KnowledgeProcedureEntityDB procedure, boolean isOfflineMode) {
        //do nothing
    }

    @Override
    protected void syncData() {
        // The container schedules a GetProcedureJob for the whole procedure; completion is
        // signalled straight after, without waiting for that job.
        if (getParentFragment() instanceof ProcedureStepsContainerFragment) {
            ((ProcedureStepsContainerFragment) getParentFragment()).syncData();
        }
        signalSyncDataComplete();
    }

    @Override
    protected void onDataFetched(List<KnowledgeBaseEntityDB> data) {
        // Only logs the count; data must be non-null here or size() throws.
        Log.d(TAG, "onDataFetched: " + data.size());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SoftKeyboardUtil.hideKeyboard(this);

        parseArgs();
    }

    @Override
    protected void initLoaders() {
        // No loader args are needed because onCreateLoader takes the step from the field parsed
        // earlier.
        getLoaderManager().initLoader(PROCEDURE_STEP_LOADER, null, this);
    }

    @Override
    protected void createSearchHelper() {
        // This assumes the recycler uses a LinearLayoutManager and that mAdapter is a
        // SearchableSimpleRecyclerViewListAdapter; any other type throws ClassCastException here.
        mSearchableAdapterContainerHelper = new SearchableAdapterContainerHelper<>((LinearLayoutManager) mRecyclerView.getLayoutManager(), (SearchableSimpleRecyclerViewListAdapter) mAdapter);
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new ProcedureStepItemsAdapter(this, mProcedureStep);
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.fragment_procedure_step;
    }

    @Override
    protected int getSwipeRefreshId() {
        return R.id.swipe_refresh_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.tools_recycler_view;
    }

    @Override
    protected String getActionBarTitle() {
        return mProcedureTitle;
    }


    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        SoftKeyboardUtil.hideKeyboard(this);
        // Navigation goes through the listener, and returning true marks the back press as
        // handled.
        mFragmentEventListener.popBackStackImmediate();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        String action = null;
        boolean eventConsumed = false;
        switch (id) {
            // The action-bar home button takes the same path as back and records the shared
            // back-button analytics event.
            case android.R.id.home: {
                action = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;
                onBackPressed();
                SoftKeyboardUtil.hideKeyboard(this);
                eventConsumed = true;
            }
        }

        if (action != null) {
            sendAnalyticsEvent(action);
        }

        // For example, home gives true without calling super; any other id gets false here and is
        // passed to the superclass.
        return eventConsumed || super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<List<KnowledgeBaseEntityDB>> onCreateLoader(int id, Bundle args) {
        return new KnowledgeProcedureStepItemsLoader(getActivity(), mProcedureStep);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(KnowledgeBaseEntityDB item, Integer position) {
        super.onItemClick(item, position);
    }

    @Override
    public void onItemOfflineClick(KnowledgeBaseEntityDB item, Integer position) {
    }

    @NonNull
    @Override
    protected RecyclerView.ItemDecoration getDivider() {
        // Zero spacing, so the list items sit directly against each other.
        return new VerticalSpaceItemDecoration(0);
    }

    @KnowledgeSortType
    @Override
    protected String getSortType() {
        // Sorts the step items by their order index; the value must be one the KnowledgeSortType
        // annotation allows.
        return "ORDER_IDX";
    }

    @Override
    @Nullable
    protected ArrayList<String> getFilters() {
        return null;
    }

    @Override
    protected String getAnalyticsCategory() {
        return "ProcedureStep Screen";
    }

    @Override
    public SearchableAdapterContainerHelper getHelper() {
        // Null until createSearchHelper has run.
        return mSearchableAdapterContainerHelper;
    }


    @Override
    protected int getActionBarMenuID() {
        return 0;
    }
}
