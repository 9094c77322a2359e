/*
 * Inflates the bar's layout into itself and forwards each button's clicks to whatever listener is
 * set. It keeps the counter text and the enabled state of the previous and next buttons in line
 * with the total and current step numbers. setTotalSteps and setCurrentStep each refresh all three
 * controls, so they can be called in either order.
 */
package com.talsatra.baseclient.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.R;

/**
 * The bar under a procedure's steps: previous and next buttons around "step n of m", and
 * optionally buttons back to all steps and all procedures.
 */
public class StepsBottomBarView extends LinearLayout {

    public interface IBarActions {
        void onPreviousStep();

        void onNextStep();

        void onAllProcedures();

        void onAllSteps();
    }

    private final View mPrevious;
    private final View mNext;
    private final View mAllSteps;
    private final View mAllProcedures;
    private final TextView mCounter;
    @Nullable
    private IBarActions mActionsListener;
    private int mTotalSteps;
    /**
     * Both start at 0, and the counter text stays unset until one of the setters runs; nothing
     * checks that the current step lies within 1 to total.
     */
    private int mCurrentStep;

    public StepsBottomBarView(Context context) {
        this(context, null);
    }

    public StepsBottomBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's views its children, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_steps_bottom_bar, this, true);
        mPrevious = findViewById(R.id.steps_bar_previous);
        mNext = findViewById(R.id.steps_bar_next);
        mAllSteps = findViewById(R.id.steps_bar_all_steps);
        mAllProcedures = findViewById(R.id.steps_bar_all_procedures);
        mCounter = findViewById(R.id.steps_bar_counter);
        // Clicks that come before a listener is set, or after it is cleared with null, are
        // ignored.
        mPrevious.setOnClickListener(v -> {
            if (mActionsListener != null) mActionsListener.onPreviousStep();
        });
        mNext.setOnClickListener(v -> {
            if (mActionsListener != null) mActionsListener.onNextStep();
        });
        mAllSteps.setOnClickListener(v -> {
            if (mActionsListener != null) mActionsListener.onAllSteps();
        });
        mAllProcedures.setOnClickListener(v -> {
            if (mActionsListener != null) mActionsListener.onAllProcedures();
        });
    }

    public void setActionsListener(@Nullable IBarActions actionsListener) {
        mActionsListener = actionsListener;
    }

    /**
     * Shows or hides the buttons back to all steps and all procedures.
     */
    public void setListControlsPresent(boolean present) {
        mAllSteps.setVisibility(present ? VISIBLE : GONE);
        mAllProcedures.setVisibility(present ? VISIBLE : GONE);
    }

    public void setTotalSteps(int totalSteps) {
        mTotalSteps = totalSteps;
        updateControls();
    }

    /**
     * The current step, counted from 1.
     */
    public void setCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
        updateControls();
    }

    private void updateControls() {
        // The current step goes in as the first format argument and the total as the second.
        mCounter.setText(getContext().getString(R.string.steps_bar_counter, mCurrentStep, mTotalSteps));
        // Previous is enabled from step 2 on, and next up to the step before the last. For 3 of 7
        // both are enabled; for 7 of 7 next is disabled; with a total of 0, both are disabled.
        mPrevious.setEnabled(mCurrentStep > 1);
        mNext.setEnabled(mCurrentStep < mTotalSteps);
    }
}
