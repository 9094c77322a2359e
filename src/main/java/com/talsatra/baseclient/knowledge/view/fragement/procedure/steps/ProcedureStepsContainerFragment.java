/*
 * Hosts a procedure's steps as swipeable pages in a ViewPager, with a bottom bar for previous and
 * next. The arguments carry the procedure id, name and starting step index. A ViewModel built from
 * the id and index serves the procedure entity as LiveData, and each emission rebuilds the pager
 * adapter and moves to the ViewModel's current step. Page changes are passed back to the
 * ViewModel, update the step counter and give the shown step fragment to the search controller.
 * The order of calls matters: arguments are parsed in onAttach, views are created in
 * onViewCreated, and the ViewModel is set up in onActivityCreated, so its observer finds the views
 * ready.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure.steps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.fragments.BaseKnowledgeActionBarFragment;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.views.StepsBottomBarView;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.utils.SoftKeyboardUtil;

public class ProcedureStepsContainerFragment extends BaseKnowledgeActionBarFragment {

    public static final String TAG = "ProcedureStepsContainerFragment";

    /**
     * The id, name and step index keys are written only by populateArgs and read only by
     * parseArgs.
     */
    private static final String ARG_KNOWLEDGE_PROCEDURE_ID = "ARG_PROCEDURE_ID";
    private static final String ARG_KNOWLEDGE_PROCEDURE_NAME = "ARG_PROCEDURE_NAME";
    private static final String ARG_STEP_INDEX = "ARG_STEP_INDEX";

    private StepsContainerPagerAdapter mContainerPagerAdapter;
    private ViewPager mStepsViewPager;
    private StepsBottomBarView mStepsController;

    private String mProcedureName;
    private int mProcedureId;
    private int mDefaultStepIndex;
    /**
     * Null until onActivityCreated; the page listener checks for this because pages can change
     * before then.
     */
    private ProcedureStepsContainerViewModel viewModel = null;

    /**
     * Set in initFragmentEventListener from the parent fragment and used by onBackPressed.
     */
    protected FragmentNavigationManager mFragmentEventListener;

    private StepsSearchViewController mStepsSearchViewController;


    public static Fragment newInstance(KnowledgeProcedureEntityDB procedure, KnowledgeProcedureStepEntityDB step) {
        ProcedureStepsContainerFragment fragment = new ProcedureStepsContainerFragment();
        // getStepIndex turns the step into a pager position, so only an int is stored, not the
        // step entity.
        Bundle args = populateArgs(new Bundle(), procedure, procedure.getStepIndex(step));
        fragment.setArguments(args);

        return fragment;
    }

    private static Bundle populateArgs(Bundle bundle, KnowledgeProcedureEntityDB procedure, int stepIndex) {
        bundle.putInt(ARG_KNOWLEDGE_PROCEDURE_ID, procedure.getItemId());
        bundle.putString(ARG_KNOWLEDGE_PROCEDURE_NAME, procedure.getName());
        bundle.putInt(ARG_STEP_INDEX, stepIndex);
        return bundle;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViewModel();
    }

    private void setupViewModel() {
        // ViewModelProviders.of(this, ...) scopes the ViewModel to this fragment, so it outlives
        // configuration changes and the factory's id and index apply only when it is first
        // created.
        viewModel = ViewModelProviders
                .of(this, new ProcedureStepsContainerViewModel.Factory(mProcedureId, mDefaultStepIndex))
                .get(ProcedureStepsContainerViewModel.class);

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed; null
        // containers or entities are ignored.
        viewModel.getProcedureEntityDB().observe(getViewLifecycleOwner(), procedureEntityDBModelContainer -> {
            if (procedureEntityDBModelContainer != null && procedureEntityDBModelContainer.getProcedureEntityDB() != null) {
                mContainerPagerAdapter = new StepsContainerPagerAdapter(getChildFragmentManager(), procedureEntityDBModelContainer.getProcedureEntityDB());
                // isUpdate decides smooth scrolling: an update animates to the step, any other
                // emission jumps to it.
                updateUI(viewModel.getStepIndex(), procedureEntityDBModelContainer.isUpdate());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        parseArgs();
        super.onAttach(context);
    }

    protected void parseArgs() {
        if (getArguments() != null) {
            // A missing id reads as -1 and a missing step index as 0, the first page.
            mProcedureId = getArguments().getInt(ARG_KNOWLEDGE_PROCEDURE_ID, -1);
            mDefaultStepIndex = getArguments().getInt(ARG_STEP_INDEX, 0);
            mProcedureName = getArguments().getString(ARG_KNOWLEDGE_PROCEDURE_NAME);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_procedure_steps_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUi(view);
        SoftKeyboardUtil.hideKeyboard(this);
    }

    private void initUi(View view) {
        mStepsViewPager = view.findViewById(R.id.steps_pager);
        mStepsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewModel != null) {
                    // Keeps the ViewModel's step index current, so a rebuild after an update
                    // returns to the page the user is on.
                    viewModel.onPageSelected(position);
                }
                updatePageControls(position);
                updateCurrentFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mStepsController = view.findViewById(R.id.steps_controller);
        // Hides the list controls, which matches onAllProcedures and onAllSteps doing nothing.
        mStepsController.setListControlsPresent(false);
        mStepsController.setActionsListener(new StepsBottomBarView.IBarActions() {
            @Override
            public void onPreviousStep() {
                // ViewPager clamps the target to a valid page, so pressing previous on step 0 asks
                // for -1 and stays on 0.
                mStepsViewPager.setCurrentItem(mStepsViewPager.getCurrentItem() - 1, true);
            }

            @Override
            public void onNextStep() {
                mStepsViewPager.setCurrentItem(mStepsViewPager.getCurrentItem() + 1, true);

            }

            @Override
            public void onAllProcedures() {
                //empty
            }

            @Override
            public void onAllSteps() {
                //empty
            }
        });
    }

    private void updateUI(int currentStepIndex, boolean smoothScoll) {
        // Each emission sets a new adapter, which replaces every page with ones built from the
        // latest procedure entity.
        mStepsViewPager.setAdapter(mContainerPagerAdapter);
        // The bar's total comes from the adapter's page count, so it matches the pages.
        mStepsController.setTotalSteps(mContainerPagerAdapter.getCount());

        mStepsViewPager.setCurrentItem(currentStepIndex, smoothScoll);
        updatePageControls(currentStepIndex);

        // Without smooth scrolling the current fragment is passed to the search controller here;
        // with smooth scrolling that is left to onPageSelected.
        if (!smoothScoll) {
            updateCurrentFragment(currentStepIndex);
        }
    }

    private void updatePageControls(int activeIndex) {
        // The display is 1-based: pager index 0 shows as step 1.
        mStepsController.setCurrentStep(activeIndex + 1);
    }

    @Override
    protected int getActionBarMenuID() {
        return R.menu.menu_search_custom;
    }

    @Override
    public boolean onBackPressed() {
        SoftKeyboardUtil.hideKeyboard(this);
        // Relies on mFragmentEventListener, which initFragmentEventListener sets from the parent.
        mFragmentEventListener.popBackStackImmediate();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        String action = null;
        boolean eventConsumed = false;
        switch (id) {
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

        return eventConsumed || super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActionBarTitle() {
        return mProcedureName;

    }

    @Override
    protected String getAnalyticsCategory() {
        return "ProcedureStepsContainer Screen";
    }

    @Override
    protected void initFragmentEventListener(final Activity activity) {
        super.initFragmentEventListener(activity);
        // navigation goes through the parent knowledge fragment's manager
        mFragmentEventListener = ((MainKnowledgeFragment) getParentFragment()).getFragmentNavigationManager();
    }



    void syncData() {
        // Child step fragments call this on refresh; it schedules a job for this procedure's id.
        GetProcedureJob.scheduleJob(mProcedureId);
    }

    private void updateCurrentFragment(final int index) {
        // Skipped until both the search controller and the adapter exist.
        if (mStepsSearchViewController != null && mContainerPagerAdapter != null) {
            // Asks the pager adapter for the page fragment at this index; the cast assumes every
            // page is a ProcedureStepFragment.
            final Fragment currentFragment = (Fragment) mContainerPagerAdapter.instantiateItem(mStepsViewPager, index);
            mStepsSearchViewController.setProcedureStepFragment(((ProcedureStepFragment) currentFragment));
        }
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }
}
