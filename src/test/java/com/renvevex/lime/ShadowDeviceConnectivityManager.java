package com.renvevex.lime;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The test host's connectivity service: a network request is answered with the connected network,
 * as a device answers it (Robolectric's only records the callback). robolectric.properties names
 * it for every test.
 */
@Implements(ConnectivityManager.class)
public class ShadowDeviceConnectivityManager extends ShadowConnectivityManager {

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        super.requestNetwork(request, callback);
        Network network = getActiveNetwork();
        NetworkInfo info = getActiveNetworkInfo();
        if (network != null && info != null && info.isConnected()) {
            callback.onAvailable(network);
        }
    }
}
