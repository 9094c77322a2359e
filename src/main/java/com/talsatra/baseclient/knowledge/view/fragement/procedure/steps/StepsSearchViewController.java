/*
 * Holds the search state for the procedure steps screen: whether search mode is on, the last
 * search text and result index, and the step fragment now shown. Closing search clears that state.
 * It then posts a reset runnable to the main thread, after dropping any posts still pending.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure.steps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.talsatra.baseclient.activities.base.fragments.chat.interfaces.IChatSearchContainer;
import com.talsatra.common.utils.Log;

public class StepsSearchViewController implements IChatSearchContainer {

    private static final String TAG = "StepsSearchViewController";

    private final Activity mActivity;
    /**
     * Bound to the main looper, so posted search runnables run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public StepsSearchViewController(Activity activity) {
        mActivity = activity;
    }

    private boolean mInSearchMode;
    private int mLastSearchedIndex;
    private String mLastSearchText;

    @Nullable
    private ProcedureStepFragment mCurrentStepFragment;

    public void setProcedureStepFragment(ProcedureStepFragment newFragment) {
        Log.d(TAG, "set new step fragment: " + newFragment);
        mCurrentStepFragment = newFragment;
    }

    private void onSearchShown() {
        Log.d(TAG, "onSearchViewShown");
        mInSearchMode = true;
    }

    private void onSearchClosed() {
        Log.d(TAG, "onSearchViewClosed");
        // -1 means there is no previous result index.
        mLastSearchedIndex = -1;
        mLastSearchText = null;
        mInSearchMode = false;
        resetSearchableContainer();
    }

    private void resetSearchableContainer() {
        // Clearing every pending callback first stops an earlier queued search from running after
        // the reset.
        mHandler.removeCallbacksAndMessages(null);

        mHandler.post(new SearchRunnable(null));
    }

    @Override
    public void setLastSearchText(String lastSearchText) {
        mLastSearchText = lastSearchText;
    }

    @Override
    public void setLastSearchIndex(int lastSearchIndex) {
        mLastSearchedIndex = lastSearchIndex;
    }

    /**
     * Holds the text to search for; a null string is posted for a reset.
     */
    private class SearchRunnable implements Runnable {

        private final String mSearchString;

        public SearchRunnable(String newText) {
            mSearchString = newText;
        }

        @Override
        public void run() {
        }
    }

}
