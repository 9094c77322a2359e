/*
 * Holds the procedure shown by the steps screen and the index of the step the user is on. The
 * first read of procedureEntityDB starts a database load, and until that load answers, observers
 * see an empty UiState. On creation the view model clears any leftover sticky update event before
 * it registers on the bus. A later update event for this procedure reloads it, moves stepIndex
 * onto the new step list and publishes the result with isUpdate set. onCleared unregisters from
 * the bus.
 */
package com.talsatra.baseclient.knowledge.view.fragement.procedure.steps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.talsatra.baseclient.R
import com.talsatra.baseclient.knowledge.model.job.GetProcedureJob
import com.talsatra.common.bus.FBEventBus
import com.talsatra.common.bus.events.knowledge.KnowledgeProcedureUpdatedEvent
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.Log
import com.talsatra.common.utils.ResourcesManager
import com.talsatra.common.utils.Toaster

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProcedureStepsContainerViewModel(private val procedureId: Int, var stepIndex: Int): ViewModel() {

    private val _procedureEntityDB: MutableLiveData<UiState> = MutableLiveData(UiState())
    /**
     * The lazy block runs once, so loadData is called only on the first access, however many
     * observers read the property.
     */
    val procedureEntityDB: LiveData<UiState> by lazy {
        loadData()
        _procedureEntityDB
    }

    init {
        // The subscriber is sticky, so an update event left on the bus would be delivered as soon
        // as registration happens; removing it first stops an old update from reloading the
        // screen.
        FBEventBus.bus.removeStickyEvent(KnowledgeProcedureUpdatedEvent::class.java)
        FBEventBus.bus.register(this)
    }

    private fun loadData() =
        DataBaseManager.getInstance().knowledgeEntitiesDbManager.getFullProcedureEntityById(procedureId) {
            // A null result is published as it is, giving a UiState with no procedure, whereas the
            // update path skips null.
            _procedureEntityDB.value = UiState(procedureEntityDB = it)
        }

    override fun onCleared() {
        FBEventBus.bus.unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onKnowledgeProcedureUpdatedEvent(event: KnowledgeProcedureUpdatedEvent) {
        Log.d(ProcedureStepsContainerFragment.TAG, "onKnowledgeProcedureUpdatedEvent(): ${event.procedureId}")
        // Events for other procedures are only logged.
        if (procedureId == event.procedureId) {
            DataBaseManager.getInstance().knowledgeEntitiesDbManager.getFullProcedureEntityById(procedureId) {
                if (it != null) {
                    // This has to run before the new value is set, because updateCurrentStepIndex
                    // reads the old procedure from _procedureEntityDB.
                    updateCurrentStepIndex(it)
                    _procedureEntityDB.value = UiState(procedureEntityDB = it, isUpdate = true)
                }
            }
        }
    }

    private fun updateCurrentStepIndex(updatedProcedure: KnowledgeProcedureEntityDB) {
        // If nothing has loaded yet, stepIndex is left unchanged.
        _procedureEntityDB.value?.procedureEntityDB?.let {
            val stepEntityDB = it.procedureSteps[stepIndex]
            // Matching uses the step entity's equals. For example, if index 2 is shown and that
            // step is now at 4, stepIndex becomes 4; if it is gone, the toast names step 3 and the
            // index resets to 0.
            var index = updatedProcedure.procedureSteps.indexOf(stepEntityDB)
            when {
                index >= 0 -> Toaster.show(R.string.procedure_updated)
                else -> {
                    Toaster.show(ResourcesManager.getString(R.string.procedure_updated_with_step_removal,
                        stepIndex + 1, stepEntityDB.name))
                    index = 0
                }
            }
            stepIndex = index
        }
    }

    fun syncData() {
        GetProcedureJob.scheduleJob(procedureId)
    }

    fun onPageSelected(index: Int) {
        // Tracking the pager here lets an update remap from the page actually shown, not from the
        // index given at creation.
        stepIndex = index
    }

    class Factory(private val procedureId: Int, private val stepIndex: Int) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * Always builds this view model from the fixed procedureId and stepIndex, whatever
         * modelClass is asked for.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ProcedureStepsContainerViewModel(procedureId, stepIndex) as T
        }
    }
}
