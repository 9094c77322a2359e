/*
 * Tracks which internet-capable networks are up and tells registered listeners, on the main
 * thread, when connectivity comes up or the last network is lost. startup must run first: it
 * creates the main-thread handler, registers networkCallback with ConnectivityManager, seeds
 * activeNetworks from the current active network and posts one initial lost or restored event.
 * From then on the callback adds and removes entries in activeNetworks, and networkAvailable reads
 * that set. Listeners and networks are kept in copy-on-write sets because the callbacks arrive on
 * a system thread while registration can come from any thread.
 */
package com.renvevex.lime.hlsdk.core.android_util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import java.util.concurrent.CopyOnWriteArraySet
import timber.log.Timber

object NetworkAndInternetStateManager {
    /**
     * Null until startup runs, so notify calls made before then are dropped, not queued.
     */
    private var handler: Handler? = null
    private val listeners = CopyOnWriteArraySet<OnConnectivityListener>()

    /**
     * Networks reported available and not yet lost; an empty set means offline.
     */
    private val activeNetworks = CopyOnWriteArraySet<Network>()

    /**
     * Runs on the main looper through handler, and every listener registered at the moment the
     * post runs is called.
     */
    private fun notifyConnectivityLost() {
        Timber.d("NetworkAndInternetStateManager: Notifying listeners of connectivity lost")
        handler?.post {
            listeners.forEach {
                it.onConnectivityLost()
            }
        }
    }

    private fun notifyConnectivityRestored() {
        Timber.d("NetworkAndInternetStateManager: Notifying listeners of connectivity restored")
        handler?.post {
            listeners.forEach {
                it.onConnectivityRestored()
            }
        }
    }

    /**
     * True while at least one tracked network remains, and false until startup has run.
     */
    val networkAvailable: Boolean
        get() = activeNetworks.isNotEmpty()

    /**
     * A listener added after startup gets no replay of the current state, so it should read
     * networkAvailable for that.
     */
    fun registerForConnectivityListener(listener: OnConnectivityListener) {
        Timber.d("NetworkAndInternetStateManager: Registering listener $listener")
        listeners.add(listener)
    }

    fun unRegisterForConnectivityListener(listener: OnConnectivityListener) {
        Timber.d("NetworkAndInternetStateManager: Unregistering listener $listener")
        listeners.remove(listener)
    }

    /**
     * Asks for internet capability plus any of four transports, and the callback only hears about
     * networks that match this.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        .build()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Timber.d("NetworkAndInternetStateManager: Network available: $network")
            activeNetworks.add(network)
            Timber.d("NetworkAndInternetStateManager: Active networks count: ${activeNetworks.size}")
            // Posted for each newly available network, so listeners can receive several restored
            // events in a row with no lost event between them.
            notifyConnectivityRestored()
        }

        // Only logs; capability changes neither add or remove networks nor notify.
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            Timber.d(
                "NetworkAndInternetStateManager: Network capabilities changed for $network: " +
                        "WIFI=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)}, " +
                        "CELLULAR=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)}, " +
                        "ETHERNET=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)}, " +
                        "BLUETOOTH=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)}, " +
                        "NET_CAPABILITIES=$networkCapabilities"
            )
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Timber.d("NetworkAndInternetStateManager: Network lost: $network")
            activeNetworks.remove(network)
            Timber.d("NetworkAndInternetStateManager: Active networks count: ${activeNetworks.size}")
            // Lost fires only when the last network leaves: with Wi-Fi and cellular both up,
            // losing Wi-Fi leaves one entry and stays silent, then losing cellular empties the set
            // and notifies.
            if (activeNetworks.isEmpty()) {
                notifyConnectivityLost()
            }
        }
    }

    fun startup(context: Context) {
        Timber.d("NetworkAndInternetStateManager: Starting up and initializing network listener")
        // Replaced on each call; from here on, posts go to the main looper.
        handler = Handler(context.mainLooper)

        // Register network callback
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager != null) {
            // requestNetwork keeps the callback registered, so onAvailable and onLost keep
            // updating activeNetworks after startup returns.
            connectivityManager.requestNetwork(networkRequest, networkCallback)
            Timber.d("NetworkAndInternetStateManager: Network request registered")

            // Check current network state
            val activeNetwork = connectivityManager.activeNetwork
            // Seeds the set from the system's current active network so that the initial event
            // below reflects the present state.
            if (activeNetwork != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities != null) {
                    Timber.d(
                        "NetworkAndInternetStateManager: Checking transport types: " +
                                "WIFI=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)}, " +
                                "CELLULAR=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)}, " +
                                "ETHERNET=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)}, " +
                                "BLUETOOTH=${networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)}"
                    )
                    // Added only when it matches the request's capability and transports; the set
                    // keeps it single if onAvailable also adds it.
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                    ) {
                        activeNetworks.add(activeNetwork)
                    }
                } else {
                    Timber.d("NetworkAndInternetStateManager: No network capabilities for active network")
                }
            } else {
                Timber.d("NetworkAndInternetStateManager: No active network")
            }
            Timber.d("NetworkAndInternetStateManager: Initial network availability: $networkAvailable")

            // Posts exactly one initial event, which every listener registered by the time it runs
            // on the main thread receives.
            if (networkAvailable) {
                notifyConnectivityRestored()
            } else {
                notifyConnectivityLost()
            }
        } else {
            // Without a ConnectivityManager nothing is tracked, so networkAvailable stays false
            // and no event is posted.
            Timber.e("NetworkAndInternetStateManager: ConnectivityManager is null")
        }
    }

    /**
     * Both methods are called on the main thread through handler.
     */
    interface OnConnectivityListener {
        fun onConnectivityLost()
        fun onConnectivityRestored()
    }
}
