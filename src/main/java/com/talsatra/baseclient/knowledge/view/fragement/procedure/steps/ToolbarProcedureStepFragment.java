/*
 * Shows the items of a single procedure step in a searchable list fed by a loader. newInstance
 * packs the step and a title into the arguments, and parseArgs copies them into fields. The
 * adapter, the loader and the action bar title all read those fields, so parseArgs has to run
 * before the base class asks for any of them. The search helper wraps the recycler's layout
 * manager and the adapter, and getHelper hands it to callers. A sync request goes to the enclosing
 * container when one is present, and completion is then signalled back to the base class.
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
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeBaseEntityDBFragment;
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

public class ToolbarProcedureStepFragment extends ToolbarKnowledgeBaseEntityDBFragment implements SearchableAdapterContainerHelper.ISearchableAdapterContainerHelperProvider {

    public static final String TAG = ProcedureStepFragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance and parseArgs; the stored string values, not the constant
     * names, must match on both sides.
     */
    private static final String ARG_KNOWLEDGE_PROCEDURE_STEP = "ARG_KNOWLEDGE_PROCEDURE_STEP";
    private static final String ARG_PROCEDURE_NAME = "ARG_PROCEDURE_TITLE";
    /**
     * Id for this fragment's LoaderManager; initLoader reuses an existing loader with this id
     * instead of creating a new one.
     */
    private static final int PROCEDURE_STEP_LOADER = 811;

    private KnowledgeProcedureStepEntityDB mProcedureStep;
    private String mProcedureTitle;

    private SearchableAdapterContainerHelper mSearchableAdapterContainerHelper;

    /**
     * State travels in the arguments so a fragment recreated by the framework gets the same step
     * and title back.
     */
    public static Fragment newInstance(KnowledgeProcedureStepEntityDB procedureStep, String title) {

        final Fragment fragment = new ToolbarProcedureStepFragment();
        final Bundle args = new Bundle();

        args.putParcelable(ARG_KNOWLEDGE_PROCEDURE_STEP, procedureStep);
        args.putString(ARG_PROCEDURE_NAME, title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Fills the fields before super.onAttach, so they are already set when any base-class work
        // started from attach runs.
        parseArgs();
        super.onAttach(context);
    }

    protected void parseArgs() {

        final Bundle args = getArguments();

        // With no arguments the fields keep their current values, which are null on a new
        // instance.
        if (args != null) {
            mProcedureStep = args.getParcelable(ARG_KNOWLEDGE_PROCEDURE_STEP);
            mProcedureTitle = args.getString(ARG_PROCEDURE_NAME);
        }
    }

    @Override
    protected void syncData() {

        // The parent's sync runs only when the parent is a ProcedureStepsContainerFragment;
        // completion is signalled in both cases and does not wait for that sync.
        if (getParentFragment() instanceof ProcedureStepsContainerFragment) {
            ((ProcedureStepsContainerFragment) getParentFragment()).syncData();
        }
        super.signalSyncDataComplete();
    }

    @Override
    protected void forwardProcedureItem(KnowledgeProcedureEntityDB procedure, boolean scrollTo) {
        // no implementation here
    }

    @Override
    protected void onDataFetched(final List<KnowledgeBaseEntityDB> data) {
        // Only logs the size, so a null list would throw here.
        Log.d(TAG, "onDataFetched: " + data.size());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SoftKeyboardUtil.hideKeyboard(this);
        // Reads the arguments a second time; this gives the same values as in onAttach unless the
        // arguments changed in between.
        parseArgs();
    }

    @Override
    protected void initLoaders() {
        // Passes this fragment as the callbacks, so the loader is built by onCreateLoader below.
        getLoaderManager().initLoader(PROCEDURE_STEP_LOADER, null, this);
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new ProcedureStepItemsAdapter(this, mProcedureStep);
    }

    @Override
    protected void createSearchHelper() {
        //noinspection unchecked
        mSearchableAdapterContainerHelper = new SearchableAdapterContainerHelper<>((LinearLayoutManager) mRecyclerView.getLayoutManager(),
                (SearchableSimpleRecyclerViewListAdapter) mAdapter);
    }

    @Override
    protected String getActionBarTitle() {
        return mProcedureTitle;
    }

    @Override
    public boolean onBackPressed() {
        SoftKeyboardUtil.hideKeyboard(this);
        // Pops the back stack directly and returns true so the press is not handled again
        // elsewhere.
        mFragmentEventListener.popBackStackImmediate();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean suppress = false;
        boolean isHandled = false;
        String analyticsEvent = null;

        // Only the home button is handled here: it pops the stack and then sends the back-button
        // analytics event, and every other id falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                suppress = true;
                isHandled = true;
                analyticsEvent = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;
                onBackPressed();
                SoftKeyboardUtil.hideKeyboard(this);
                break;
        }

        if (analyticsEvent != null) {
            sendAnalyticsEvent(analyticsEvent);
        }

        return suppress || isHandled || super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<List<KnowledgeBaseEntityDB>> onCreateLoader(int id, Bundle args) {
        // The loader is scoped to the step parsed from the arguments.
        return new KnowledgeProcedureStepItemsLoader(getActivity(), mProcedureStep);
    }

    @NonNull
    @Override
    protected RecyclerView.ItemDecoration getDivider() {
        // Zero spacing between the rows.
        return new VerticalSpaceItemDecoration(0);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "ProcedureStep Screen";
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
    public void onItemClick(KnowledgeBaseEntityDB item, Integer position) {

        super.onItemClick(item, position);
    }

    @Override
    @KnowledgeSortType
    protected String getSortType() {
        // Items are sorted by their order index.
        return "ORDER_IDX";
    }

    @Override
    public SearchableAdapterContainerHelper getHelper() {
        return mSearchableAdapterContainerHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getActionBarMenuID() {
        return 0;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Nullable
    @Override
    protected ArrayList<String> getFilters() {
        // No filters are applied to this list.
        return null;
    }

    @Override
    public void onItemOfflineClick(KnowledgeBaseEntityDB item, Integer position) {
        // no operation required for this fragment.
    }
}
