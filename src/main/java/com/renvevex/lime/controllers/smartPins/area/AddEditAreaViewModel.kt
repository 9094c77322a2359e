package com.renvevex.lime.controllers.smartPins.area

import android.content.Context
import android.location.Location
import androidx.annotation.StringRes
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.type.LatLng
import com.renvevex.lime.R
import com.renvevex.lime.controllers.smartPins.SmartPinInput
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.services.LocationCapture
import com.renvevex.lime.hlsdk.services.LocationResultListener
import com.renvevex.lime.smartpins.SmartPinsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class AddEditAreaViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    private val repository: SmartPinsRepository
) : ViewModel() {

    /**
     * If null we want to create a new area that will be assigned to the logged [Enterprise]
     */
    private val areaUuidToEdit: String? = savedStateHandle["area_uuid"]

    private val _state = MutableStateFlow(
        State(
            nameInput = SmartPinInput(
                value = "",
                onValueChange = ::onNameInputChanged,
                labelResId = R.string.area_name
            ),
            coordinatesInput = SmartPinInput(
                value = "",
                onValueChange = ::onCoordinatesInputChanged,
                labelResId = R.string.location_coordinates
            ),
            title = if (areaUuidToEdit == null) {
                R.string.create_area
            } else {
                R.string.edit_area
            },
            saveButtonLabel = if (areaUuidToEdit == null) {
                R.string.add
            } else {
                R.string.save
            }
        )
    )

    /**
     * UI State of this screen
     */
    val state: StateFlow<State> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            areaUuidToEdit?.let { uuid ->
                // Show loading screen while fetching the [Area] by uuid
                _state.value = _state.value.copy(
                    loading = true
                )
                val area = repository.getAreaByUuid(uuid)

                // If there is no match in database for the uuid passed to this screen then
                // ensure we are finishing the screen
                if (area == null) {
                    Timber.e("Area to edit not found by uuid=$uuid")
                    _state.value = _state.value.copy(shouldLeaveScreen = true)
                    return@launch
                }

                // Give the matching [Area] from the database to the UI to let the user edit it
                _state.value = _state.value.copy(
                    loading = false,
                    nameInput = _state.value.nameInput.copy(value = area.name),
                    coordinatesInput = _state.value.coordinatesInput.copy(
                        value = coordinatesToInputString(area.positionLatitude, area.positionLongitude)
                    ),
                    saveButtonEnabled = true
                )
            }
        }
    }

    /**
     * Changing the name never affects saveButtonEnabled, since only the coordinates are validated.
     */
    private fun onNameInputChanged(name: String) {
        val nameInput = _state.value.nameInput
        // Limit name length to 2048
        _state.value = _state.value.copy(nameInput = nameInput.copy(value = name.take(2048)))
    }

    private fun onCoordinatesInputChanged(coordinates: String) {
        val coordinatesInput = _state.value.coordinatesInput
        _state.value = _state.value.copy(
            coordinatesInput = coordinatesInput.copy(value = coordinates),
            saveButtonEnabled = isCurrentInputValid(coordinates)
        )
    }

    private fun isCurrentInputValid(coordinatesString: String): Boolean {
        return getCoordinatesFromInput(coordinatesString) != null
    }

    /**
     * Convert typed coordinates in string input to [LatLng]. Ensure the [coordinatesString] string
     * is valid according to [isValidLatLng] and return null if not.
     *
     * If the string input is empty return [LatLng.getDefaultInstance].
     */
    private fun getCoordinatesFromInput(coordinatesString: String): LatLng? {
        // Only the form "lat,lng" is accepted. "12.5, -3" gives 12.5 and -3, while "1,2,3" or a
        // single number never reaches the parse. An empty string splits into one empty part and
        // falls through to the empty check below.
        val splits = coordinatesString.split(",")

        if (splits.size == 2) {
            try {
                val lat = splits[0].trim().toDouble()
                val lng = splits[1].trim().toDouble()
                // Rejects out-of-range values. It also rejects "NaN", which parses but fails every
                // comparison in isValidLatLng.
                if (isValidLatLng(lat, lng)) {
                    return LatLng
                        .newBuilder()
                        .setLatitude(lat)
                        .setLongitude(lng)
                        .build()
                }
            } catch (e: NumberFormatException) {
                /* ignore */
            }
        }

        // Empty input counts as valid and yields the default LatLng, so an area can be saved
        // without typed coordinates. Blank text such as "  " is not empty and returns null.
        return if (coordinatesString.isEmpty()) {
            LatLng.getDefaultInstance()
        } else {
            null
        }
    }

    /**
     * Produces the same "lat,lng" form that getCoordinatesFromInput parses, so values loaded from
     * the database or from a location fix pass validation again.
     */
    private fun coordinatesToInputString(latitude: Double, longitude: Double): String {
        return "$latitude,$longitude"
    }

    fun obtainLocation(context: Context) {
        Timber.d("obtainLocation")
        _state.value = _state.value.copy(obtainingLocation = true)
        LocationCapture(context, object : LocationResultListener {
            override fun onLocationResult(location: Location?) {
                Timber.d("Obtained location: $location")
                // A null fix keeps the current coordinates text and only clears the progress flag.
                if (location != null) {
                    val coordinatesInput = coordinatesToInputString(location.latitude, location.longitude)
                    _state.value = _state.value.copy(
                        coordinatesInput = _state.value.coordinatesInput.copy(value = coordinatesInput),
                        saveButtonEnabled = isCurrentInputValid(coordinatesInput),
                        obtainingLocation = false
                    )
                } else {
                    _state.value = _state.value.copy(
                        obtainingLocation = false
                    )
                }
            }

            // The coordinates are left unchanged here too; only obtainingLocation is reset so the
            // UI stops waiting.
            override fun onPermissionDenied() {
                Timber.d("permission not granted")
                _state.value = _state.value.copy(
                    obtainingLocation = false
                )
            }

        }).run()
    }

    fun saveArea() {
        // Both inputs are read before launching, so the values saved are the ones shown when save
        // was requested.
        val areaName = state.value.nameInput.value
        val coordinates = getCoordinatesFromInput(state.value.coordinatesInput.value)
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // As explained in #getCoordinatesFromInput empty coordinates are stored as
            // [LatLng.getDefaultInstance]. Invalid coordinates are null and nothing is saved.
            if (coordinates == null) {
                return@launch
            }
            if (areaUuidToEdit == null) {
                // No [areaUuidToEdit] was passed to this screen so we want to create an [Area]
                // We get beforehand the logged enterprise id to be stored in the [Area]
                val enterpriseId = HLClient.hlGaldrClient.enterpriseId.toInt()
                repository.createArea(
                    areaName,
                    enterpriseId,
                    coordinates.latitude,
                    coordinates.longitude
                )
            } else {
                // There was an [areaUuidToEdit] passed to this screen, so we need to fetch
                // the [Area] from database
                val existingArea = repository.getAreaByUuid(areaUuidToEdit)

                // If the [Area] still exists at this point, we can update its name and coordinates
                if (existingArea != null) {
                    repository.updateArea(
                        existingArea.copy(
                            name = areaName,
                            positionLatitude = coordinates.latitude,
                            positionLongitude = coordinates.longitude
                        )
                    )
                }
            }

            // Set on both the create and the edit path once the repository call returns.
            _state.value = _state.value.copy(shouldLeaveScreen = true)
        }
    }

    data class State(val loading: Boolean = false,
                     val nameInput: SmartPinInput,
                     val coordinatesInput: SmartPinInput,
                     val saveButtonEnabled: Boolean = true,
                     @StringRes val title: Int,
                     @StringRes val saveButtonLabel: Int,
                     val shouldLeaveScreen: Boolean = false,
                     val obtainingLocation: Boolean = false)

    /**
     * Bounds are inclusive, so exactly ±90 and ±180 are accepted.
     */
    private fun isValidLatLng(lat: Double, lng: Double): Boolean {
        return -90.0 <= lat && lat <= 90.0 && -180.0 <= lng && lng <= 180.0
    }

    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): AddEditAreaViewModel
    }
}
