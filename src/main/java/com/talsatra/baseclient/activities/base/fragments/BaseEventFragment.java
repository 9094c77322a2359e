package com.talsatra.baseclient.activities.base.fragments;

import android.app.Activity;
import android.content.Context;

import com.talsatra.baseclient.activities.base.BaseFragmentNavigationManager;
import com.talsatra.baseclient.activities.base.IFragmentActivity;

/**
 * A fragment that reports its navigation events (back, open details, ...) to the fragment
 * navigation manager of its host.
 */
public abstract class BaseEventFragment extends BaseAnalyticsFragment {

    protected BaseFragmentNavigationManager mFragmentEventListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initFragmentEventListener(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentEventListener = null;
    }

    /**
     * By default the host activity's navigation manager; fragments nested in another fragment
     * take their parent's instead.
     */
    protected void initFragmentEventListener(Activity activity) {
        if (activity instanceof IFragmentActivity) {
            mFragmentEventListener = ((IFragmentActivity) activity).getFragmentNavigationManager();
        }
    }
}
