/*
 * Shows a list of image steps in a StepsFragment that can be in steps, delete or reorder mode, and
 * returns the list as the activity result when the user goes back. onCreate reads the steps and
 * image title from the ARG_DATA and ARG_IMAGE_TITLE extras, adds the fragment only on a fresh
 * start, and sets up the toolbar. The options menu and action bar title follow the fragment's
 * current mode. StepModel holds each step's text with its initial, old and new indices and is
 * Parcelable, so the list can travel in Intents and Bundles.
 */
package com.talsatra.baseclient.activities.main_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.BasePushActivity;
import com.talsatra.baseclient.activities.main_activity.fragments.StepsFragment;
import com.talsatra.baseclient.utils.ClientAndroidUtils;

import java.util.ArrayList;

public class ImageStepsActivity extends BasePushActivity {

    public static final int RESULT_CODE = 10166;

    private static final String TAG = "ImageStepsActivity";

    private String mImageDescription;
    /**
     * Replaced by the Intent's ARG_DATA list when extras exist, and becomes null if extras lack
     * that key. This field is what onBackPressed returns.
     */
    private ArrayList<StepModel> mSteps = new ArrayList<>();
    /**
     * Set through setManuallyCleared; when true, onBackPressed adds ARG_MANUALLY_CLEARED to the
     * result.
     */
    private boolean mManuallyCleared = false;

    public void setManuallyCleared(boolean manuallyCleared) {
        mManuallyCleared = manuallyCleared;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_steps);
        extractDataFromIntent();
        // On recreation the FragmentManager restores the existing StepsFragment, so only the
        // toolbar is rebuilt; adding it again would put a second fragment in the frame.
        if (savedInstanceState == null) {
            initUI();
        } else {
            initToolbar();
        }
        ClientAndroidUtils.setStatusBarColorResId(this, R.color.black);
    }

    @Override
    public void onBackPressed() {
        // A result is set only while the fragment exists; otherwise the activity keeps its earlier
        // result, which is RESULT_CANCELED by default.
        StepsFragment stepsFragment = getStepsFragment();
        if (stepsFragment != null) {
            Intent returnData = new Intent();
            Bundle data = new Bundle();
            data.putParcelableArrayList("ARG_DATA", mSteps);
            data.putString("ARG_IMAGE_TITLE", stepsFragment.getImageTitle());

            // The flag is added only when true, so a missing key means not cleared.
            if (mManuallyCleared) {
                data.putBoolean("ARG_MANUALLY_CLEARED", true);
            }

            returnData.putExtras(data);

            // setResult must run before super.onBackPressed(), which finishes the activity and
            // delivers the result.
            setResult(RESULT_OK, returnData);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.steps_menu, menu);
        // The menu group is shown only in the default steps mode (1)
        MenuItem reorderStepsItem = menu.findItem(R.id.reorder_steps);
        menu.setGroupVisible(reorderStepsItem.getGroupId(), getFragmentMode() == StepsFragment.MODE_STEPS);
        // The title is refreshed on every menu build, so rebuilding the menu keeps the title in
        // step with the fragment's mode.
        setActionBarTitle();
        return super.onCreateOptionsMenu(menu);
    }

    private void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // A mode other than the three listed keeps the current title.
        switch (getFragmentMode()) {
            case StepsFragment.MODE_STEPS:
                actionBar.setTitle(R.string.steps_title);
                break;
            case StepsFragment.MODE_DELETE:
                actionBar.setTitle(R.string.delete_steps_title);
                break;
            case StepsFragment.MODE_REORDER:
                actionBar.setTitle(R.string.reorder_steps_title);
                break;
        }
    }

    @Nullable
    private StepsFragment getStepsFragment() {
        // The cast assumes fragment_frame only ever holds a StepsFragment; null is returned before
        // the fragment has been added.
        return (StepsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private int getFragmentMode() {
        StepsFragment stepsFragment = getStepsFragment();
        if (stepsFragment != null) {
            return stepsFragment.getFragmentMode();
        }
        // MODE_STEPS is the fallback whenever no fragment is present.
        return StepsFragment.MODE_STEPS;
    }

    private void extractDataFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing title defaults to the empty string.
            mImageDescription = extras.getString("ARG_IMAGE_TITLE", "");
            mSteps = extras.getParcelableArrayList("ARG_DATA");
        }
    }

    private void initUI() {
        initToolbar();
        // commit() is asynchronous, so getStepsFragment() can still return null right after this
        // call.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_frame, createContentFragment(), "")
                .commit();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.steps_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.steps_title);
        }
    }

    private Fragment createContentFragment() {
        return StepsFragment.newInstance(mSteps, mImageDescription);
    }

    /**
     * Builds ten steps labelled A to J in which all three indices equal the position, 1 to 10.
     */
    public ArrayList<StepModel> generateMockList() {
        ArrayList<StepModel> result = new ArrayList<>();
        result.add(new StepModel(1, 1, 1, "A"));
        result.add(new StepModel(2, 2, 2, "B"));
        result.add(new StepModel(3, 3, 3, "C"));
        result.add(new StepModel(4, 4, 4, "D"));
        result.add(new StepModel(5, 5, 5, "E"));
        result.add(new StepModel(6, 6, 6, "F"));
        result.add(new StepModel(7, 7, 7, "G"));
        result.add(new StepModel(8, 8, 8, "H"));
        result.add(new StepModel(9, 9, 9, "I"));
        result.add(new StepModel(10, 10, 10, "J"));
        return result;
    }

    private String generateImageTitle() {
        return "This is temporary image title";
    }


    public static class StepModel implements Parcelable {

        int initialIndex;
        int oldIndex;
        int newIndex;
        String text;

        /**
         * A new step starts with all three indices equal. For example, StepModel(3, "x") gives
         * initial, old and new index 3.
         */
        public StepModel(int initialIndex, String text) {
            this.initialIndex = initialIndex;
            this.oldIndex = initialIndex;
            this.newIndex = initialIndex;
            this.text = text;
        }

        public StepModel(int initialIndex, int oldIndex, int newIndex, String text) {
            this.initialIndex = initialIndex;
            this.oldIndex = oldIndex;
            this.newIndex = newIndex;
            this.text = text;
        }

        /**
         * Fields are read in the same order writeToParcel writes them: initialIndex, oldIndex,
         * newIndex, text. Changing one order without the other garbles every unparcelled step.
         */
        protected StepModel(Parcel in) {
            initialIndex = in.readInt();
            oldIndex = in.readInt();
            newIndex = in.readInt();
            text = in.readString();
        }

        public int getOldIndex() {
            return oldIndex;
        }

        public int getNewIndex() {
            return newIndex;
        }

        public String getText() {
            return text;
        }

        public void setOldIndex(int oldIndex) {
            this.oldIndex = oldIndex;
        }

        public void setNewIndex(int newIndex) {
            this.newIndex = newIndex;
        }

        /**
         * initialIndex has no setter, so it stays fixed from construction.
         */
        public int getInitialIndex() {
            return initialIndex;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(initialIndex);
            dest.writeInt(oldIndex);
            dest.writeInt(newIndex);
            dest.writeString(text);
        }

        /**
         * Parcelable requires CREATOR; Android uses it to rebuild StepModel instances, for example
         * in getParcelableArrayList.
         */
        public static final Creator<StepModel> CREATOR = new Creator<StepModel>() {
            @Override
            public StepModel createFromParcel(Parcel in) {
                return new StepModel(in);
            }

            @Override
            public StepModel[] newArray(int size) {
                return new StepModel[size];
            }
        };
    }
}
