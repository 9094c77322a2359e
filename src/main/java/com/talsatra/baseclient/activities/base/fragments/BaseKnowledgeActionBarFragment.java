/*
 * Runs a fragment nested under a MainKnowledgeFragment and drives that fragment's Toolbar
 * directly. On attach it locates the main fragment. When the view is created it sets the
 * navigation icon and click handling, then applies icon, title, title style and overflow tint from
 * overridable getters. The options menu is enabled only between onResume and onPause. Action mode,
 * search show and dismiss, and query listening all go through mMainFragment. A back press closes
 * an open search first, then an open action mode.
 */
package com.talsatra.baseclient.activities.base.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen.MainKnowledgeFragment;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.search.ISearchableComponent;

import timber.log.Timber;

public abstract class BaseKnowledgeActionBarFragment extends BaseEventFragment implements IOnBackPressedListener, ISearchableComponent {

    //region Variables
    private ActionMode mActionMode;
    /**
     * The same Toolbar object the main fragment returns, so title and icon changes appear on its
     * toolbar; null until onViewCreated.
     */
    protected Toolbar mToolBar;
    private boolean mIsActionModeSuppressed;
    /**
     * Non-null once onAttach returns, since attach throws otherwise; the toolbar, action mode and
     * search helpers dereference it without checks.
     */
    protected MainKnowledgeFragment mMainFragment;
    //endregion

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        // MainKnowledgeFragment is accepted as either the direct parent or the grandparent. Any
        // other placement throws IllegalStateException at attach time. It is found before
        // super.onAttach, whose event-listener set-up reads its navigation manager.
        Fragment fragment = getParentFragment();
        if (fragment instanceof MainKnowledgeFragment) {
            mMainFragment = (MainKnowledgeFragment) fragment;
        } else {
            fragment = fragment.getParentFragment();
            if (fragment instanceof MainKnowledgeFragment) {
                mMainFragment = (MainKnowledgeFragment) fragment;
            } else {
                throw new IllegalStateException("Can't find main fragment");
            }
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        closeActionMode();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
    }

    private void setupActionBar() {
        setupNavigationBackIcon();
        if (!shouldIgnoreToolbarSetupForFragment()) {
            initToolbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabled on resume and disabled on pause, so a fragment adds its menu items only while
        // resumed.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setHasOptionsMenu(false);
    }

    public Fragment getMainKnowledgeFragment() {
        return mMainFragment;
    }

    //endregion

    //region Toolbar

    protected void setupNavigationBackIcon() {
        // Set navigation back icon
        mToolBar = mMainFragment.getToolBar();
        // The toolbar is re-read and the click listener rebound on each call, so
        // invalidateActionbar can switch between back and drawer behaviour when
        // shouldShowBackButton changes.
        if (shouldShowBackButton()) {
            mToolBar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted);
            // The back arrow goes through onNavigationBackClick to onBackPressed, not
            // onOptionsItemSelected, so this click sends no analytics event.
            mToolBar.setNavigationOnClickListener(v -> onNavigationBackClick());
        } else {
            mToolBar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
            mToolBar.setNavigationOnClickListener(v -> {
                // Without a back button, the navigation slot opens the drawer through the main
                // fragment.
                mMainFragment.openActivityDrawer();
            });
        }
    }

    protected void onNavigationBackClick() {
        Timber.d("onNavigationBackClick");
        onBackPressed();
    }

    protected void initToolbar() {
        // setupIcon writes the same navigation slot. With defaults, the inverted arrow set earlier
        // is cleared because getActionBarIconResID is 0, then setupActionBarIcon sets
        // back_icon_white; if shouldShowBackButton is false, the menu icon is cleared and not
        // restored.
        setupIcon(mToolBar);
        setupTitle(mToolBar);
        // Style
        setupTitleTextAppearance(mToolBar, getActionBarTitleTextAppearance());
        setOverflowButtonColor(mToolBar, getActionBarIconColor());
        if (shouldShowBackButton() && !drawerAvailable()) {
            setupActionBarIcon(mToolBar, getActionBarIcon());
        }
    }

    //endregion

    //region Getters
    protected int getActionBarIconColor() {
        // -1 is opaque white as an ARGB int.
        return -1;
    }

    protected int getActionBarIcon() {
        return R.drawable.back_icon_white;
    }

    protected int getActionBarTitleTextAppearance() {
        return R.style.ToolbarTitleTextStyle;
    }

