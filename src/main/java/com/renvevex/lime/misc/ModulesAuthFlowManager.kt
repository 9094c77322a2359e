package com.renvevex.lime.misc

import com.talsatra.baseclient.managers.TalsatraModuleManager
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.lime.LimeApp
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.misc.field_bit.TalsatraInitializedEvent
import org.greenrobot.eventbus.EventBus

object ModulesAuthFlowManager {

    fun onUserAuthenticated() {
        // When Talsatra is disabled, no TalsatraInitializedEvent is ever posted for this login.
        if (isTalsatraEnabled()) {
            TalsatraModuleManager.onLogin(object : TalsatraModuleManager.OnTalsatraInitializedListener {
                override fun onTalsatraInitialized() {
                    ModulesAuthFlowManager.onTalsatraInitialized()
                }
            })
        }
    }

    fun onUserSwitched () {
        if (isTalsatraEnabled()) {
            TalsatraModuleManager.onUserSwitched(object: TalsatraModuleManager.OnTalsatraInitializedListener {
                override fun onTalsatraInitialized() {
                    ModulesAuthFlowManager.onTalsatraInitialized()
                }
            })
        }
    }

    fun userLogout(): Deferred {
        val logoutDeferred = HLClient.logout()
        // Talsatra logout and clearing local workbox data run only once the HLClient logout
        // completes, and they run whether or not Talsatra is enabled. The caller gets the same
        // Deferred so it can chain after logout.
        logoutDeferred.addCallback<Any?> {
            TalsatraModuleManager.onLogout()
            LimeApp.appComponent.workboxRepository.clearLocalData()
        }

        return logoutDeferred
    }

    /**
     * Delivered to subscribers of the default EventBus only after Talsatra reports that it has
     * initialized.
     */
    private fun onTalsatraInitialized() {
        EventBus.getDefault().post(TalsatraInitializedEvent())
    }

    private fun isTalsatraEnabled (): Boolean {
        return HLClient.hlGaldrClient.isEnterpriseTalsatraEnabled
    }
}
