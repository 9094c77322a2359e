/*
 * Renders a full-width button that starts a current-location lookup, first asking for location
 * permission when the app has none. Two remembered flags record whether fine and coarse location
 * are granted. They are read from the system when the composable is first composed and afterwards
 * change only through the permission result handler. A tap calls onUseCurrentLocation directly if
 * either flag is true. Otherwise it launches a combined permission request, and the handler calls
 * the callback once at least one permission is granted. While obtainingLocation is true, the
 * button is disabled and shows a spinner.
 */
package com.renvevex.lime.controllers.smartPins

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.renvevex.lime.R

@Composable
fun UseCurrentLocationButton(
    obtainingLocation: Boolean = false,
    onUseCurrentLocation: () -> Unit = {}
) {
    val context = LocalContext.current
    // remember has no keys, so this value survives recompositions and never re-queries the system.
    // A permission changed in settings is not seen until the composable leaves and re-enters
    // composition.
    var hasFineLocationPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    var hasCoarseLocationPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
    }

    // The handler is remembered with onUseCurrentLocation as its key, so it is rebuilt whenever a
    // different callback is passed in.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        remember(
            onUseCurrentLocation,
        ) {
            { permissions ->
                permissions.forEach { (permission, isGranted) ->
                    when (permission) {
                        // Each returned entry updates its state; the callback runs once below, and
                        // only when at least one permission was granted.
                        Manifest.permission.ACCESS_FINE_LOCATION -> {
                            hasFineLocationPermission = isGranted
                        }

                        Manifest.permission.ACCESS_COARSE_LOCATION -> {
                            hasCoarseLocationPermission = isGranted
                        }
                    }
                }
                // Example: with only approximate access allowed, the result is {FINE=false,
                // COARSE=true}, so the callback runs. If both are denied, nothing runs, and the
                // next tap requests again.
                if (permissions.containsValue(true)) {
                    onUseCurrentLocation()
                }
            }
        }
    )

    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, end = 16.dp)
    // Disabling the button while a lookup is running stops repeated taps from firing the callback
    // again.
    Button(
        onClick = {
            if (!hasFineLocationPermission && !hasCoarseLocationPermission) {
                // Both permissions go in one request, and the result comes back to the handler
                // above.
                locationPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            } else {
                // Either permission alone is enough to skip the request.
                onUseCurrentLocation()
            }
        },
        modifier = modifier,
        enabled = !obtainingLocation
    ) {
        Row (
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = stringResource(R.string.use_current_location))
            if (obtainingLocation) {
                // The 32dp box includes the 8dp start padding that separates the spinner from the
                // label.
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(32.dp)
                        .height(32.dp)
                        .padding(start = 8.dp, top = 4.dp),
                    color = androidx.compose.ui.graphics.Color.White,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}