    protected boolean drawerAvailable() {
        return false;
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    //endregion

    //region ToolBar Config

    protected void setOverflowButtonColor(Toolbar toolbar, int color) {
        final Drawable overflowDrawable = toolbar.getOverflowIcon();
        if (overflowDrawable != null) {
            // mutate keeps the tint off other drawables sharing the overflow icon's state.
            Drawable wrapDrawable = DrawableCompat.wrap(overflowDrawable);
            DrawableCompat.setTint(wrapDrawable.mutate(), color);
            toolbar.setOverflowIcon(wrapDrawable);
        }
    }

    private void setupTitleTextAppearance(Toolbar toolbar, @StyleRes int style) {
        // 0 keeps the toolbar's current title style.
        if (style != 0) {
            toolbar.setTitleTextAppearance(getContext(), style);
        }
    }

    private void setupActionBarIcon(Toolbar toolbar, @DrawableRes int iconResID) {
        if (iconResID != 0) {
            toolbar.setNavigationIcon(iconResID);
        }
    }

    //endregion

    //region Setters

    private void setupIcon(Toolbar toolbar) {
        // A 0 id removes any navigation icon set earlier; the click listener is not touched.
        if (getActionBarIconResID() != 0) {
            toolbar.setNavigationIcon(getActionBarIconResID());
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    private void setupTitle(Toolbar toolbar) {
        String title = getActionBarTitle();
        if (title != null) {
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle(null);
        }
        // The subtitle is always written, so null clears an earlier one.
        toolbar.setSubtitle(getActionBarSubtitle());
    }

    protected int getActionBarIconResID() {
        return 0;
    }

    protected abstract String getActionBarTitle();

    protected CharSequence getActionBarSubtitle() {
        return null;
    }

    protected abstract int getActionBarMenuID();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActionBarMenuID() != 0)
            inflater.inflate(getActionBarMenuID(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void setActionBarTitle(String title) {
        // A null title leaves the current one in place.
        if (title != null) {
            mToolBar.setTitle(title);
        }
    }

    protected void setActionBarSubtitle(String subtitle) {
        mToolBar.setSubtitle(subtitle);
    }

    //endregion

    //region ActionBar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed only when a listener is registered; the search item opens search and
        // still falls through to super.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            sendAnalyticsEvent(GoogleAnalyticsConstants.SharedEvents.actionBarBackButton);
            if (mFragmentEventListener != null) {
                mFragmentEventListener.onActionBarBackPressed();
                return true;
            }
        } else if (itemId == R.id.action_search) {
            showSearchView();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void startActionMode(SimpleActionModeCallback actionModeCallback) {
        // The main fragment starts the mode; mActionMode is recorded when the callback's
        // onCreateActionMode runs.
        mMainFragment.startActionMode(actionModeCallback);
    }

    protected boolean closeActionMode() {
        if (isInActionMode()) {
            // finish triggers onDestroyActionMode, which clears mActionMode.
            mActionMode.finish();
            return true;
        }

        return false;
    }

    public boolean suppressActionMode() {
        if (isInActionMode()) {
            // Set before finish and kept until setActionModeSuppressed changes it.
            mIsActionModeSuppressed = true;
            mActionMode.finish();
            return true;
        }

        return false;
    }

    public boolean onBackPressed() {
        // Search is dismissed before action mode ends, so one press closes only one; false means
        // the press was not consumed.
        if (hasSearchFunctionality()) {
            if (searchWasClosed()) {
                return true;
            }
        }

        if (isInActionMode()) {
            closeActionMode();
            return true;
        }

        return false;
    }

    public void invalidateActionbar() {
        // Reapplies title and navigation icon without initToolbar, so with defaults the navigation
        // icon becomes the inverted arrow rather than back_icon_white.
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
            setupTitle(mToolBar);
            setupNavigationBackIcon();
        }
    }

    public boolean isInActionMode() {
        return mActionMode != null;
    }

    //endregion

    //region ActionMode
    protected void onActionModeMenuInflate(MenuInflater inflater, Menu menu) {

    }

    /**
     * Uses the framework android.view.ActionMode and, being a non-static inner class, writes the
     * enclosing fragment's mActionMode; the toolbar stays visible while the mode is open.
     */
    public abstract class SimpleActionModeCallback implements ActionMode.Callback {
        private int mMenuResId;

        protected SimpleActionModeCallback(int menuResId) {
            mMenuResId = menuResId;
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            mActionMode = mode;
            // The callback's menu is inflated first so onActionModeMenuInflate can extend it.
            mode.getMenuInflater().inflate(mMenuResId, menu);
            onActionModeMenuInflate(mode.getMenuInflater(), menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            // Any item click ends the mode and reports the click as unhandled.
            closeActionMode();
            return false;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            // Clearing here is what makes isInActionMode false after closeActionMode or
            // suppressActionMode.
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return false;
        }
    }

    //endregion

    //region Search

    protected boolean hasSearchFunctionality() {
        return false;
    }

    @Override
    public String getCapturedQuery() {
        return null;
    }

    @Override
    public void onDismissCapturedQuery() {

    }

    @Override
    public void onCaptureQuery() {

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration waits for onActivityCreated, when mMainFragment is already known.
        setupSearch();
    }

    private void setupSearch() {
        // handle a search query
        if (hasSearchFunctionality()) {
            // The main fragment resolved in onAttach is used, whether it is the parent or the grandparent.
            MainKnowledgeFragment mainKnowledgeFragment = mMainFragment;
            if (mainKnowledgeFragment != null) {
                // Only the query listener is registered here.
                mainKnowledgeFragment.updateSearchQueryListener(this);
            }
        }
    }

    private void showSearchView() {
        mMainFragment.showSearch();
    }

    private boolean searchWasClosed() {
        // True only when an open search was dismissed.
        if (mMainFragment.isSearchOpen()) {
            mMainFragment.dismissSearch();
            return true;
        }
        return false;
    }

    protected void hideSearchView() {
        // Dismisses without checking whether search is open.
        mMainFragment.dismissSearch();
    }

    public void setActionModeSuppressed(boolean actionModeSuppressed) {
        mIsActionModeSuppressed = actionModeSuppressed;
    }

    protected boolean isActionModeSuppressed() {
        return mIsActionModeSuppressed;
    }

    protected boolean shouldIgnoreToolbarSetupForFragment() {
        return false;
    }

    //endregion

    protected boolean shouldIgnoreDrawerSyncState() {
        return false;
    }
}
