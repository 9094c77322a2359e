/*
 * Shows one knowledge procedure as a list of its steps. The screen also has a toolbar title and
 * subtitle, forward and start buttons, an active-session banner and a minimized call view.
 * Arguments stored by newInstance are read into fields. A loader keyed by the procedure id then
 * reloads the procedure, sorts its steps by order index and passes them, wrapped as base entities,
 * to the superclass list. syncData schedules a background GetProcedureJob whose broadcasts return
 * through handleJobBroadcast. updateViewState ties the spinner and button enablement to whether
 * mData is empty, and runs after view creation, after each load and after menu creation.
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
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.dialogs.DialogFactory;
import com.talsatra.baseclient.knowledge.adapter.procedure.KnowledgeProcedureAdapter;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.knowledge.model.loader.procedure.KnowledgeProcedureLoader;
import com.talsatra.baseclient.knowledge.view.fragement.ToolbarKnowledgeBaseEntityDBFragment;
import com.talsatra.baseclient.knowledge.view.helper.KnowledgeGetEntitiesProgressHelper;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.utils.BrandingManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.utils.Toaster;
import com.google.android.gms.common.util.CollectionUtils;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallListener;
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallMiniView;
import com.renvevex.lime.hlsdk.core.ui.session_banner.ActiveSessionBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ToolbarKnowledgeProcedureFragment extends ToolbarKnowledgeBaseEntityDBFragment {

    /**
     * Built from KnowledgeProcedureFragment's simple name rather than this class's, so log lines
     * carry that name.
     */
    public static final String TAG = KnowledgeProcedureFragment.class.getSimpleName();

    /**
     * Loader id passed to initLoader; loaders in the same LoaderManager are told apart by this id.
     */
    private static final int PROCEDURE_LOADER = 81;
    /**
     * Argument keys shared by newInstance, which writes them, and parseArgs, which reads them.
     */
    private static final String ARG_KNOWLEDGE_PROCEDURE = "ARG_KNOWLEDGE_PROCEDURE";
    private static final String ARG_BACKWARD_NAVIGATION = "ARG_BACKWARD_NAVIGATION";
    private static final String ARG_FORWARDING_ENABLED = "ARG_FORWARDING_ENABLED";

    private KnowledgeProcedureEntityDB mProcedure;

    private boolean mSharingBackwardNavigation;
    /**
     * Defaults to true both here and in parseArgs when the argument key is absent.
     */
    private boolean mForwardingEnabled = true;

    /**
     * Null until onCreateOptionsMenu inflates the menu, which is why enableControlButtons checks
     * it.
     */
    private MenuItem mMoreInfoMenuItem;

    private ImageButton mFabButton;
    private View mStartButton;
    private ProgressBar mLoadingProgressBar;
    private ProgressBar mHorizontalLoadingProgressBar;

    private ActiveSessionBanner activeSessionBanner;
    private OngoingCallMiniView minimizedCallView;

    /**
     * The procedure and both flags go into the arguments Bundle, so parseArgs can restore them
     * whenever the fragment is recreated.
     */
    public static Fragment newInstance(final KnowledgeProcedureEntityDB procedure,
                                       final boolean sharingBackwardNavigation,
                                       final boolean forwardingEnabled) {
        Fragment fragment = new ToolbarKnowledgeProcedureFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KNOWLEDGE_PROCEDURE, procedure);
        args.putBoolean(ARG_BACKWARD_NAVIGATION, sharingBackwardNavigation);
        args.putBoolean(ARG_FORWARDING_ENABLED, forwardingEnabled);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Fields are filled before super.onAttach runs, so any superclass code reached from attach
        // already sees the procedure and flags.
        parseArgs();
        super.onAttach(context);
    }

    /**
     * Called from both onAttach and onViewCreated. The second call puts the argument procedure
     * back into mProcedure, replacing one set by an earlier onLoadFinished until the next load
     * replaces it again.
     */
    protected void parseArgs() {
        if (getArguments() != null) {
            mProcedure = getArguments().getParcelable(ARG_KNOWLEDGE_PROCEDURE);
            mSharingBackwardNavigation = getArguments().getBoolean(ARG_BACKWARD_NAVIGATION);
            mForwardingEnabled = getArguments().getBoolean(ARG_FORWARDING_ENABLED, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the superclass call so the flag is applied to mClickProcessHelper after the
        // superclass's own setup.
        mClickProcessHelper.setSharingBackwardNavigation(mSharingBackwardNavigation);
    }

    @Override
    protected void syncData() {
        // Only schedules the fetch and reports completion at once without waiting for it. The
        // job's outcome arrives later as a broadcast handled in handleJobBroadcast.
        GetProcedureJob.scheduleJob(mProcedure.getItemId().intValue());
        signalSyncDataComplete();
    }

    @Override
    protected boolean hasSearchFunctionality() {
        return true;
    }

    @Override
    protected void onDataFetched(final List<KnowledgeBaseEntityDB> data) {
        // Only logs the size; the list itself is filled through onLoadFinished.
        Log.d(TAG, "onDataFetched: " + data.size());
    }

    @Nullable
    @Override
    protected ArrayList<String> getFilters() {
        // No filters apply to this screen.
        return null;
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The keyboard is hidden and arguments re-read before the title is set, so setTitleInfo
        // uses the argument procedure.
        SoftKeyboardUtil.hideKeyboard(this);

        parseArgs();
        setTitleInfo();

        mFabButton = view.findViewById(R.id.fab_forward);
        mStartButton = view.findViewById(R.id.fab_start_procedure);
        activeSessionBanner = view.findViewById(R.id.active_session_banner);
        minimizedCallView = view.findViewById(R.id.minimized_call_view);

        // With forwarding disabled both buttons are hidden and get no listeners;
        // enableControlButtons still toggles them, which has no visible effect while they are
        // GONE.
        if (mForwardingEnabled) {
            mFabButton.setOnClickListener(view1 -> onItemForwardClick(mProcedure));
            BrandingManager.getInstance().setColorsToView(mFabButton);
            mStartButton.setOnClickListener(view1 -> onProcedureStartClick(mProcedure));
            BrandingManager.getInstance().setColorsToView(mStartButton);
        } else {
            mFabButton.setVisibility(View.GONE);
            mStartButton.setVisibility(View.GONE);
        }

        mLoadingProgressBar = view.findViewById(R.id.circle_progress_bar);
        mHorizontalLoadingProgressBar = view.findViewById(R.id.loading_progress_bar);

        // Runs before any load has finished, so the spinner normally shows and the buttons start
        // disabled.
        updateViewState();

        restoreSearchBarIfNeeded();

        activeSessionBanner.setSessionRequestedListener(session -> {
            // A session is joined only when the network is available; otherwise the user just sees
            // a toast.
            if (NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable()) {
                BaseTalsaTraApplication.getInstance().getHLActiveSessionHandler().onSessionJoin(requireContext(), session);
            } else {
                Toaster.show(R.string.network_unavailable_action);
            }
        });

        // Both actions are delegated to the application-wide call view holder, which owns the
        // active call.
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

        // Runs last because the observers write into activeSessionBanner and minimizedCallView,
        // which must already be found.
        observeState();
    }

    private void observeState() {
        // Observers are bound to the view lifecycle owner, so they stop delivering when the view
        // is destroyed.
        BaseTalsaTraApplication.getInstance().getHLActiveSessionHandler().getSessionsData().observe(getViewLifecycleOwner(), sessions -> {
            activeSessionBanner.setSessions(sessions);
        });
        BaseTalsaTraApplication.getInstance().getCallViewHolder().getMinimizedCall().observe(getViewLifecycleOwner(), ongoingCallInfo -> {
            // A null value clears the mini view; otherwise it shows the call's mini view and
            // title.
            if (ongoingCallInfo == null) {
                minimizedCallView.setCallInfo(null, null);
            } else {
                minimizedCallView.setCallInfo(ongoingCallInfo.getMiniView(), ongoingCallInfo.getCallTitle());
            }
        });
    }

    /**
     * Returns silently when there is no toolbar activity or toolbar. The subtitle passes the step
     * count as both quantity and format argument, so three steps select the plural form and format
     * it with 3.
     */
    private void setTitleInfo() {
        final ToolbarActivity activity = getToolbarActivity();
        if (activity == null) {
            return;
        }

        Toolbar toolbar = activity.getToolBar();
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(mProcedure.getName());
        toolbar.setSubtitle(ResourcesManager.getQuantityString(R.plurals.steps_count,
                mProcedure.getProcedureSteps().size(), mProcedure.getProcedureSteps().size()
        ));
    }

    @Override
    public void onLoadFinished(@NotNull Loader<List<KnowledgeBaseEntityDB>> loader,
                               List<KnowledgeBaseEntityDB> data) {
        Log.d(TAG, "onLoadFinished");
        // An empty result keeps the current procedure and skips super.onLoadFinished, so only the
        // view state is refreshed. Otherwise the first element is cast, so the loader must return
        // the procedure first.
        if (!data.isEmpty()) {
            mProcedure = (KnowledgeProcedureEntityDB) data.get(0);
            // Steps are sorted in place by order index before wrapping so rows follow step order,
            // and the title is refreshed because the step count may have changed.
            Collections.sort(mProcedure.getProcedureSteps(), new KnowledgeBaseEntityDB.OrderIndexComparator());
            setTitleInfo();
            super.onLoadFinished(loader, mProcedure.getStepsWrappedInBaseEntities());
        }

        updateViewState();
    }

    @Override
    protected void initLoaders() {
        // initLoader reuses an existing loader with this id instead of creating a new one.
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
        // The more-info item is captured for later enabling, and updateViewState then syncs its
        // state with the data already loaded.
        if (getActionBarMenuID() != 0) {
            inflater.inflate(getActionBarMenuID(), menu);
            mMoreInfoMenuItem = menu.findItem(R.id.more_info);
        }
        updateViewState();
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // The superclass gets the first chance to consume back. If it does not, the keyboard is
        // hidden and the result of popping the listener's back stack is returned.
        if (super.onBackPressed()) {
            return true;
        }

        SoftKeyboardUtil.hideKeyboard(this);

        return mFragmentEventListener.popBackStackImmediate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String analyticsEvent = null;
        boolean handled = false;
        int itemId = item.getItemId();
        // Only the home button produces an analytics event; more-info is handled without one.
        if (itemId == android.R.id.home) {
            analyticsEvent = GoogleAnalyticsConstants.SharedEvents.actionBarBackButton;
            getActivity().onBackPressed();
            SoftKeyboardUtil.hideKeyboard(this);
            handled = true;
        } else if (itemId == R.id.more_info) {
            onMoreInfoMenuClicked();
            handled = true;
        }

        if (analyticsEvent != null) {
            sendAnalyticsEvent(analyticsEvent);
        }

        // Items not handled here fall through to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    public void onMoreInfoMenuClicked() {
        // Passes the current procedure together with both navigation flags so the details screen
        // keeps the same behaviour.
        mFragmentEventListener.onKnowledgeItemDetailsDisplayRequest(this, mProcedure,
                mSharingBackwardNavigation, mForwardingEnabled);
    }

    @Override
    @NonNull
    public Loader<List<KnowledgeBaseEntityDB>> onCreateLoader(int i, Bundle bundle) {
        // Uses mProcedure's item id, so the arguments must have supplied a procedure before
        // loaders start.
        return new KnowledgeProcedureLoader(getActivity(), mProcedure.getItemId());
    }

    @Override
    protected String getActionBarTitle() {
        // Empty because the toolbar title is set by setTitleInfo from the procedure name.
        return "";
    }

    @Override
    @NonNull
    protected RecyclerView.ItemDecoration getDivider() {
        // Falls back to the superclass divider when there is no context or the drawable cannot be
        // resolved.
        if (getContext() != null) {
            final Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.background_color_divider);
            if (dividerDrawable != null) {
                final DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                divider.setDrawable(dividerDrawable);
                return divider;
            }
        }

        return super.getDivider();
    }

    @Override
    protected String getAnalyticsCategory() {
        return "Knowledge KnowledgeProcedureFragment Screen";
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
    public void onItemClick(KnowledgeBaseEntityDB clickedItem, Integer position) {
        // The search is dismissed and its query saved before navigating, and the clicked row is
        // cast to a step since every row holds one.
        dismissSearchAndSaveSearchQuery();
        mFragmentEventListener.onProcedureStepsClicked(this, mProcedure,
                (KnowledgeProcedureStepEntityDB) clickedItem);
    }

    @Override
    public void onItemOfflineClick(KnowledgeBaseEntityDB clickedItem, Integer position) {
        // The rows hold steps, so the offline click is handled for the procedure that owns them.
        mClickProcessHelper.onProcedureItemOfflineClick(mProcedure, mProcedure.isSelfSavedOffline());
    }

    @Override
    @KnowledgeSortType
    protected String getSortType() {
        // Fixed sort type handed to the superclass; steps are also sorted by order index in
        // onLoadFinished.
        return "ORDER_IDX";
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    private void updateViewState() {
        // CollectionUtils.isEmpty treats a null list as empty, so a missing list also counts as no
        // data.
        final boolean hasData = !CollectionUtils.isEmpty(mData);
        mLoadingProgressBar.setVisibility(hasData ? View.GONE : View.VISIBLE);
        enableControlButtons(hasData);

        Log.d(TAG, "updateViewState: " + hasData);
    }

    private void enableControlButtons(boolean enabled) {
        if (mMoreInfoMenuItem != null) {
            mMoreInfoMenuItem.setEnabled(enabled);
        }
        // The buttons are enabled only once steps exist.
        mFabButton.setEnabled(enabled);
        mStartButton.setEnabled(enabled);
    }

    @Override
    protected void handleJobBroadcast(Intent intent) {
        String action = intent.getAction();

        // A broadcast without an action is ignored entirely, including the progress bar update
        // below.
        if (action == null) {
            return;
        }

        // A failed procedure fetch for this procedure means the user is not authorised to view it
        if (TextUtils.equals(intent.getStringExtra("extra.job.tag"), "get_procedure") &&
                TextUtils.equals(action, "action.fbjob.error")) {
            // Defaults to -1 when the extra is missing, so the error is shown only when the id
            // matches this procedure.
            int procedureId = intent.getIntExtra("procedure_id", -1);

            if (mProcedure.getItemId().intValue() == procedureId) {
                // Dismissing the dialog finishes the host activity, not just this fragment.
                DialogFactory.createProcedureErrorAuthorisationDialog(getContext(), () -> requireActivity().finish());
            }
        } else {
            // Every other broadcast goes to the superclass handler.
            super.handleJobBroadcast(intent);
        }

        // Runs for every broadcast that has an action, including the error branch, so the
        // horizontal bar follows each job event.
        KnowledgeGetEntitiesProgressHelper.updateProgressBarVisibility(intent, mHorizontalLoadingProgressBar);
    }

}
