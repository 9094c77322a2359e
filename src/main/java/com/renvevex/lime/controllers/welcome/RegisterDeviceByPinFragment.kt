/*
 * Drives PIN-based device registration: it asks the view model for PIN data, renders each emitted
 * UI state as the PIN, a countdown, a warning and the activation URL, and hands an authenticated
 * user to the application to finish sign-in. A PIN saved as JSON in shared preferences is restored
 * in onResume, and a "{}" value there means no PIN is stored. The chronometer tick listener turns
 * the remaining time into NORMAL, WARNING or EXPIRED statuses on the model. Those statuses come
 * back through uiState, where EXPIRED or a data center change triggers a new fetch. Polling is
 * switched off in onPause.
 */
package com.renvevex.lime.controllers.welcome

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Chronometer
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.talsatra.common.BaseTalsaTraApplication
import com.renvevex.libballyhooj.client.models.PinResponse
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.misc.Environment
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.hlsdk.misc.Util
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

/**
 * A fragment that registers the device by a PIN.
 * - It requests a PIN for this device,
 * - Then displays the PIN with a countdown and the activation URL for the selected data center
 * - Once the view model reports an authenticated user, it completes the sign-in
 */
class RegisterDeviceByPinFragment : Fragment() {
    private val model: RegisterDeviceByPinViewModel by viewModels()
    private lateinit var chronometer: Chronometer
    private lateinit var activationUrl: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fetch happens here only when the model has no PIN yet and no saved PIN exists; a saved
        // PIN is loaded into the model in onResume instead.
        if (!model.hasFirstPin) {
            val welcomeActivity = activity as WelcomeActivity
            val pinSharedPrefValue = SharedPrefsUtil.readSharedSetting(
                welcomeActivity,
                PIN_VALUE,
                "{}"
            )
            if ("{}" == pinSharedPrefValue) {
                val deviceId = Util.getDeviceId(context)
                model.fetchPinData(deviceId)
            }
        }

