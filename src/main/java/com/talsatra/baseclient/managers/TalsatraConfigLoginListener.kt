/*
 * Login listener that, on success, runs the caller's callback, posts ConfigurationLoadedEvent and
 * schedules the entity and asset sync jobs. Errors and stage changes are only logged.
 */
package com.talsatra.baseclient.managers

import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.user.ConfigurationLoadedEvent
import com.talsatra.common.communication.errors.RequestError
import com.talsatra.common.communication.userServerInterface.UserRequestManager
import com.talsatra.common.job.knowledge.GetAllAssetsJob
import com.talsatra.common.job.knowledge.GetAllEntitiesJob

import timber.log.Timber

class TalsatraConfigLoginListener(val initializedCallback: () -> Unit): UserRequestManager.LoginListener {

    override fun success() {
        Timber.d("success")
        // The callback runs before the loaded event and the entity and asset sync jobs.
        initializedCallback()
        FBEventBus.bus.post(ConfigurationLoadedEvent())
        GetAllEntitiesJob.scheduleJobs()
        GetAllAssetsJob.scheduleJobs()
    }

    /**
     * The callback is not invoked on error, so a caller waiting for initialization gets no signal
     * here.
     */
    override fun error(e: RequestError?) {
        Timber.d("error: $e")
    }

    override fun onStageChange(stage: UserRequestManager.LoginListener.LoginStage?) {
        Timber.d("onStageChange: $stage")
    }
}
