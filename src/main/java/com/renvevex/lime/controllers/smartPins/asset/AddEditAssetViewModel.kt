/*
 * Backs a form that either creates an asset inside an area or edits an existing one, depending on
 * whether the saved state carries an asset uuid. Each text field's SmartPinInput holds a reference
 * to a private handler that rewrites one field in the mutable State flow. The public state flow
 * merges that form state with the current area, the list of available areas and an area-picking
 * flag, so the screen shows either the form or an area list. For edits, init loads the asset into
 * the fields and sets the area uuid; saveAsset later reads the fields, calls the repository and
 * flags the screen to close.
 */
package com.renvevex.lime.controllers.smartPins.asset

import android.content.Context
import android.location.Location
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.renvevex.lime.R
import com.renvevex.lime.controllers.smartPins.SmartPinInput
import com.renvevex.lime.hlsdk.services.LocationCapture
import com.renvevex.lime.hlsdk.services.LocationResultListener
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.SmartPinsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Built through the assisted Factory below: each screen supplies its SavedStateHandle, while the
 * repository comes from injection.
 */
class AddEditAssetViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    private val repository: SmartPinsRepository
) : ViewModel() {

    /**
     * Non-null means edit mode: it fixes the title and button label at construction and picks the
     * branch taken in init and saveAsset.
     */
    private val assetUuidToEdit: String? = savedStateHandle.get("asset_uuid")
    /**
     * Kept as a flow so that picking an area in onAreaSelected, or init resolving the edited
     * asset's area, re-points _area to that area.
     */
    private val _areaUuid = MutableStateFlow<String?>(savedStateHandle.get("area_uuid"))
    /**
     * Only used to prefill the coordinates field; in edit mode init overwrites the field with the
     * asset's stored position.
     */
    private val initialLocation = savedStateHandle.get<LatLng>("location")

    /**
     * flatMapLatest drops the query for the previous uuid whenever the uuid changes; a null uuid
     * yields a single null, so the area name shows as empty.
     */
    private val _area: Flow<Area?> = _areaUuid.flatMapLatest { uuid ->
        uuid?.let { repository.queryLocalAreaByUuid(it) }
            ?: flowOf(null)
    }

    /**
     * Handlers are passed as method references, so each later SmartPinInput.copy keeps
     * onValueChange and labelResId and only replaces value; a passed location is prefilled as text
     * like "12.5,-3.25", the same format typed input is parsed from.
     */
    private val _state = MutableStateFlow(
        State(
            nameInput = SmartPinInput(
                "",
                onValueChange = ::onNameInputChanged,
                labelResId = R.string.asset_name
            ),
            coordinatesInput = SmartPinInput(
                value = initialLocation?.let { coordinatesToInputString(initialLocation.latitude, initialLocation.longitude) }
                    ?: "",
                onValueChange = ::onCoordinatesInputChanged,
                labelResId = R.string.location_coordinates
            ),
            descriptionInput = SmartPinInput(
                "",
                onValueChange = ::onDescriptionInputChanged,
                labelResId = R.string.description
            ),
            serialNumberInput = SmartPinInput(
                "",
                onValueChange = ::onSerialNumberInputChanged,
                labelResId = R.string.serial_number
            ),
            modelNumberInput = SmartPinInput(
                "",
                onValueChange = ::onModelNumberInputChanged,
                labelResId = R.string.model_number
            ),
            title = if (assetUuidToEdit == null) R.string.create_asset else R.string.edit_asset,
            saveButtonLabel = if (assetUuidToEdit == null) R.string.add else R.string.save
        )
    )

    /**
     * When true, the state flow emits SelectArea instead of the form, while the form values stay
     * in _state for when the picker closes.
     */
    private val changeAreaMode = MutableStateFlow(false)

    /**
     * combine emits only after all four sources have produced a value, so nothing reaches the
     * screen until the area lookup and the available-areas query have emitted once; areaName is
     * filled here from the resolved area and never stored in _state.
     */
    val state: Flow<UiState> = combine(
        _area, _state, changeAreaMode, repository.getAvailableAreas()
    ) { parent, state, changeAreaMode, availableAreas ->
        if (changeAreaMode) {
            SelectArea(
                availableAreas, R.string.select_area
            )
        } else {
            state.copy(
                areaName = parent?.name ?: ""
            )
        }
    }

    /**
     * Name, serial number and model number are cut to 2048 characters; description and coordinates
     * are stored as typed.
     */
    private fun onNameInputChanged(value: String) {
        _state.value = _state.value.copy(
            nameInput = _state.value.nameInput.copy(
                value = value.take(2048)
            )
        )
    }

    /**
     * Only coordinate edits recompute whether Save is enabled; for example "45.1, 7.6" enables it,
     * while "95,7" or "45.1" disables it.
     */
    private fun onCoordinatesInputChanged(value: String) {
        _state.value = _state.value.copy(
            coordinatesInput = _state.value.coordinatesInput.copy(
                value = value
            ),
            saveButtonEnabled = isCurrentInputValid(value)
        )

    }

    private fun onDescriptionInputChanged(value: String) {
        _state.value = _state.value.copy(
            descriptionInput = _state.value.descriptionInput.copy(
                value = value
            ),
        )
    }

    private fun onSerialNumberInputChanged(value: String) {
        _state.value = _state.value.copy(
            serialNumberInput = _state.value.serialNumberInput.copy(
                value = value.take(2048)
            )
        )
    }

    private fun onModelNumberInputChanged(value: String) {
        _state.value = _state.value.copy(
            modelNumberInput = _state.value.modelNumberInput.copy(
                value = value.take(2048)
            )
        )
    }


    /**
     * Valid means the text parses to coordinates or is empty.
     */
    private fun isCurrentInputValid(value: String) = getCoordinatesFromInput(value) != null

    /**
     * Splitting on commas means only text with exactly one comma is parsed; " 10 , 20 " gives lat
     * 10.0 and lng 20.0 after trimming, while "1,2,3" has three parts and falls through to null.
     */
    private fun getCoordinatesFromInput(value: String): com.google.type.LatLng? {
        val coordinates = value.split(",")
        if (coordinates.size == 2) {
            try {
                val lat = coordinates[0].trim().toDouble()
                val lng = coordinates[1].trim().toDouble()
                if (isValidLatLng(lat, lng)) {
                    return com.google.type.LatLng.newBuilder()
                        .setLatitude(lat)
                        .setLongitude(lng)
                        .build()
                }
            } catch (e: NumberFormatException) {
                // ignore
            }
        }
        // Only reached when the two-part parse fails; an empty string splits into one part, so it
        // always lands here.
        if (value.isEmpty()) {
            // Empty input is accepted and maps to the default coordinates
            return com.google.type.LatLng.getDefaultInstance()
        }
        return null
    }

    /**
     * Bounds are inclusive, so 90 and -180 pass while 90.0001 does not.
     */
    private fun isValidLatLng(lat: Double, lng: Double) = -90 <= lat && lat <= 90 && -180 <= lng && lng <= 180

    private fun coordinatesToInputString(lat: Double, lng: Double) = "$lat,$lng"

    /**
     * Sets obtainingLocation so the screen can show progress; both listener callbacks below clear
     * it again.
     */
    fun obtainLocation(context: Context) {
        Timber.d("obtainLocation")
        _state.value = _state.value.copy(obtainingLocation = true)
        LocationCapture(context, object : LocationResultListener {
            override fun onLocationResult(location: Location?) {
                Timber.d("Obtained location: $location")
                if (location != null) {
                    // A location fix is written in the same text format as typed input, so it goes
                    // through the same validation.
                    val inputText = coordinatesToInputString(location.latitude, location.longitude)
                    _state.value = _state.value.copy(
                        coordinatesInput = _state.value.coordinatesInput.copy(
                            value = inputText
                        ),
                        saveButtonEnabled = isCurrentInputValid(inputText),
                        obtainingLocation = false
                    )
                } else {
                    // A null location leaves the existing coordinates text untouched.
                    _state.value = _state.value.copy(obtainingLocation = false)
                }
            }

            override fun onPermissionDenied() {
                Timber.d("permission not granted")
                _state.value = _state.value.copy(obtainingLocation = false)
            }
        }).run()
    }

    /**
     * Field values are read before launching, so edits made after the tap are not part of this
     * save.
     */
    fun saveAsset() {
        val name = _state.value.nameInput.value
        val coordinates = getCoordinatesFromInput(_state.value.coordinatesInput.value)
        val description = _state.value.descriptionInput.value
        val serialNumber = _state.value.serialNumberInput.value
        val modelNumber = _state.value.modelNumberInput.value
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)

            // Unparseable coordinates end the save without calling the repository or closing the
            // screen.
            if (coordinates == null) {
                return@launch
            }
            if (assetUuidToEdit != null) {
                val asset = repository.getAssetByUuid(assetUuidToEdit)
                if (asset != null) {
                    // first() takes the current area, which is the one picked in the area list or
                    // the one init resolved; with none, the asset keeps its stored areaId.
                    val area = _area.first()
                    val targetAreaId = area?.id ?: asset.areaId
                    val updatedAsset = asset.copy(
                        name = name,
                        areaId = targetAreaId,
                        positionLatitude = coordinates.latitude,
                        positionLongitude = coordinates.longitude,
                        description = description,
                        serialNumber = serialNumber,
                        modelNumber = modelNumber
                    )
                    // Tells updateAsset whether the asset moved; for example stored areaId 3 and
                    // selected area id 7 gives true.
                    val areaChanged = asset.areaId != targetAreaId
                    repository.updateAsset(updatedAsset, areaChanged)
                }
            } else {
                // Creation needs an area resolved from the uuid passed in or picked in the list;
                // without one nothing is created, yet the screen is still told to close.
                val area = _areaUuid.value?.let { repository.getAreaByUuid(it) }
                if (area != null) {
                    repository.createAsset(
                        name,
                        area.id,
                        coordinates.latitude,
                        coordinates.longitude,
                        description,
                        serialNumber,
                        modelNumber
                    )
                } else {
                    Timber.e("Area is null when trying to save Asset -> exit")
                    _state.value = _state.value.copy(shouldLeaveScreen = true)
                    return@launch
                }
            }
            // Set only after the repository call returns, so the screen closes once the save has
            // finished.
            _state.value = _state.value.copy(shouldLeaveScreen = true)
        }
    }

    fun onChangeAreaRequested() {
        changeAreaMode.value = true
    }

    fun onCancelAreaChange() {
        changeAreaMode.value = false
    }

    /**
     * Closing the picker and then setting the uuid brings the form back, showing the new area name
     * once _area emits.
     */
    fun onAreaSelected(area: Area) {
        onCancelAreaChange()
        _areaUuid.value = area.uuid
    }

    /**
     * saveButtonEnabled changes only through coordinate updates and init; shouldLeaveScreen is set
     * after a save attempt that reaches the repository or finds no area, and by init when the
     * asset is missing.
     */
    data class State(
        val loading: Boolean = false,

        val areaName: String = "",

        val nameInput: SmartPinInput,
        val coordinatesInput: SmartPinInput,
        val descriptionInput: SmartPinInput,
        val serialNumberInput: SmartPinInput,
        val modelNumberInput: SmartPinInput,

        val saveButtonEnabled: Boolean = true,

        @StringRes val title: Int,
        @StringRes val saveButtonLabel: Int,

        val shouldLeaveScreen: Boolean = false,

        val obtainingLocation: Boolean = false
    ) : UiState

    data object Loading : UiState

    /**
     * Emitted in place of the form while the area picker is open.
     */
    data class SelectArea(
        val areas: List<Area>,
        @StringRes val title: Int
    ) : UiState

    /**
     * Sealed, so the screen can match exhaustively on the emitted states.
     */
    sealed interface UiState

    /**
     * In edit mode, loads the asset asynchronously and overwrites every field with its stored
     * values, turning null optional fields into empty text; because it copies from the current
     * _state, text typed before the load finishes is replaced.
     */
    init {
        viewModelScope.launch {
            Timber.d("init with: ${_areaUuid.value}, $assetUuidToEdit")
            if (assetUuidToEdit != null) {
                _state.value = _state.value.copy(loading = true)
                val asset = repository.getAssetByUuid(assetUuidToEdit)
                if (asset != null) {
                    _state.value = _state.value.copy(
                        loading = false,

                        nameInput = _state.value.nameInput.copy(
                            value = asset.name
                        ),
                        coordinatesInput = _state.value.coordinatesInput.copy(
                            value = coordinatesToInputString(asset.positionLatitude, asset.positionLongitude)
                        ),
                        descriptionInput = _state.value.descriptionInput.copy(
                            value = asset.description ?: ""
                        ),
                        serialNumberInput = _state.value.serialNumberInput.copy(
                            value = asset.serialNumber ?: ""
                        ),
                        modelNumberInput = _state.value.modelNumberInput.copy(
                            value = asset.modelNumber ?: ""
                        ),

                        saveButtonEnabled = true,

                        )

                    // Setting the uuid from the asset's area makes _area emit that area, so the
                    // form shows its name and saveAsset keeps it unless another is picked.
                    val area = repository.getAreaById(asset.areaId)
                    if (area == null) {
                        Timber.e("Area not found for asset: $asset. Something is broken")
                    } else {
                        _areaUuid.value = area.uuid
                    }
                } else {
                    Timber.e("Asset to edit not found by uuid=${assetUuidToEdit}")
                    // A missing asset closes the screen instead of leaving an empty edit form.
                    _state.value = _state.value.copy(shouldLeaveScreen = true)
                }
            }
        }
    }

    /**
     * Dagger assisted factory: callers pass the SavedStateHandle, and the repository is injected.
     */
    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): AddEditAssetViewModel
    }
}