        // repeatOnLifecycle stops collecting when the fragment drops below STARTED and restarts
        // when it is started again, so the view is never updated while stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.uiState.collect {
                    setupViewFromUiState(it)
                }
            }
        }
    }

    private fun setupViewFromUiState(state: RegisterDeviceByPinViewModel.RegisterDeviceByPinUiState) {
        // Before onCreateView or after the view is destroyed, view is null and the state is
        // ignored.
        view?.let {
            changePinDataVisibility(
                it,
                if (!state.isLoading) View.VISIBLE else View.INVISIBLE
            )

            it.findViewById<ProgressBar>(R.id.loading_pin)?.let { progressBar ->
                progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            }

            state.pin?.let { pinResponse ->
                it.findViewById<TextView>(R.id.pin_text)?.let { pinText ->
                    pinText.text = pinResponse.pin
                }

                // The base is the PIN's expiry time: startTime plus lifeTime converted from
                // seconds to milliseconds. For example, startTime 1,000,000 and lifeTime 600 give
                // a base of 1,600,000. The tick listener compares this base with
                // SystemClock.elapsedRealtime, so startTime must use that same clock.
                chronometer.base = pinResponse.startTime + pinResponse.lifeTime * 1000L
                chronometer.start()
            }

            val warningText = it.findViewById<TextView>(R.id.warning_text)
            when (state.chronometerStatus) {
                RegisterDeviceByPinViewModel.ChronometerStatus.NORMAL -> {
                    warningText?.visibility = View.INVISIBLE
                }
                RegisterDeviceByPinViewModel.ChronometerStatus.WARNING -> {
                    warningText?.visibility = View.VISIBLE
                    warningText?.text = getString(R.string.pin_activation_warning)
                }
                // An expired PIN is replaced by asking the model for new PIN data for the same
                // device id.
                RegisterDeviceByPinViewModel.ChronometerStatus.EXPIRED -> {
                    val deviceId = Util.getDeviceId(context)
                    model.fetchPinData(deviceId)
                }

                else -> {}
            }

            // The state's host is inserted into the activation URL format string.
            activationUrl.text = resources.getString(R.string.pin_activation_content_url, state.host)

            // The model is told the change was handled right after the new fetch is requested.
            if (state.isDataCenterChanged) {
                val deviceId = Util.getDeviceId(context)
                model.fetchPinData(deviceId)
                model.onDataCenterChangeHandled()
            }

            // A non-null authenticated user ends the flow: the application receives the hosting
            // activity and the user.
            state.hlAuthenticatedUser?.let { authenticatedHLUser ->
                (BaseTalsaTraApplication.getInstance() as LimeApp).onAuthenticationSuccess(
                    activity,
                    authenticatedHLUser
                )
            }
        }
    }

    /**
     * Returns the milliseconds left before the PIN expires. With no PIN it returns ALERT_TIME + 1,
     * so the warning check stays false and the status remains NORMAL.
     */
    private fun chronometerTime(pinResponse: PinResponse?): Long {
        return pinResponse?.let {
            (it.startTime + it.lifeTime * 1000 - SystemClock.elapsedRealtime())
        } ?: (ALERT_TIME + 1L)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val returningView =
            inflater.inflate(R.layout.fragment_register_by_pin_layout, container, false)

        setupDataCenterSpinner(returningView)

        // PIN and countdown start hidden behind the progress bar until a state arrives that is not
        // loading.
        changePinDataVisibility(returningView, View.INVISIBLE)

        returningView.findViewById<ProgressBar>(R.id.loading_pin)?.let {
            it.visibility = View.VISIBLE
        }

        // Html.fromHtml renders the sign-in-with-email label underlined.
        returningView.findViewById<TextView>(R.id.sign_in_with_email_button).text = Html.fromHtml(
            "<u>" +
                    getString(
                        R.string.pin_activation_content_sign_with_email
                    ) + "</u>"
        )

        // The stored PIN is reset to "{}" before leaving, so the next visit to this screen fetches
        // a fresh PIN.
        returningView.findViewById<TextView>(R.id.sign_in_with_email_button).setOnClickListener {
            resetSharedPrefsPin(it.context)
            (activity as WelcomeActivity).switchToHLWelcomeFragment()
        }

        chronometer = returningView.findViewById(R.id.countdown_chronometer)
        val context = requireContext()
        // The saved data center is passed to the model, with "proda" used when no preference is
        // stored.
        val dataCenter = SharedPrefsUtil.readSharedSetting(
            context,
            "hl_data_center",
            "proda"
        )

        if (dataCenter != null) {
            model.setDataCenter(dataCenter)
        }

        activationUrl = returningView.findViewById(R.id.activate_url)
        // A placeholder base; the chronometer only starts once a PIN state sets the real expiry.
        chronometer.base = 1L
        chronometer.onChronometerTickListener =
            Chronometer.OnChronometerTickListener { chronometer ->
                if (model.uiState.value.chronometerStatus == RegisterDeviceByPinViewModel.ChronometerStatus.EXPIRED) {
                    // Once expired, the display shows dashes until a new PIN resets the status.
                    chronometer.text = "--:--"
                } else {
                    // "00:00" is the text written by the previous tick, so expiry is detected one
                    // tick after the countdown reaches zero.
                    if (chronometer.text == "00:00") {
                        model.setChronometerStatus(RegisterDeviceByPinViewModel.ChronometerStatus.EXPIRED)
                        chronometer.stop()
                    } else {
                        // Example: base minus now of 125,400 ms gives 125 s, which is shown as
                        // "02:05". Minutes are taken modulo 60, so an hour or more wraps around.
                        val remainingSeconds = (chronometer.base - SystemClock.elapsedRealtime()) / 1000L
                        chronometer.text = String.format(
                            Locale.US,
                            "%02d:%02d",
                            remainingSeconds / 60L % 60L,
                            remainingSeconds % 60L
                        )

                        // The threshold check uses the model's PIN times rather than the
                        // chronometer base. For example, 50,000 ms left is under 120,000, so the
                        // status becomes WARNING.
                        if (chronometerTime(model.getPinValue()) < ALERT_TIME) {
                            model.setChronometerStatus(RegisterDeviceByPinViewModel.ChronometerStatus.WARNING)
                        } else {
                            model.setChronometerStatus(RegisterDeviceByPinViewModel.ChronometerStatus.NORMAL)
                        }
                    }
                }
            }
        return returningView
    }

    /**
     * The picker is shown only when the model asks for it. The saved label is matched against
     * Environment.DataCenter, and unknown or missing labels fall back to the default. Index 0 of
     * data_centers_array is selected for the default data center and index 1 for any other, so the
     * selection depends on the array's order.
     */
    private fun setupDataCenterSpinner(view: View) {
        if (model.shouldShowDataCenterPicker) {
            view.findViewById<View>(R.id.data_center_layout).visibility = View.VISIBLE
            view.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            val dataCenterPicker =
                view.findViewById<AutoCompleteTextView>(R.id.auto_complete_data_center)

            val adapter = ArrayAdapter.createFromResource(
                view.context,
                R.array.data_centers_array,
                // Create a new ArrayAdapter and add data from string array, built in layout for the items.
                android.R.layout.simple_dropdown_item_1line
            )

            dataCenterPicker.setAdapter(adapter)

            val context = requireContext()
            var defaultValue = SharedPrefsUtil.readSharedSetting(
                context,
                "hl_data_center",
                null
            )

            if (defaultValue == null) {
                defaultValue = Environment.DEFAULT_DATACENTER.label
            }
            var selectedDataCenter: Environment.DataCenter? = null

            // Labels are compared exactly, and the first matching data center wins.
            for (center in Environment.DataCenter.values()) {
                if (defaultValue == center.label) {
                    selectedDataCenter = center
                    break
                }
            }

            if (selectedDataCenter == null) {
                selectedDataCenter = Environment.DEFAULT_DATACENTER
            }

            val count = dataCenterPicker.adapter.count
            if (selectedDataCenter == Environment.DEFAULT_DATACENTER) {
                if (count > 0) {
                    val dc = dataCenterPicker.adapter.getItem(0) as String
                    dataCenterPicker.setText(dc, false)
                }
            } else if (count > 1) {
                val dc = dataCenterPicker.adapter.getItem(1) as String
                dataCenterPicker.setText(dc, false)
            }

            // The selected string is passed to the model as the new data center.
            dataCenterPicker.setOnItemClickListener { _, _, position, _ ->
                model.setDataCenter(dataCenterPicker.adapter.getItem(position) as String)
            }
        } else {
            view.findViewById<View>(R.id.data_center_layout).visibility = View.GONE
            view.findViewById<View>(R.id.divider).visibility = View.GONE
        }
    }

    /**
     * A saved PIN is rebuilt from its JSON fields pin, uuid, lifeTime and startTime. getString,
     * getInt and getLong throw JSONException if a key is missing. Spinner setup then runs again on
     * the existing view.
     */
    override fun onResume() {
        super.onResume()
        val welcomeActivity = activity as WelcomeActivity
        val pinSharedPrefValue = SharedPrefsUtil.readSharedSetting(
            welcomeActivity,
            PIN_VALUE,
            "{}"
        )
        if (null != pinSharedPrefValue && "{}" != pinSharedPrefValue) {

            val pinObject = JSONObject(pinSharedPrefValue)
            val pinString = pinObject.getString("pin")
            val uuid = pinObject.getString("uuid")
            val lifeTime = pinObject.getInt("lifeTime")
            val startTime = pinObject.getLong("startTime")

            val pinResponse = PinResponse(
                pinString,
                uuid,
                lifeTime,
                startTime
            )

            model.setPin(pinResponse)
        }

        view?.let { setupDataCenterSpinner(it) }
    }

    override fun onPause() {
        super.onPause()
        // Polling is stopped whenever the fragment leaves the foreground.
        model.setShouldPoll(false)
    }

    /**
     * Change visibility of all pin text views
     */
    private fun changePinDataVisibility(view: View, visibility: Int) {
        view.findViewById<View>(R.id.pin_text)?.let {
            it.visibility = visibility
        }

        view.findViewById<View>(R.id.countdown_chronometer)?.let {
            it.visibility = visibility
        }
    }

    companion object {
        /**
         * Milliseconds remaining below which the expiry warning is shown, which is two minutes.
         */
        const val ALERT_TIME = 120000L
        /**
         * Preference key holding the PIN as JSON, where "{}" means none is stored.
         */
        const val PIN_VALUE = "sp_pin_value"

        /**
         * Reset shared preferences used for PIN message server interaction
         *
         * @param context app context
         */
        fun resetSharedPrefsPin(context: Context) {
            // Writing "{}" marks that no PIN is stored: onCreate then fetches a new PIN, and
            // onResume skips the restore.
            SharedPrefsUtil.saveSharedSetting(context, PIN_VALUE, "{}")
        }
    }
}
