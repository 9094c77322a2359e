/*
 * Drives a screen that registers a device by PIN and waits for the backend to confirm it. Choosing
 * a data center reconfigures and restarts HLClient on the IO dispatcher, then publishes that data
 * center's host. A new PIN sets a chronometer status from its remaining life and, if the PIN is
 * still live, schedules a status check on the main looper. Checks repeat only while shouldPoll is
 * set and the failure is a registration-incomplete error; success saves the data center, clears
 * the stored PIN and publishes the user.
 */
package com.renvevex.lime.controllers.welcome

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.client.models.PinResponse
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLSDKConfig
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.Environment.DataCenter
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.models.HLAuthenticationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RegisterDeviceByPinViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every change goes through update with copy, so collectors always receive a complete UiState
     * snapshot.
     */
    private val _uiState = MutableStateFlow(RegisterDeviceByPinUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Stays null until setDataCenter runs; the success path then falls back to the default data
     * center's label.
     */
    private var selectedDataCenter: DataCenter? = null

    /**
     * Set only after a PIN request succeeds, and nothing here resets it.
     */
    var hasFirstPin = false
        private set
    val shouldShowDataCenterPicker = true

    enum class ChronometerStatus {
        NORMAL,
        WARNING,
        EXPIRED,
    }

    /**
     * isDataCenterChanged is a one-shot signal: obtainDataCenter raises it and the UI lowers it
     * through onDataCenterChangeHandled.
     */
    data class RegisterDeviceByPinUiState(
        val isLoading: Boolean = false,
        val host: String = "",
        val isDataCenterChanged: Boolean = false,
        val pin: PinResponse? = null,
        val chronometerStatus: ChronometerStatus = ChronometerStatus.NORMAL,
        val hlAuthenticatedUser: HLAuthenticatedUser? = null,
    )

    companion object {
        const val PORT = 443
        /**
         * Milliseconds between a failed status check and the next one.
         */
        private const val REGISTRATION_STATUS_POLL_DELAY: Long = 5000
    }

    /**
     * isLoading is set here, but only setPin clears it.
     */
    fun setDataCenter(dataCenterName: String) {
        setIsLoading(true)
        viewModelScope.launch {
            obtainDataCenter(dataCenterName)
        }
    }

    private suspend fun obtainDataCenter(dataCenterName: String) = withContext(Dispatchers.IO) {
        val newDataCenter = getDataCenterFromString(dataCenterName)
        selectedDataCenter = newDataCenter
        // The current client is shut down before setConfig and startHLFullClient, so the restarted
        // client runs with the endpoints of the newly chosen data center.
        HLClient.shutdown()
        val dataCenterConfig = Environment.ENVIRONMENT_CONFIG[newDataCenter.label]
        // Only falls back to the default when the data center has no config at all
        val fermataEndpoint =
            if (dataCenterConfig != null) dataCenterConfig["fermata_host"] else "https://api.vendor.example"
        val hlToken = if ("eu1" == newDataCenter.label) {
            "YOUR_HL_API_KEY"
        } else {
            "YOUR_HL_API_KEY"
        }
        val ballyhooEndpoint =
            if (dataCenterConfig != null) dataCenterConfig["ballyhoo_host"] else "ballyhoo.vendor.example"
        HLClient.setConfig(HLSDKConfig(null, fermataEndpoint, hlToken, ballyhooEndpoint, PORT, true))
        HLAuthenticationHelper.startHLFullClient()

        val host = Environment.ENVIRONMENT_CONFIG[newDataCenter.label]?.get("app_link_host")
            ?: "app.eu1.vendor.example"
        // When the host matches the current one, nothing is published and isDataCenterChanged
        // stays false, so choosing the same data center again does not signal the UI.
        if (host != _uiState.value.host) {
            _uiState.update {
                it.copy(
                    host = host,
                    isDataCenterChanged = true,
                )
            }
        }
    }

    fun onDataCenterChangeHandled() {
        _uiState.update { it.copy(isDataCenterChanged = false) }
    }

    /**
     * An exact, case-sensitive label match wins. Otherwise "eu" in any case maps to eu1, and any
     * other name maps to the default data center. For example, "EU" gives eu1 and "eu1" matches
     * directly.
     */
    private fun getDataCenterFromString(selected: String): DataCenter {
        for (dataCenter in DataCenter.values()) {
            if (dataCenter.label.equals(selected, ignoreCase = false)) {
                return DataCenter.getDataCenterFromLabel(selected)
            }
        }
        return if (selected.equals("eu", ignoreCase = true)) {
            DataCenter.getDataCenterFromLabel("eu1")!!
        } else Environment.DEFAULT_DATACENTER!!
    }

    fun setChronometerStatus(status: ChronometerStatus) {
        _uiState.update { it.copy(chronometerStatus = status) }
    }

    fun setPin(pin: PinResponse) {
        var status = ChronometerStatus.NORMAL
        // Remaining life in milliseconds, so startTime must come from the elapsedRealtime clock.
        // For example, startTime 10000 with lifeTime 300 s at now 250000 gives 10000 + 300000 −
        // 250000 = 60000, which is NORMAL and starts polling. At now 320000 the result is −10000,
        // which is EXPIRED, and no poll is scheduled.
        val pinLife: Long =
            pin.startTime + TimeUnit.SECONDS.toMillis(pin.lifeTime.toLong()) - SystemClock.elapsedRealtime()
        if (pinLife < 0) {
            status = ChronometerStatus.EXPIRED
        } else {
            // Re-enables polling that an earlier success, a final failure or setShouldPoll(false)
            // had switched off.
            shouldPoll = true
            runStatusPolling()
        }

        _uiState.update {
            it.copy(
                pin = pin,
                isLoading = false,
                chronometerStatus = status
            )
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance lets removeCallbacks find and drop a pending check.
     */
    private val pollingRunnable = Runnable { pollApplianceRegistrationStatus() }

    private fun runStatusPolling() {
        // Removing first keeps at most one check pending, even when setPin runs repeatedly.
        handler.removeCallbacks(pollingRunnable)
        handler.postDelayed(pollingRunnable, REGISTRATION_STATUS_POLL_DELAY)
    }

    override fun onCleared() {
        // Clearing the flag means a request already in flight will not reschedule itself when its
        // fail callback runs.
        shouldPoll = false
        handler.removeCallbacks(pollingRunnable)
        super.onCleared()
    }

    /**
     * This flag only controls rescheduling after a failed check. runStatusPolling never reads it.
     */
    private var shouldPoll = true

    fun getPinValue(): PinResponse? {
        return _uiState.value.pin
    }

    /**
     * Disabling polling stops the next reschedule but leaves an already posted check in place.
     */
    fun setShouldPoll(shouldPoll: Boolean) {
        this.shouldPoll = shouldPoll
    }

    fun fetchPinData(deviceId: String) {
        setIsLoading(true)
        HLClient.generateAppliancePin(deviceId)
            .done { pinResponse ->
                Timber.d("ANDR-2514 we got a PIN: %s", pinResponse.pin)
                SharedPrefsUtil.saveSharedSetting(
                    getApplication(),
                    "sp_pin_value",
                    pinResponse.toString()
                )
                setPin(pinResponse)
                hasFirstPin = true
            }
            .fail { e -> Timber.e(e, "Failed to generate appliance PIN") }
    }

    private fun setIsLoading(isLoading: Boolean) {
        _uiState.update { it.copy(isLoading = isLoading) }
    }

    private fun shouldContinuePolling(e: Throwable): Boolean {
        return shouldPoll && BallyhooExceptionDB.isRegistrationIncompleteException(e)
    }

    private fun pollApplianceRegistrationStatus() {
        // Uses the uuid of the PIN currently held in state, which is null if no PIN has been set.
        HLClient.pollApplianceRegistrationStatus(getApplication(), _uiState.value.pin?.uuid)
            .done { user ->
                Timber.d("ANDR-2507 got auth")
                SharedPrefsUtil.saveSharedSetting(
                    getApplication(),
                    "hl_data_center",
                    selectedDataCenter?.label ?: Environment.DEFAULT_DATACENTER.label
                )
                // The stored PIN is cleared only after the data center label has been saved.
                RegisterDeviceByPinFragment.resetSharedPrefsPin(getApplication())
                shouldPoll = false
                _uiState.update { it.copy(hlAuthenticatedUser = user) }
            }
            .fail { e ->
                Timber.e(e, "ANDR-2507 error getting registration status")
                // Another check is scheduled five seconds later only for a registration-incomplete
                // error while polling is enabled. Any other error stops polling until setPin runs
                // again.
                if (shouldContinuePolling(e)) {
                    runStatusPolling()
                } else {
                    shouldPoll = false
                }
            }

    }
}
