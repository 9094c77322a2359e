/*
 * Backs a workbox detail screen: it shows the workbox title and its custom fields as one list,
 * lets the user edit and save them, or checks mandatory fields before closing the workbox. The
 * list is rebuilt by chained flatMapLatest calls whenever the mode, the pending edits, the
 * mandatory-check flag or the stored workbox emits. Edits wait in _editedTitle and _editedValues
 * until saved and are compared against the stored workbox to decide whether anything changed. Save
 * and close run in viewModelScope and report through uiState, whose event flags the UI must reset
 * through the consumed methods.
 */
package com.renvevex.lime.fragments.workbox.details

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.renvevex.lime.R
import com.renvevex.lime.customfields.data.TextCustomField
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.customfields.data.value.TextCustomFieldValue
import com.renvevex.lime.fragments.workbox.base.BaseWorkboxViewModel
import com.renvevex.lime.fragments.workbox.details.customFields.CustomFieldListItem
import com.renvevex.lime.fragments.workbox.details.customFields.OnCustomFieldValueChangedListener
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.misc.ext.canEdit
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The workbox id is read from the saved-state key "workbox_id" and falls back to -1 when absent.
 */
class WorkboxDetailsViewModel @AssistedInject constructor(
    workboxRepository: WorkboxRepository,
    private val context: Context,
    workManager: WorkManager,
    @Assisted savedStateHandle: SavedStateHandle
):
    BaseWorkboxViewModel(workboxRepository, workManager, savedStateHandle.get<Int>("workbox_id") ?: -1),
    OnCustomFieldValueChangedListener {

    val workboxLiveData = workbox.asLiveData()

    /**
     * The screen opens directly in CLOSE mode when the saved-state flag "close_workbox" is true,
     * otherwise in VIEW mode.
     */
    private val _mode = MutableStateFlow(
        if (savedStateHandle.get<Boolean>("close_workbox") == true)
            Mode.CLOSE
        else
            Mode.VIEW
    )
    val mode = _mode.asStateFlow()

    /**
     * Pending field edits keyed by value id; onValueChanged assigns a fresh copy so the StateFlow
     * sees a new value and re-emits.
     */
    private val _editedValues = MutableStateFlow(HashMap<Int, BaseCustomFieldValue<*>>())

    /**
     * Stays null until the init collector copies the stored title in.
     */
    private val _editedTitle = MutableStateFlow<String?>(null)

    /**
     * Builds a synthetic text field for the title; the -1 given to the value matches
     * TITLE_FIELD_ID, so onValueChanged routes its edits to _editedTitle instead of _editedValues.
     */
    private val workboxTitle = mode.flatMapLatest { mode ->
        _editedTitle.flatMapLatest { editedTitle ->
            workbox.map { workbox ->
                CustomFieldListItem(
                    field = TextCustomField(
                        "",
                        -1,
                        context.getString(R.string.user_title),
                        "",
                        true,
                        false,
                        "",
                        0,
                        "",
                        0,
                        ""
                    ),
                    value = TextCustomFieldValue(
                        editedTitle ?: workbox?.title.orEmpty(),
                        -1
                    ),
                    editable = mode != Mode.VIEW,
                    showErrorIfEmpty = true
                )
            }
        }
    }

    /**
     * Each field shows, in order of precedence, the edited value, the stored value with the same
     * id, or a new empty value; e.g. if field 5 was edited, editedValues[5] wins over the stored
     * one. The lambdas run only when the LiveData is observed, after every property, including
     * mandatoryFieldsCheckFailed, has been initialized.
     */
    val customFieldsLiveData = mode.flatMapLatest { mode ->
        mandatoryFieldsCheckFailed.flatMapLatest { mandatoryCheckFailed ->
            _editedValues.flatMapLatest { editedValues ->
                workboxTitle.flatMapLatest { workboxTitle ->
                    @Suppress("SENSELESS_COMPARISON")
                    workbox.map { workbox ->
                        (workbox?.customFields?.map { field ->
                            CustomFieldListItem(
                                field = field,
                                value = editedValues[field.id]
                                    ?: workbox.customFieldValues.firstOrNull { it.id == field.id }
                                    ?: field.createEmptyValue(),
                                editable = mode != Mode.VIEW,
                                showErrorIfEmpty = mandatoryCheckFailed && field.isMandatory,
                                showMandatoryLabel = mode == Mode.CLOSE && field.isMandatory
                            )
                        }?.sortedBy {
                            it.field.orderIndex
                        }.orEmpty())
                            .toMutableList().apply {
                                // The title item always goes first, so a null workbox still yields
                                // a one-item list holding only the title.
                                add(0, workboxTitle)
                            }
                    }
                }
            }
        }
    }.asLiveData()

    /**
     * Show validation failure on UI if this value becomes true
     */
    private val mandatoryFieldsCheckFailed = MutableStateFlow(false)

    /**
     * Posted from any thread and cleared to null by onToastMessageConsumed so a message is shown
     * once.
     */
    private val _showToastLiveData = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    private val _uiState = MutableStateFlow(UiState())
    val uiState = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            var storedTitle: String? = null
            // Example: stored "A" and edited "A" in EDIT mode, then "B" arrives, so the edited
            // title follows to "B"; had the user typed "C", "C" is kept. storedTitle starts null,
            // so the first emission always copies the title.
            workbox.collectLatest {
                // A new workbox emission resets the edited title to the stored title, unless the
                // user has changed the title while editing.
                if (_mode.value == Mode.VIEW || _editedTitle.value == storedTitle) {
                    _editedTitle.value = it?.title
                }
                storedTitle = it?.title
            }
        }
    }

    fun onEditFields() {
        _mode.value = Mode.EDIT
    }

    /**
     * With nothing changed this behaves like cancel and returns to VIEW; an empty title or a
     * missing network stops the save. Success raises finishedUpdatingWorkboxEvent, a failure is
     * only logged, and the progress flag is cleared in both cases.
     */
    fun onSaveFields() {
        if (hasUnsavedChanges()) {
            if (_editedTitle.value.isNullOrEmpty()) {
                return
            }
            if (!NetworkAndInternetStateManager.networkAvailable) {
                _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
                return
            }
            _uiState.value = _uiState.value.copy(showProgress = true)
            viewModelScope.launch {
                try {
                    saveUserChanges()
                    _uiState.value = _uiState.value.copy(finishedUpdatingWorkboxEvent = true)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to update workbox custom fields")
                }
                _uiState.value = _uiState.value.copy(showProgress = false)
            }
        } else {
            onConfirmEditCancel()
        }
    }

    /**
     * The title is written first; fields are then sent as the full current list of values, not
     * only the edited ones, and the id > 0 filter leaves out the synthetic title item.
     */
    private suspend fun saveUserChanges() {
        if (hasUnsavedTitleChange()) {
            workboxRepository.setWorkboxTitle(workboxId, _editedTitle.value.orEmpty())
        }

        if (!hasUnsavedFieldsChanges()) {
            return
        }

        val customFields = customFieldsLiveData.value.orEmpty()
            .filter { customFieldListItem -> customFieldListItem.field.id > 0 }
            .map { cfli -> cfli.value }

        workboxRepository.updateCustomFields(workboxId, customFields)
    }

    /**
     * Pending changes ask for confirmation through the discard dialog; onConfirmEditCancel does
     * the actual reset.
     */
    fun onCancelEdit() {
        if (hasUnsavedChanges()) {
            _uiState.value = _uiState.value.copy(
                showDiscardChangesDialog = true
            )
        } else {
            onConfirmEditCancel()
        }
    }

    private fun hasUnsavedChanges(): Boolean {
        if (hasUnsavedTitleChange())
            return true

        return hasUnsavedFieldsChanges()
    }

    /**
     * An edit counts only if it differs from the stored value with the same id, so changing a
     * field back to its stored value reports no change.
     */
    private fun hasUnsavedFieldsChanges(): Boolean {
        return _editedValues.value.isNotEmpty() && _editedValues.value
            .values
            .any { value ->
                val fieldValue = workboxLiveData.value?.customFieldValues
                    .orEmpty()
                    .firstOrNull { fv -> fv.id == value.id }

                !value.isValueSame(fieldValue)
            }
    }

    /**
     * Compares against the workbox last delivered to the LiveData, so a title equal to the stored
     * one is not a change.
     */
    private fun hasUnsavedTitleChange() = _editedTitle.value != workboxLiveData.value?.title

    /**
     * Drops all pending edits and restores the stored title before leaving edit mode.
     */
    fun onConfirmEditCancel() {
        _editedValues.value = HashMap()
        _editedTitle.value = workboxLiveData.value?.title
        _mode.value = Mode.VIEW
    }

    /**
     * The mandatory check runs over the displayed list, pending edits included. On a miss it only
     * raises mandatoryFieldsCheckFailed, which re-emits the list with errors on the empty
     * mandatory fields. Saving and closing run in sequence, so a failed save skips the close.
     */
    fun onCloseWorkbox() {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }

        val customFields = customFieldsLiveData.value.orEmpty()

        val unsetMandatoryField = customFields.firstOrNull { cfli ->
            cfli.value.isEmpty() && cfli.field.isMandatory
        }
        if (unsetMandatoryField != null) {
            mandatoryFieldsCheckFailed.value = true
        } else if (_editedTitle.value.isNullOrEmpty()) {
            return
        } else {
            _uiState.value = _uiState.value.copy(showProgress = true)
            viewModelScope.launch {
                try {
                    saveUserChanges()
                    workboxRepository.closeWorkbox(workboxId)
                    _uiState.value = _uiState.value.copy(finishedUpdatingWorkboxEvent = true)
                } catch (e: Exception) {
                    Timber.e(e, "Failed to update workbox custom fields and close workbox")
                }
                _uiState.value = _uiState.value.copy(showProgress = false)
            }
        }
    }

    enum class Mode {
        VIEW,
        EDIT,
        CLOSE
    }

    /**
     * Title edits are stored as the string form of the value; every other id goes into a copied
     * map.
     */
    override fun onValueChanged(value: BaseCustomFieldValue<*>) {
        if (value.id == TITLE_FIELD_ID) {
            Timber.d("On title value changed: $value")
            _editedTitle.value = value.value.toString()
        } else {
            Timber.d("On custom field value changed: $value")
            HashMap(_editedValues.value).let {
                it[value.id] = value
                _editedValues.value = it
            }
        }
    }

    fun onToastMessageConsumed() {
        _showToastLiveData.postValue(null)
    }


    /**
     * showDiscardChangesDialog and finishedUpdatingWorkboxEvent act as one-shot events; they stay
     * true until the matching consumed method resets them.
     */
    data class UiState(
        val showProgress: Boolean = false,
        val showDiscardChangesDialog: Boolean = false,
        val finishedUpdatingWorkboxEvent: Boolean = false
    )

    fun onDiscardChangesDialogEventConsumed() {
        _uiState.value = _uiState.value.copy(showDiscardChangesDialog = false)
    }

    fun onFinishUpdatingWorkboxEventConsumed() {
        _uiState.value = _uiState.value.copy(finishedUpdatingWorkboxEvent = false)
    }

    /**
     * False while no workbox is loaded; otherwise canEdit decides for the current user id.
     */
    val canEditFields: LiveData<Boolean> = workboxLiveData.map { workbox ->
        workbox != null && workbox.canEdit(HLClient.currentUserId)
    }

    companion object {
        private const val TITLE_FIELD_ID = -1
    }

    /**
     * Assisted creation lets the SavedStateHandle be supplied at runtime while the other
     * constructor arguments are injected.
     */
    @AssistedFactory
    interface Factory: SavedStateViewModelFactory<WorkboxDetailsViewModel> {
    }
}
