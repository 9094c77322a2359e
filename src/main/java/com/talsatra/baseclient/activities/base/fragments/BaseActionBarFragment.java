/*
 * Binds a fragment to the toolbar of its hosting ToolbarActivity. On attach it keeps the activity;
 * when the view is created it fetches the support ActionBar and applies the up flag, icon, title,
 * custom view, title style, overflow tint and navigation icon from overridable getters. Both
 * references are released on teardown. Action mode is started through the activity, and the inner
 * callback records the live mode in mActionMode and hides the ActionBar while it is open. A back
 * press is consumed first by an open search view, then by an open action mode. Search is opt-in
 * through hasSearchFunctionality, which registers this fragment as the activity's query listener.
 */
package com.talsatra.baseclient.activities.base.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talsatra.baseclient.R;
import com.talsatra.baseclient.activities.base.ToolbarActivity;
import com.talsatra.baseclient.analytics.GoogleAnalyticsConstants;
import com.talsatra.baseclient.search.ISearchableComponent;
import com.talsatra.baseclient.views.CustomMaterialSearchView;

public abstract class BaseActionBarFragment extends BaseEventFragment implements IOnBackPressedListener, ISearchableComponent {

    //region Variables
    private ActionMode mActionMode;
    /**
     * Fetched in onViewCreated and cleared in onDestroyView, so it is null outside the view's
     * lifetime; setActionBarTitle and setActionBarSubtitle dereference it without a check.
     */
    private ActionBar mSupportActionBar;
    protected Toolbar mToolBar;
    /**
     * Set by suppressActionMode and read through isActionModeSuppressed; only
     * setActionModeSuppressed changes it back.
     */
    private boolean mIsActionModeSuppressed;
    /**
     * Set only when isToolbarEnabled is true and cleared on detach; the search helpers null-check
     * it, while setupActionBar and startActionMode do not.
     */
    private ToolbarActivity mToolbarActivity;
    //endregion

