/*
 * Shows one knowledge procedure as a list of its steps, with the procedure name and step count in
 * the host toolbar, forward and start buttons, and a more-info menu item. newInstance packs the
 * procedure and two flags into the arguments, and parseArgs copies them into fields on attach and
 * again on view creation. The loader with id PROCEDURE_LOADER reloads the procedure by item id,
 * and onLoadFinished swaps in the loaded copy, sorts its steps and passes them to the base class.
 * syncData schedules a background fetch job, and job broadcasts are checked for that job's error.
 * updateViewState is called after view creation, after each load and after menu creation, so
 * whichever of the buttons and menu item exists gets the current enabled state.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ILoaderAdapter;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.dialogs.DialogFactory;
import com.talsatra.baseclient.knowledge.adapter.procedure.KnowledgeProcedureAdapter;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.knowledge.model.loader.procedure.KnowledgeProcedureLoader;
import com.talsatra.baseclient.knowledge.view.fragement.KnowledgeBaseEntityDBFragment;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.utils.BrandingManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.SnackBarUtil;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class KnowledgeProcedureFragment extends KnowledgeBaseEntityDBFragment {

    public static final String TAG = KnowledgeProcedureFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back by parseArgs.
     */
    private static final String ARG_KNOWLEDGE_PROCEDURE = "ARG_KNOWLEDGE_PROCEDURE";
    private static final String ARG_BACKWARD_NAVIGATION = "ARG_BACKWARD_NAVIGATION";
    private static final String ARG_FORWARDING_ENABLED = "ARG_FORWARDING_ENABLED";

    /**
     * Id handed to initLoader; onCreateLoader does not check the id and always builds the
     * procedure loader.
     */
    private static final int PROCEDURE_LOADER = 81;

    private MenuItem mMoreInfoMenuItem;
    /**
     * Holds the procedure from the arguments until the first non-empty load replaces it; syncData,
     * onViewCreated and onCreateLoader all dereference it, so it must be set before they run.
     */
    private KnowledgeProcedureEntityDB mProcedure;

    private ImageButton mFabButton;
    private View mStartButton;
    private ProgressBar mLoadingProgressBar;
    private ProgressBar mHorizontalLoadingProgressBar;

    private boolean mSharingBackwardNavigation;
    /**
     * Defaults to true so forwarding stays available when no flag was read.
     */
    private boolean mForwardingEnabled = true;

    public static Fragment newInstance(KnowledgeProcedureEntityDB procedure, boolean sharingBackwardNavigation, boolean forwardingEnabled) {
        Fragment fragment = new KnowledgeProcedureFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KNOWLEDGE_PROCEDURE, procedure);
        args.putBoolean(ARG_BACKWARD_NAVIGATION, sharingBackwardNavigation);
        args.putBoolean(ARG_FORWARDING_ENABLED, forwardingEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Arguments are parsed before the base class attach runs, so the fields already hold their
        // values from that point on.
        parseArgs();
        super.onAttach(context);
    }

    protected void parseArgs() {
        if (getArguments() != null) {
            mProcedure = getArguments().getParcelable(ARG_KNOWLEDGE_PROCEDURE);
            mSharingBackwardNavigation = getArguments().getBoolean(ARG_BACKWARD_NAVIGATION);
            // The default of true only applies when the key is absent; bundles built by
            // newInstance always contain it.
            mForwardingEnabled = getArguments().getBoolean(ARG_FORWARDING_ENABLED, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the backward-navigation flag to the shared click helper once the activity exists.
        mClickProcessHelper.setSharingBackwardNavigation(mSharingBackwardNavigation);
    }

    @Override
    protected void syncData() {
        // Only schedules the fetch; completion is signalled right away, without waiting for the
        // job, whose failure arrives later through handleJobBroadcast.
        GetProcedureJob.scheduleJob(mProcedure.getItemId());

        signalSyncDataComplete();
    }

    @Override
    protected void onDataFetched(List<KnowledgeBaseEntityDB> mData) {
        // Only logs the count; the step list is fed through onLoadFinished instead.
        Log.d(TAG, "onDataFetched: " + mData.size());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SoftKeyboardUtil.hideKeyboard(this);

        // Arguments are read again so mProcedure is set before setTitleInfo uses it.
        parseArgs();

        setTitleInfo();

        mFabButton = view.findViewById(R.id.fab_forward);
        mStartButton = view.findViewById(R.id.fab_start_procedure);

        // With forwarding disabled, both buttons are hidden and get no click listeners or branding
        // colors.
        if (mForwardingEnabled) {
            mFabButton.setOnClickListener(v -> onItemForwardClick(mProcedure));
            BrandingManager.getInstance().setColorsToView(mFabButton);

            mStartButton.setOnClickListener(v -> onProcedureStartClick(mProcedure));
            BrandingManager.getInstance().setColorsToView(mStartButton);
        } else {
            mFabButton.setVisibility(View.GONE);
            mStartButton.setVisibility(View.GONE);
        }

        mLoadingProgressBar = view.findViewById(R.id.circle_progress_bar);
        mHorizontalLoadingProgressBar = view.findViewById(R.id.loading_progress_bar);

        // The spinner stays visible and the controls disabled until mData has entries.
        updateViewState();
        restoreSearchBarIfNeeded();
    }

    /**
     * Only acts when the parent is MainKnowledgeFragment with a toolbar; the step count is both
     * the plural quantity and the format argument, so a procedure with 3 steps picks the plural
     * form for 3 and inserts 3.
     */
    private void setTitleInfo() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof MainKnowledgeFragment) {
            MainKnowledgeFragment mainKnowledgeFragment = (MainKnowledgeFragment) fragment;
            Toolbar toolbar = mainKnowledgeFragment.getToolBar();
            if (toolbar != null) {
                toolbar.setTitle(mProcedure.getName());
                String formatString = ResourcesManager.getQuantityString(R.plurals.steps_count, mProcedure.getProcedureSteps().size(), mProcedure.getProcedureSteps().size());
                toolbar.setSubtitle(formatString);
            }
        }
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader, List<KnowledgeBaseEntityDB> data) {
        Log.d(TAG, "onLoadFinished");

        // An empty result keeps the previous procedure and only refreshes the view state.
        if (!data.isEmpty()) {
            // The first loaded entity is taken to be the procedure itself.
            mProcedure = (KnowledgeProcedureEntityDB) data.get(0);
            // Steps are sorted in place by order index before being wrapped, so the rows follow
            // step order.
            Collections.sort(mProcedure.getProcedureSteps(), new KnowledgeBaseEntityDB.OrderIndexComparator());
            setTitleInfo();

            super.onLoadFinished(loader, mProcedure.getStepsWrappedInBaseEntities());

            // The snackbar appears only when the loaded procedure has no steps and there is no
            // network.
            if (CollectionUtils.isEmpty(mProcedure.getProcedureSteps()) && (!NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable())) {
                SnackBarUtil.INSTANCE.showNetworkUnavailableSnackBarWithCheck();
            }
        }

        updateViewState();
    }

    @Override
    protected void initLoaders() {
        getLoaderManager().initLoader(PROCEDURE_LOADER, null, this);
    }

    @Override
    protected ILoaderAdapter<KnowledgeBaseEntityDB> createAdapter() {
        return new KnowledgeProcedureAdapter(this);
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_knowledge_procedure;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActionBarMenuID() != 0) {
            inflater.inflate(getActionBarMenuID(), menu);
            // Kept so enableControlButtons can enable or disable it later.
            mMoreInfoMenuItem = menu.findItem(R.id.more_info);
        }

        updateViewState();
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");

        // When the base class consumes the back press nothing else happens; otherwise the keyboard
        // is hidden and the back stack popped, and the press is always reported as handled.
        if (super.onBackPressed()) {
            return true;
        }

        SoftKeyboardUtil.hideKeyboard(this);

        mFragmentEventListener.popBackStackImmediate();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home case sets an action, so only it sends an analytics event.
        String action = null;
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.more_info:
                onMoreInfoMenuClicked();
                handled = true;
                break;
            case android.R.id.home:
                action = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;
                onBackPressed();
                SoftKeyboardUtil.hideKeyboard(this);
                break;
            default:
                handled = false;
        }

        if (action != null) {
            sendAnalyticsEvent(action);
        }

        // Items not matched above fall through to the base class.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    public void onMoreInfoMenuClicked() {
        // Uses the current mProcedure, which after a load is the loaded copy rather than the
        // argument.
        mFragmentEventListener.onKnowledgeItemDetailsDisplayRequest(this, mProcedure, mSharingBackwardNavigation, mForwardingEnabled);
    }

    @NonNull
    @Override
    public Loader<List<KnowledgeBaseEntityDB>> onCreateLoader(int id, Bundle args) {
        // Built from the current procedure's item id, so mProcedure must already be parsed.
        return new KnowledgeProcedureLoader(getActivity(), mProcedure.getItemId());
    }

    @Override
    protected String getActionBarTitle() {
        // Left empty because setTitleInfo fills the host toolbar instead.
        return "";
    }

    @NonNull
    @Override
    protected RecyclerView.ItemDecoration getDivider() {
        // Falls back to the base divider when there is no context or the drawable cannot be
        // loaded.
        if (getContext() != null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.background_color_divider);
            if (drawable != null) {
                DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                itemDecoration.setDrawable(drawable);
                return itemDecoration;
            }
        }

        return super.getDivider();
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Knowledge KnowledgeProcedureFragment Screen";
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.fragment_knowledge_procedure;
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
    protected boolean hasSearchFunctionality() {
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit unconsumed here.
        return false;
    }

    @Override
    protected @Nullable ArrayList<String> getFilters() {
        // No filters are offered on this screen.
        return null;
    }

    @Override
    public void onItemClick(KnowledgeBaseEntityDB item, Integer position) {
        // The search is closed and its query saved before navigating, so it can be restored on
        // return.
        dismissSearchAndSaveSearchQuery();
        // Each row item is cast to a step and passed with its owning procedure.
        mFragmentEventListener.onProcedureStepsClicked(this, mProcedure, (KnowledgeProcedureStepEntityDB) item);
    }

    @Override
    public void onItemOfflineClick(KnowledgeBaseEntityDB item, Integer position) {
        // The rows hold steps, so the offline click is handled for the procedure that owns them.
        mClickProcessHelper.onProcedureItemOfflineClick(mProcedure, mProcedure.isSelfSavedOffline());
    }

    @Override
    protected @KnowledgeSortType String getSortType() {
        // Sort key string handed to the base class; the loaded steps are also sorted by order
        // index in onLoadFinished.
        return "ORDER_IDX";
    }

    private void updateViewState() {
        // mData is the base class list filled from the wrapped steps.
        boolean hasItems = !CollectionUtils.isEmpty(mData);

        mLoadingProgressBar.setVisibility(hasItems ? View.GONE : View.VISIBLE);

        enableControlButtons(hasItems);
        Log.d(TAG, "updateViewState: " + hasItems);
    }

    private void enableControlButtons(boolean enabled) {
        // Null until onCreateOptionsMenu has run.
        if (mMoreInfoMenuItem != null) {
            mMoreInfoMenuItem.setEnabled(enabled);
        }

        // Assumes onViewCreated has already looked up both buttons.
        mFabButton.setEnabled(enabled);
        mStartButton.setEnabled(enabled);
    }

    @Override
    protected void handleJobBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            // Broadcasts without an action are ignored entirely, including the progress bar update
            // below.
            return;
        }

        // Only an error from the get_procedure job is handled here; every other broadcast goes to
        // the base class.
        if (TextUtils.equals(intent.getStringExtra("extra.job.tag"), "get_procedure") &&
                TextUtils.equals(action, "action.fbjob.error")) {
            // A broadcast without a procedure id reads as -1, so it only matches when the current
            // procedure's id is -1.
            if (mProcedure.getItemId().intValue() == intent.getIntExtra("procedure_id", -1)) {
                // Confirming the dialog routes to the navigation manager's
                // folder-permission-denied handling.
                DialogFactory.createProcedureErrorAuthorisationDialog(getContext(), () -> mBaseFragmentNavigationManager.onFolderPermissionDenied());
            }
        } else {
            super.handleJobBroadcast(intent);
        }

        // The horizontal progress bar is updated for every broadcast that has an action, whichever
        // branch ran.
        KnowledgeGetEntitiesProgressHelper.updateProgressBarVisibility(intent, mHorizontalLoadingProgressBar);
    }
}
