package com.talsatra.baseclient.activities.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Replaces the fragment shown in one container and keeps the replaced screens on the back stack,
 * each under a tag so a group of entries can be popped together.
 */
public abstract class BaseFragmentNavigationManager {

    protected final FragmentManager mFragmentManager;
    protected final int mContainerId;

    public BaseFragmentNavigationManager(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    /**
     * The toolbar's back (home) button: goes back one screen.
     */
    public void onActionBarBackPressed() {
        mFragmentManager.popBackStackImmediate();
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return mFragmentManager.findFragmentById(mContainerId);
    }

    public void clearBackStack() {
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Shows destination in this manager's container in place of caller. With animate the
     * screens slide.
     */
    public void replaceFragmentAndAddToBackStack(@NonNull Fragment caller, boolean animate, @NonNull Fragment destination, @Nullable String tag) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(mContainerId, destination, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * As above; the destination's results come back to caller under requestCode.
     */
    public void replaceFragmentAndAddToBackStack(@NonNull Fragment caller, boolean animate, @NonNull Fragment destination, @Nullable String tag, int requestCode) {
        destination.setTargetFragment(caller, requestCode);
        replaceFragmentAndAddToBackStack(caller, animate, destination, tag);
    }

    /**
     * Shows destination in the container of caller, within the fragment manager that holds caller.
     */
    public void replaceFragmentAndAddToBackStack(@Nullable FragmentManager fragmentManager, @NonNull Fragment caller, @NonNull Fragment destination) {
        if (fragmentManager == null) {
            return;
        }
        String tag = destination.getClass().getSimpleName();
        fragmentManager.beginTransaction()
                .replace(caller.getId(), destination, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void replaceFragmentAndAddToBackStack(@Nullable FragmentManager fragmentManager, @NonNull Fragment caller, @NonNull Fragment destination, int requestCode) {
        destination.setTargetFragment(caller, requestCode);
        replaceFragmentAndAddToBackStack(fragmentManager, caller, destination);
    }

    /**
     * Goes back one screen in the fragment manager that holds fragment.
     */
    public void popBackStackImmediately(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Goes back one screen in the fragment manager that holds fragment, once the manager is idle.
     */
    public void popBackStack(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Pops every entry pushed under tag (the whole group), so the screen shown before that group
     * comes back. Pops are never animated, so animate has no effect here.
     */
    public void popBackStackInclusiveImmediately(@NonNull Fragment fragment, boolean animate, @Nullable String tag) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
