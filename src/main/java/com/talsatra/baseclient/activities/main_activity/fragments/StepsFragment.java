/*
 * Takes a list of StepModel and an image title as arguments and makes a private copy of them in
 * onCreate; a missing list becomes an empty one. onViewCreated puts the title into an editable
 * field and adds one text row per step, in list order. The reorder menu item switches the mode and
 * rebuilds the host's options menu, so the activity can read the new mode through getFragmentMode.
 * getImageTitle gives the title as edited.
 */
package com.talsatra.baseclient.activities.main_activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.ImageStepsActivity.StepModel;

import java.util.ArrayList;

/**
 * The steps of an annotated image and the image's title, shown in ImageStepsActivity. The mode
 * says what the screen is doing: 1 shows the steps, 2 deletes steps, 3 reorders them.
 */
public class StepsFragment extends Fragment {

    public static final int MODE_STEPS = 1;
    public static final int MODE_DELETE = 2;
    public static final int MODE_REORDER = 3;

    private static final String ARG_DATA = "ARG_DATA";
    private static final String ARG_IMAGE_TITLE = "ARG_IMAGE_TITLE";

    private ArrayList<StepModel> mSteps;
    private EditText mTitleView;
    private String mImageTitle;
    /**
     * Starts in steps mode; only onOptionsItemSelected changes it here.
     */
    private int mFragmentMode = MODE_STEPS;

    public static StepsFragment newInstance(ArrayList<StepModel> steps, String imageTitle) {
        StepsFragment fragment = new StepsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_DATA, steps);
        args.putString(ARG_IMAGE_TITLE, imageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives the reorder item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mSteps = getArguments().getParcelableArrayList(ARG_DATA);
            // The "" default covers a missing title, but with no arguments at all mImageTitle
            // stays null.
            mImageTitle = getArguments().getString(ARG_IMAGE_TITLE, "");
        }
        // Guarantees the loop in onViewCreated always has a list to walk.
        if (mSteps == null) {
            mSteps = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_steps, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = view.findViewById(R.id.steps_image_title);
        mTitleView.setText(mImageTitle);
        LinearLayout list = view.findViewById(R.id.steps_list);
        for (StepModel step : mSteps) {
            TextView stepView = new TextView(requireContext());
            // The step_item_format string gets the step's new index and its text as its two
            // arguments.
            stepView.setText(getString(R.string.step_item_format, step.getNewIndex(), step.getText()));
            list.addView(stepView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.reorder_steps) {
            // Switching the mode does not redraw anything here. invalidateOptionsMenu makes the
            // activity rebuild its menu, where the new mode can be read.
            mFragmentMode = MODE_REORDER;
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title as the user left it.
     */
    public String getImageTitle() {
        // Before the view exists, this falls back to the title passed in the arguments.
        return mTitleView != null ? mTitleView.getText().toString() : mImageTitle;
    }

    public int getFragmentMode() {
        return mFragmentMode;
    }
}
