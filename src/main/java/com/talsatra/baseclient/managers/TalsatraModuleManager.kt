/*
 * Singleton that drives the knowledge module through login, user switch and logout. Login and user
 * switch both register a TalsatraConfigLoginListener that wraps the caller's listener. They then
 * schedule translation sync and load translations for the current user. A user switch first posts
 * UserSwitchEvent. Readiness is the state manager's logged-in flag, and the stored organization
 * configuration is handed out only while that flag is set.
 */
package com.talsatra.baseclient.managers

import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.user.HLUserAuthenticatedEvent
import com.talsatra.common.bus.events.user.UserSwitchEvent
import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse
import com.talsatra.common.job.general.TranslationSyncJob
import com.talsatra.common.managers.FBStateManager
import com.talsatra.common.managers.PersistenceManager
import com.talsatra.translationrepository.TranslationManager

import timber.log.Timber

object TalsatraModuleManager {

    /**
     * Told once the knowledge module has loaded the signed-in user's configuration.
     */
    fun interface OnTalsatraInitializedListener {
        fun onTalsatraInitialized()
    }

    fun onLogin(initializedCallback: OnTalsatraInitializedListener) {
        Timber.d("onLogin")
        // The method reference adapts the fun interface to the listener's () -> Unit, so the
        // caller hears back only when login succeeds.
        getTalsatraConfig(initializedCallback::onTalsatraInitialized)
        syncCustomFieldTranslations()
    }

    private fun getTalsatraConfig(function: () -> Unit) {
        RequestManager.getInstance().userRequestManager.onSuccessfulLogin(TalsatraConfigLoginListener(function))
    }

    private fun syncCustomFieldTranslations() {
        // The sync is scheduled as a job, while loadTranslations is called directly; both use the
        // current userId.
        TranslationSyncJob.scheduleJob(BaseTalsaTraApplication.getInstance().hlApiProvider.translationFieldUrl,
            BaseTalsaTraApplication.getInstance().hlApiProvider.userId)
        TranslationManager.loadTranslations(BaseTalsaTraApplication.getInstance().hlApiProvider.userId,
            BaseTalsaTraApplication.getContext())
    }

    fun onLogout() {
        // clearAll is called on the instance fetched before resetInstance runs.
        RequestManager.getInstance().userRequestManager.clearAll()
        RequestManager.resetInstance()
    }

    fun onUserSwitched(initializedCallback: OnTalsatraInitializedListener) {
        Timber.d("onUserSwitched -> post event")
        // The event is posted before the new configuration request starts, so subscribers see the
        // switch before the listener's ConfigurationLoadedEvent.
        FBEventBus.bus.post(UserSwitchEvent())
        getTalsatraConfig(initializedCallback::onTalsatraInitialized)
        syncCustomFieldTranslations()
    }

    fun isTalsatraReady(): Boolean = FBStateManager.getInstance().isLoggedIn

    fun onHLUserAuthenticated() {
        FBEventBus.bus.post(HLUserAuthenticatedEvent())
    }

    fun getOrganizationConfiguration(): OrganizationConfigurationResponse? {
        if (isTalsatraReady()) {
            return PersistenceManager.getInstance().organizationConfiguration
        }
        // Returns null when not logged in, even if a configuration is stored.
        return null
    }
}
