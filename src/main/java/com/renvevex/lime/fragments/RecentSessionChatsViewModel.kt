/*
 * Combines network availability and the shared recent-chat list into one state stream for the
 * screen. Either input changing recomputes the state, which is the plain list unless the device is
 * offline and no chats are cached. Connectivity callbacks feed the network input, a refresh is
 * requested at construction, and the listener is removed in onCleared.
 */
package com.renvevex.lime.fragments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager

class RecentSessionChatsViewModel : ViewModel(), NetworkAndInternetStateManager.OnConnectivityListener {

    private val _networkAvailable = MutableLiveData(NetworkAndInternetStateManager.networkAvailable)
    private val recentChatList: LiveData<List<GaldrSession>> = HLClient.galdrChatManager.recentSessionChatsLiveData
    /**
     * Re-evaluated whenever either source emits, so it always reflects the latest pair of network
     * flag and chat list.
     */
    var recentSessionStateLiveData = MediatorLiveData<RecentSessionChatsState>()

    init {
        recentSessionStateLiveData.addSource(_networkAvailable) {
            updateState()
        }
        recentSessionStateLiveData.addSource(recentChatList) {
            updateState()
        }

        loadRecentChats()
        NetworkAndInternetStateManager.registerForConnectivityListener(this)
    }

    override fun onConnectivityRestored() {
        // postValue may be called from any thread; the mediator observes the change only after the
        // main-thread dispatch.
        _networkAvailable.postValue(true)
    }

    private fun updateState() {
        val networkStatus = _networkAvailable.value ?: false
        val chats = recentChatList.value ?: emptyList()
        // A null flag counts as offline. Offline with 0 chats gives NetworkUnavailable, while
        // offline with 3 cached chats still shows those 3.
        if (!networkStatus && chats.isEmpty())
            recentSessionStateLiveData.postValue(NetworkUnavailable)
        else
            recentSessionStateLiveData.postValue(RecentSessionChats(chats))
    }

    override fun onConnectivityLost() {
        _networkAvailable.postValue(false)
    }

    override fun onCleared() {
        super.onCleared()
        NetworkAndInternetStateManager.unRegisterForConnectivityListener(this)
    }

    fun loadRecentChats() {
        HLClient.galdrChatManager.refreshRecentChats()
    }
}
