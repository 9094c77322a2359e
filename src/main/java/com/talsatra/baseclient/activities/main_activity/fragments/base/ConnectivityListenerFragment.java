/*
 * Registers a default network callback in onStart and removes it in onStop, so changes are only
 * seen while the fragment is started. The system calls the callback off the main thread, so each
 * change is posted to a main-thread Handler. setConnected drops repeats, so onConnectivityChanged
 * only runs when the state really flips.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.talsatra.baseclient.activities.base.fragments.BaseActionBarFragment;

/**
 * A toolbar fragment that follows the device's connectivity while it is started and is told (on
 * the main thread) when the network comes or goes.
 */
public abstract class ConnectivityListenerFragment extends BaseActionBarFragment {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Starts as true; onStart replaces it with the real state before any callback arrives.
     */
    private boolean mConnected = true;

    @Override
    public void onStart() {
        super.onStart();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service no callback is registered, and mConnected keeps its last value.
        if (connectivityManager == null) {
            return;
        }
        // The first reading is stored directly, without calling onConnectivityChanged.
        mConnected = connectivityManager.getActiveNetwork() != null;
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                mMainHandler.post(() -> setConnected(true));
            }

            @Override
            public void onLost(@NonNull Network network) {
                // On loss the active network is checked again, because another network may still
                // be up. For example, losing Wi-Fi while mobile data is active keeps the state
                // true, so no change is reported.
                mMainHandler.post(() -> setConnected(connectivityManager.getActiveNetwork() != null));
            }
        };
        connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mNetworkCallback != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            // Clearing the field means a second onStop without an onStart does not unregister
            // twice.
            mNetworkCallback = null;
        }
    }

    private void setConnected(boolean connected) {
        // An unchanged value returns early, so subclasses only hear about real transitions.
        if (connected != mConnected) {
            mConnected = connected;
            onConnectivityChanged(connected);
        }
    }

    protected boolean isConnected() {
        return mConnected;
    }

    /**
     * Called when the network comes or goes while the fragment is started.
     */
    protected void onConnectivityChanged(boolean connected) {
    }
}
