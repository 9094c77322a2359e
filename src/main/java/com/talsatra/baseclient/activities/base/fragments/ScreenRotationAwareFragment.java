/*
 * Uses one FrameLayout as the fragment's root and refills it with a portrait or landscape layout.
 * This happens once in onCreateView and again on each configuration change. The onRecreateView and
 * onViewRecreated hooks run before and after the swap, and initUi runs on each new layout.
 */
package com.talsatra.baseclient.activities.base.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public abstract class ScreenRotationAwareFragment extends BaseEventFragment {
    private final static String LOG_TAG = ScreenRotationAwareFragment.class.getSimpleName();
    private FrameLayout mRoot;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = new FrameLayout(getActivity());
        populateRoot(inflater, getActivity().getResources().getConfiguration());
        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRecreateView();
        populateRoot(LayoutInflater.from(getActivity()), newConfig);
        onViewRecreated();
    }

    private void populateRoot(LayoutInflater inflater, Configuration newConfig) {
        // The old children are removed first so the new layout does not stack on top of them.
        mRoot.removeAllViewsInLayout();
        // Any orientation other than portrait, including undefined, uses the landscape layout.
        int layout = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? getPortraitLayout() : getLandscapeLayout();
        // Inflating with a parent attaches the layout to mRoot and returns mRoot, so initUi
        // receives the FrameLayout rather than the layout's own top view.
        View root = inflater.inflate(layout, mRoot);
        initUi(root);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRoot = null;
    }

    protected void onRecreateView() {
        //stub
    }

    protected void onViewRecreated() {
        //stub
    }

    protected abstract void initUi(View root);

    protected abstract int getPortraitLayout();

    protected abstract int getLandscapeLayout();
}