    //region Lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (isToolbarEnabled()) {
            // The cast throws ClassCastException unless the host is a ToolbarActivity, so
            // toolbar-enabled fragments can only live in one.
            mToolbarActivity = (ToolbarActivity) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs before mToolbarActivity is dropped; finishing the mode lets the callback's
        // onDestroyActionMode reset mActionMode.
        closeActionMode();
        mToolbarActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isToolbarEnabled()) {
            // The ActionBar must be fetched before setupActionBar, which dereferences it for the
            // up flag and title calls.
            mSupportActionBar = mToolbarActivity.getSupportActionBar();
            updateSearchViewVisibility();
            setupActionBar();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isToolbarEnabled()) {
            // Clearing it lets onDestroyActionMode and invalidateActionbar, which both null-check
            // it, skip a view that is gone.
            mSupportActionBar = null;
        }
    }

    public void updateSearchViewVisibility() {
        isToolbarEnabled();
    }

    private void setupActionBar() {
        // Opting in makes onCreateOptionsMenu inflate getActionBarMenuID into the activity's menu.
        setHasOptionsMenu(true);
        mToolBar = mToolbarActivity.getToolBar();
        // Enabling home-as-up shows the up affordance, whose clicks reach onOptionsItemSelected as
        // android.R.id.home.
        if (shouldShowBackButton()) {
            mSupportActionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            mSupportActionBar.setDisplayHomeAsUpEnabled(false);
        }
        // When shouldIgnoreToolbarSetupForFragment returns true, only the up flag and menu are
        // applied and the toolbar keeps its current icon, title and style.
        if (!shouldIgnoreToolbarSetupForFragment()) {
            initToolbar();
        }
    }

    protected void initToolbar() {
        setupIcon(mSupportActionBar);
        setupTitle(mSupportActionBar);
        setupCustomView(mSupportActionBar);
        // Style
        setupTitleTextAppearance(mToolBar, getActionBarTitleTextAppearance());
        // The navigation icon is set last, so it replaces the up indicator, and it is skipped when
        // drawerAvailable returns true.
        setOverflowButtonColor(mToolBar, getActionBarIconColor());
        if (shouldShowBackButton() && !drawerAvailable()) {
            setupActionBarIcon(mToolBar, getActionBarIcon());
        }
    }

    //endregion

    //region Getters

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected int getActionBarIconColor() {
        // -1 as an ARGB int is 0xFFFFFFFF, so by default the overflow icon is tinted opaque white.
        return -1;
    }

    protected int getActionBarIcon() {
        return R.drawable.back_icon_white;
    }

    protected int getActionBarTitleTextAppearance() {
        return R.style.ToolbarTitleTextStyle;
    }

    protected View getActionBarCustomView() {
        return null;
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
            // wrap yields a tintable drawable and mutate detaches its state, so the tint does not
            // spread to other users of the same overflow drawable.
            Drawable wrapDrawable = DrawableCompat.wrap(overflowDrawable);
            DrawableCompat.setTint(wrapDrawable.mutate(), color);
            toolbar.setOverflowIcon(wrapDrawable);
        }
    }

    private void setupTitleTextAppearance(Toolbar toolbar, @StyleRes int style) {
        // A style of 0 means no override, leaving the current title appearance.
        if (style != 0) {
            toolbar.setTitleTextAppearance(getContext(), style);
        }
    }

    private void setupActionBarIcon(Toolbar toolbar, @DrawableRes int iconResID) {
        if (iconResID != 0)
            toolbar.setNavigationIcon(iconResID);
    }

    //endregion

    //region Setters

    private void setupIcon(ActionBar actionBar) {
        // The default id of 0 hides the home icon instead of setting one.
        if (getActionBarIconResID() != 0) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(getActionBarIconResID());
        } else {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setupCustomView(ActionBar actionBar) {
        View view = getActionBarCustomView();
        if (view != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom view spans the bar's width and wraps its height; a null view turns custom
            // display off.
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        } else {
            actionBar.setDisplayShowCustomEnabled(false);
        }
    }

    private void setupTitle(ActionBar actionBar) {
        String title = getActionBarTitle();
        // A null title hides the title area. The subtitle is set either way, so a null subtitle
        // clears any earlier one.
        if (title != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        } else {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        actionBar.setSubtitle(getActionBarSubtitle());
    }

    protected int getActionBarIconResID() {
        return 0;
    }

    protected abstract String getActionBarTitle();

    protected CharSequence getActionBarSubtitle() {
        return null;
    }

    /**
     * Returning 0 adds no menu items.
     */
    protected abstract int getActionBarMenuID();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActionBarMenuID() != 0)
            inflater.inflate(getActionBarMenuID(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void setActionBarTitle(String title) {
        // Unlike setupTitle, a null title is ignored and the current title stays shown.
        if (title != null) {
            mSupportActionBar.setDisplayShowTitleEnabled(true);
            mSupportActionBar.setTitle(title);
        }
    }

    protected void setActionBarSubtitle(String subtitle) {
        mSupportActionBar.setSubtitle(subtitle);
    }

    //endregion

    //region ActionBar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isToolbarEnabled()) {
            int itemId = item.getItemId();
            // Home is consumed only when a listener is registered, otherwise it falls through to
            // super; the search item also falls through after opening search.
            if (itemId == android.R.id.home) {
                sendAnalyticsEvent(GoogleAnalyticsConstants.SharedEvents.actionBarBackButton);
                if (mFragmentEventListener != null) {
                    mFragmentEventListener.onActionBarBackPressed();
                    return true;
                }
            } else if (itemId == R.id.action_search) {
                showSearchView();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void startActionMode(SimpleActionModeCallback actionModeCallback) {
        // mActionMode is not set here but in the callback's onCreateActionMode, which the activity
        // invokes.
        mToolbarActivity.startSupportActionMode(actionModeCallback);
    }

    protected boolean closeActionMode() {
        if (isInActionMode()) {
            // finish leads to onDestroyActionMode, which is what clears mActionMode.
            mActionMode.finish();
            return true;
        }

        return false;
    }

    public boolean suppressActionMode() {
        if (isInActionMode()) {
            // The flag is raised before finish, so it is already set while the destroy callback
            // runs.
            mIsActionModeSuppressed = true;
            mActionMode.finish();
            return true;
        }

        return false;
    }

    public boolean onBackPressed() {
        // Search is closed before action mode, so one press ends only one of them; false leaves
        // the press to the caller.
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
        // Skipped when the fragment is not added; only title and subtitle are reapplied, not icons
        // or custom view.
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
            if (mSupportActionBar!= null) {
                setupTitle(mSupportActionBar);
            }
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
     * As a non-static inner class, each callback writes the enclosing fragment's mActionMode,
     * which is how isInActionMode follows a mode started via startActionMode.
     */
    public abstract class SimpleActionModeCallback implements ActionMode.Callback {
        private int mMenuResId;

        protected SimpleActionModeCallback(int menuResId) {
            mMenuResId = menuResId;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mActionMode = mode;
            // The callback's menu is inflated before the hook, so onActionModeMenuInflate can
            // extend it; the ActionBar then stays hidden until the mode is destroyed.
            mode.getMenuInflater().inflate(mMenuResId, menu);
            onActionModeMenuInflate(mode.getMenuInflater(), menu);
            mSupportActionBar.hide();

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item click ends the mode, and returning false reports it as not handled.
            closeActionMode();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            // The bar is shown again only while the view exists, since mSupportActionBar is null
            // after onDestroyView.
            if (mSupportActionBar != null) {
                mSupportActionBar.show();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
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

    protected CustomMaterialSearchView getSearchView() {
        // Null while detached or with the toolbar disabled, so callers must check.
        return mToolbarActivity != null ? mToolbarActivity.getSearchView() : null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSearch();
    }

    private void setupSearch() {
        // handle a search query
        if (hasSearchFunctionality()) {
            ToolbarActivity activity = (ToolbarActivity) getActivity();
            if (activity != null) {
                // Search actions are reset to null and this fragment receives query submit and
                // change events.
                activity.updateSearchActions(null);
                activity.updateSearchQueryListener(this);
            }
        }
    }

    private void showSearchView() {
        ToolbarActivity activity = getToolbarActivity();
        if (activity != null) {
            activity.showSearch();
        }
    }

    private boolean searchWasClosed() {
        ToolbarActivity activity = getToolbarActivity();
        // True only when an open search was actually dismissed, which lets onBackPressed consume
        // the press.
        if (activity != null && activity.isSearchOpen()) {
            activity.dismissSearch();
            return true;
        }
        return false;
    }

    protected void hideSearchView() {
        ToolbarActivity activity = getToolbarActivity();
        if (activity != null) {
            activity.dismissSearch();
        }
    }

    @Nullable
    public ToolbarActivity getToolbarActivity() {
        return mToolbarActivity;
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
