package com.talsatra.baseclient.activities.base.fragments;

/**
 * A fragment that wants the first chance at the back press. Returning true consumes it.
 */
public interface IOnBackPressedListener {
    boolean onBackPressed();
}
