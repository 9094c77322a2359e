/*
 * Pages through the steps of one procedure in a ViewPager, with a bottom bar that shows the step
 * position and moves back or forward one page. The procedure and the starting step index come from
 * the arguments and are read in onAttach, which also builds the pager adapter. While the fragment
 * is started it listens on the event bus for sticky procedure-update events. For this procedure,
 * it reloads the full procedure from the database and keeps the user on the same step if that step
 * still exists, otherwise it returns to the first step. It then rebuilds the adapter and writes
 * the new procedure and index back into the arguments, so a recreated fragment restores the
 * updated state.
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
import androidx.viewpager.widget.ViewPager;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.IFragmentActivity;
import com.talsatra.baseclient.activities.base.fragments.BaseActionBarFragment;
import com.talsatra.baseclient.activities.main_activity.FragmentNavigationManager;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob;
import com.talsatra.baseclient.views.StepsBottomBarView;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.knowledge.KnowledgeProcedureUpdatedEvent;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.SoftKeyboardUtil;
import com.talsatra.common.utils.Toaster;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToolbarProcedureStepsContainerFragment extends BaseActionBarFragment {

    public final static String TAG = ProcedureStepsContainerFragment.class.getSimpleName();

    private static final String ARG_KNOWLEDGE_PROCEDURE = "ARG_PROCEDURE";
    private static final String ARG_STEP_INDEX = "ARG_STEP_INDEX";

    private ViewPager mStepsViewPager;
    private ToolbarStepsContainerPagerAdapter mContainerPagerAdapter;
    private StepsBottomBarView mStepsController;

    private KnowledgeProcedureEntityDB mProcedure;
    private int mDefaultStepIndex;
    private StepsSearchViewController mStepsSearchViewController;

    protected FragmentNavigationManager mFragmentEventListener;

    /**
     * The step's position in the procedure becomes the initial page; procedure must not be null.
     */
    public static Fragment newInstance(KnowledgeProcedureEntityDB procedure, KnowledgeProcedureStepEntityDB step) {

        final Fragment f = new ToolbarProcedureStepsContainerFragment();

        f.setArguments(populateArgs(new Bundle(), procedure, procedure.getStepIndex(step)));

        return f;
    }

    /**
     * Writes into the bundle it is given and returns it, so it serves both for fresh bundles and
     * for updating the current arguments in place.
     */
    private static Bundle populateArgs(Bundle args, KnowledgeProcedureEntityDB procedure, int defaultIndex) {
        args.putParcelable(ARG_KNOWLEDGE_PROCEDURE, procedure);
        args.putInt(ARG_STEP_INDEX, defaultIndex);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start, drops any update event left over from before this screen opened; on
        // restore it is kept so a pending update is delivered when the bus registration happens.
        if (null == savedInstanceState) {
            FBEventBus.getBus().removeStickyEvent(KnowledgeProcedureUpdatedEvent.class);
        }
    }

    @Override
    public void onAttach(Context context) {
        parseArgs();
        super.onAttach(context);
    }

    protected void parseArgs() {

        final Bundle args = getArguments();

        if (args != null) {
            mProcedure = args.getParcelable(ARG_KNOWLEDGE_PROCEDURE);
            mDefaultStepIndex = args.getInt(ARG_STEP_INDEX, 0);
            // The adapter uses the child fragment manager, so the step pages belong to this
            // fragment.
            mContainerPagerAdapter = new ToolbarStepsContainerPagerAdapter(getChildFragmentManager(), mProcedure);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_procedure_steps_container, container, false);

        initUi(view);
        // At this point the pager is already on mDefaultStepIndex, set by updateUI inside initUi.
        updateCurrentFragment(mStepsViewPager.getCurrentItem());

        return view;
    }

    private void initUi(View view) {

        mStepsViewPager = view.findViewById(R.id.steps_pager);
        mStepsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar and the search controller in step with the page the user
                // lands on.
                updatePageControls(position);
                updateCurrentFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mStepsController = view.findViewById(R.id.steps_controller);
        mStepsController.setListControlsPresent(false);
        mStepsController.setActionsListener(new StepsBottomBarView.IBarActions() {
            @Override
            public void onPreviousStep() {
                // ViewPager clamps the target item, so "previous" on page 0 stays on page 0 and
                // "next" on the last page stays there.
                mStepsViewPager.setCurrentItem(mStepsViewPager.getCurrentItem() - 1, true);
            }

            @Override
            public void onNextStep() {
                mStepsViewPager.setCurrentItem(mStepsViewPager.getCurrentItem() + 1, true);
            }

            @Override
            public void onAllProcedures() {

            }

            @Override
            public void onAllSteps() {

            }
        });

        updateUI(false);
    }

    private void updateUI(boolean animate) {
        // Setting the adapter again rebuilds the pages; the bar's total comes from the adapter
        // count before the pager moves to the default index.
        mStepsViewPager.setAdapter(mContainerPagerAdapter);
        mStepsController.setTotalSteps(mContainerPagerAdapter.getCount());
        mStepsViewPager.setCurrentItem(mDefaultStepIndex, animate);

        updatePageControls(mDefaultStepIndex);
    }

    private void updatePageControls(int page) {
        // The bar counts from 1, so page 0 is shown as step 1.
        mStepsController.setCurrentStep(page + 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SoftKeyboardUtil.hideKeyboard(this);
    }

    @Override
    public boolean onBackPressed() {
        SoftKeyboardUtil.hideKeyboard(this);
        // Relies on initFragmentEventListener having set mFragmentEventListener.
        mFragmentEventListener.popBackStackImmediate();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean suppress = false;
        boolean isHandled = false;
        String analyticsEvent = null;

        // Only the home button is handled: it pops the stack and then sends the back-button
        // analytics event, and every other id goes to super.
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

    @Override
    protected String getActionBarTitle() {
        return mProcedure.getName();
    }

    @Override
    protected String getAnalyticsCategory() {
        return "ProcedureStepsContainer Screen";
    }

    @Override
    protected int getActionBarMenuID() {
        return 0;
    }

    @Override
    protected void initFragmentEventListener(Activity activity) {
        super.initFragmentEventListener(activity);
        // Throws ClassCastException unless the activity implements IFragmentActivity and its
        // manager is a FragmentNavigationManager.
        mFragmentEventListener = (FragmentNavigationManager) ((IFragmentActivity)activity).getFragmentNavigationManager();
    }

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    void syncData() {
        // Schedules a background job for this procedure's id and returns without waiting for it.
        GetProcedureJob.scheduleJob(mProcedure.getItemId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart means a sticky event posted while the fragment was stopped is
        // delivered on the next start; onStop unregisters to balance it.
        FBEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FBEventBus.getBus().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onKnowledgeProcedureUpdatedEvent(final KnowledgeProcedureUpdatedEvent event) {

        Log.d(TAG, "onKnowledgeProcedureUpdatedEvent(): " + event.getProcedureId());

        // Events for other procedures are ignored; removing the sticky event stops it from being
        // delivered again.
        if (mProcedure.getItemId() == event.getProcedureId()) {
            FBEventBus.getBus().removeStickyEvent(KnowledgeProcedureUpdatedEvent.class);
            DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getFullProcedureEntityById(event.getProcedureId(),
                    updatedProcedure -> {

                        if (null != updatedProcedure) {
                            // The step on screen is found in the new list with indexOf, so the
                            // match depends on the step type's equals.
                            final KnowledgeProcedureStepEntityDB prevCurStep = mProcedure.getProcedureSteps().get(mStepsViewPager.getCurrentItem());
                            final int newStepIdx = updatedProcedure.getProcedureSteps().indexOf(prevCurStep);

                            // Example: the user is on page 3 (index 2). If that step is now at
                            // index 4, the pager reopens there; if the step is gone, the toast
                            // shows step 3 with its name and the pager resets to index 0.
                            if (newStepIdx >= 0) {
                                Toaster.show(R.string.procedure_updated);
                                mDefaultStepIndex = newStepIdx;
                            } else {
                                Toaster.show(ResourcesManager.getString(R.string.procedure_updated_with_step_removal, mStepsViewPager.getCurrentItem() + 1, prevCurStep.getName()));
                                mDefaultStepIndex = 0;
                            }

                            mProcedure = updatedProcedure;
                            // A new adapter is needed because the old one holds the previous
                            // procedure.
                            mContainerPagerAdapter = new ToolbarStepsContainerPagerAdapter(getChildFragmentManager(), updatedProcedure);

                            updateUI(true);
                            // Saves the new procedure and index so they survive recreation.
                            updateArgs();
                        }
                    });
        }
    }

    private void updateArgs() {

        // setArguments throws IllegalStateException once the fragment's state is saved; the
        // failure is logged and the update is lost. An existing bundle is updated in place
        // instead.
        if (getArguments() == null) {
            try {
                setArguments(populateArgs(new Bundle(), mProcedure, mDefaultStepIndex));
            } catch (IllegalStateException e) {
                Log.e(TAG, "Current args are null and failed to set new:", e);
            }
        } else {
            populateArgs(getArguments(), mProcedure, mDefaultStepIndex);
        }
    }

    private void updateCurrentFragment(int position) {

        // Does nothing until both the search controller and the adapter exist; instantiateItem
        // returns the page's fragment, creating it if needed, and the cast requires it to be a
        // ProcedureStepFragment.
        if (null != mStepsSearchViewController && null != mContainerPagerAdapter) {
            final ProcedureStepFragment currentFragment = (ProcedureStepFragment) mContainerPagerAdapter.instantiateItem(mStepsViewPager, position);
            mStepsSearchViewController.setProcedureStepFragment(currentFragment);
        }
    }
}
