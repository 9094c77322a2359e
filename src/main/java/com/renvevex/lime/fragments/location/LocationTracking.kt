/*
 * Asks for location permission and passes location fixes to onLocationUpdate while the host
 * lifecycle is resumed. Two remembered flags hold the fine and coarse grants, and the permission
 * launcher updates them. A LaunchedEffect asks for both permissions when neither is granted. A
 * DisposableEffect uses the fused client when Play services are present and LocationManager's GPS
 * provider otherwise. In both cases a lifecycle observer starts updates on ON_RESUME and stops
 * them on ON_PAUSE, and onDispose removes the observer and the updates.
 */
package com.renvevex.lime.fragments.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Requested update interval for both paths; the fused request may still deliver as often as
 * GPS_MIN_INTERVAL_MILLIS.
 */
private const val GPS_INTERVAL_MILLIS = 10000L
private const val GPS_MIN_INTERVAL_MILLIS = 5000L
/**
 * Both paths skip a fix unless the device has moved at least this far.
 */
private const val GPS_MIN_DISTANCE_METERS = 10f

@Composable
 fun LocationTracking(onLocationUpdate: (Location) -> Unit) {
    val context = LocalContext.current;
    val lifecycleOwner = LocalLifecycleOwner.current

    // Location Permissions
    val hasFineLocationPermission = remember { mutableStateOf(
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    ) }

    val hasCoarseLocationPermission = remember { mutableStateOf(
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    ) }

    // Worked out again on each recomposition and used as the key of both effects, so either grant
    // alone counts as permission.
    val hasLocationPermission = hasFineLocationPermission.value || hasCoarseLocationPermission.value

    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = { permissions -> permissions.forEach { (permission, isGranted) ->
            if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                hasFineLocationPermission.value = isGranted
            }
            if (permission == Manifest.permission.ACCESS_COARSE_LOCATION) {
                hasCoarseLocationPermission.value = isGranted
            }
        } }
    );

    // Runs on first composition and again only when the key changes, so after a denial the value
    // stays false and no second prompt appears until the composable is recreated.
    LaunchedEffect(hasLocationPermission) {
        if (!hasLocationPermission) {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            );
        }
    }

    // Keyed on the permission too: a grant disposes the old setup and builds a new one, whose
    // lambdas capture the new hasLocationPermission value.
    DisposableEffect(lifecycleOwner, hasLocationPermission) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            // Fine permission gives high accuracy; coarse alone gives balanced power accuracy.
            val priority = if (hasFineLocationPermission.value) Priority.PRIORITY_HIGH_ACCURACY else Priority.PRIORITY_BALANCED_POWER_ACCURACY
            val locationRequest = LocationRequest.Builder(
                priority,
                GPS_INTERVAL_MILLIS
            )
                .setMinUpdateIntervalMillis(GPS_MIN_INTERVAL_MILLIS)
                .setMinUpdateDistanceMeters(GPS_MIN_DISTANCE_METERS)
                .build();

            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // One result can carry several batched fixes, and each one is passed on in
                    // order.
                    for (location in locationResult.locations) {
                        onLocationUpdate(location);
                    }
                }
            };

            // addObserver replays lifecycle events up to the current state, so a host that is
            // already resumed gets ON_RESUME at once and updates start straight away.
            val lifecycleObserver = LifecycleEventObserver { _: LifecycleOwner, event : Lifecycle.Event ->
                if (event == Lifecycle.Event.ON_RESUME && hasLocationPermission) {
                    fusedLocationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.getMainLooper()
                    ) }
                else if (event == Lifecycle.Event.ON_PAUSE) {
                    fusedLocationClient.removeLocationUpdates(locationCallback)
                }
            };
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver);

            // Runs when a key changes or the composable leaves, so no observer or update request
            // outlives this setup.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver);
                fusedLocationClient.removeLocationUpdates(locationCallback)
            }
        } else {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val locationListener = LocationListener { location ->
                onLocationUpdate(location);
            }

            // Same start/stop pattern as the fused path, but using the platform GPS provider.
            val lifecycleObserver = LifecycleEventObserver { _: LifecycleOwner, event : Lifecycle.Event ->
                if (event == Lifecycle.Event.ON_RESUME && hasLocationPermission) {
                    // No looper is passed, so the listener runs on the calling thread's looper,
                    // the thread that receives the lifecycle events.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        GPS_INTERVAL_MILLIS,
                        GPS_MIN_DISTANCE_METERS,
                        locationListener
                    ) }
                else if (event == Lifecycle.Event.ON_PAUSE) {
                    locationManager.removeUpdates(locationListener);
                }
            };
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

            // Mirrors the fused cleanup so the listener is released on key change or disposal.
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                locationManager.removeUpdates(locationListener);
            }
        }
    }

}
