/*
 * Click handler that first hides a confirmation flag. It then tries to open a google.navigation
 * intent for the stored coordinates. If no app handles that intent, it falls back to a generic geo
 * intent, and as a last resort it shows a toast.
 */
package com.renvevex.lime.controllers.smartPins.asset

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvevex.lime.R
import timber.log.Timber

class DirectionsClickAction(
    private val lat: Double?,
    private val longitude: Double?,
    private val context: Context,
    private val showConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before any launch attempt, so the confirmation closes even when both
        // intents fail.
        showConfirmation.value = false
        val gmmIntentUri = Uri.parse("google.navigation:q=$lat,$longitude")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        try {
            context.startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            // The failure is logged before the fallback is tried.
            Timber.e(e)
            // Fall back to a generic geo: intent when Google Maps navigation is unavailable
            val geoUri = Uri.parse("geo:$lat,$longitude?q=$lat,$longitude")
            val fallbackIntent = Intent(Intent.ACTION_VIEW, geoUri)
            try {
                context.startActivity(fallbackIntent)
            } catch (ex: ActivityNotFoundException) {
                Timber.e(ex)
                // This is reached only when neither the navigation intent nor the geo intent found
                // a handling activity.
                Toast
                    .makeText(
                        context,
                        R.string.maps_app_not_found,
                        Toast.LENGTH_LONG,
                    ).show()
            }
        }
    }
}
