/*
 * Obtains one device location and hands it to a LocationResultListener, trying sources in
 * sequence. requestCurrentLocation asks the Play services fused client for a fresh fix within
 * timeoutSeconds; a null fix falls back to requestLastLocation, which uses the cached fix unless
 * it is stale or missing. On API 31 and above, failures and stale or missing fixes fall through to
 * requestCurrentLocationWithoutGoogleServices, which queries the platform LocationManager instead.
 * Each step rechecks coarse permission and reports onPermissionDenied instead of querying. Every
 * branch ends in a listener call or in the next step.
 */
package com.renvevex.lime.hlsdk.services

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.location.LocationRequest
import android.os.Build
import androidx.annotation.RequiresApi
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import timber.log.Timber

/**
 * timeoutSeconds is converted to milliseconds (15 becomes 15000) and used as the request duration
 * in both current-location requests.
 */
class LocationCapture(
    private val context: Context,
    private val listener: LocationResultListener,
    private val timeoutSeconds: Long = 15L
) {

    /**
     * Same as calling requestCurrentLocation directly.
     */
    fun run() {
        requestCurrentLocation()
    }

    fun requestCurrentLocation() {
        Timber.d("getGPS")
        if (!PermissionsUtil.checkGPSCoursePermission(context)) {
            Timber.d("permission not granted")
            listener.onPermissionDenied()
            return
        }
        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        Timber.d("locationClient: $locationClient")
        val currentLocationRequest = CurrentLocationRequest
            .Builder()
            .setDurationMillis(TimeUnit.SECONDS.toMillis(timeoutSeconds))
            .build()
        // Passes no cancellation token, so once started the request cannot be cancelled from here.
        locationClient.getCurrentLocation(currentLocationRequest, null)
            .addOnSuccessListener { location ->
                Timber.d("onSuccessListener location: $location, builderVersion: ${Build.VERSION.SDK_INT}")
                if (location != null) {
                    listener.onLocationResult(location)
                } else {
                    requestLastLocation()
                }
            }
            .addOnFailureListener { exception ->
                Timber.e(exception, "onFailureListener exception: $exception, builderVersion: ${Build.VERSION.SDK_INT}")
                // The platform fallback is annotated for API S (31), so older devices report a
                // null result instead.
                if (exception is ApiException && Build.VERSION.SDK_INT >= 31) {
                    Timber.d("onFailureListener exception is ApiException")
                    requestCurrentLocationWithoutGoogleServices()
                } else {
                    Timber.d("onFailureListener exception is not ApiException")
                    listener.onLocationResult(null)
                }
            }
    }

    fun requestLastLocation() {
        Timber.d("requestLastLocation")
        if (!PermissionsUtil.checkGPSCoursePermission(context)) {
            Timber.d("permission not granted")
            listener.onPermissionDenied()
            return
        }
        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        Timber.d("locationClient: $locationClient")
        locationClient.lastLocation
            .addOnSuccessListener { location ->
                Timber.d("onSuccessListener location: $location, builderVersion: ${Build.VERSION.SDK_INT}")
                if (location != null) {
                    // The conversion truncates to whole hours, so a fix 90 minutes old gives 1,
                    // which is not above 1 and is delivered; only fixes at least two hours old
                    // count as stale.
                    val locationAgeHours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - location.time)
                    Timber.d("captured last location age in hours: $locationAgeHours")
                    if (locationAgeHours > 1 && Build.VERSION.SDK_INT >= 31) {
                        requestCurrentLocationWithoutGoogleServices()
                    } else {
                        listener.onLocationResult(location)
                    }
                } else if (Build.VERSION.SDK_INT >= 31) {
                    requestCurrentLocationWithoutGoogleServices()
                } else {
                    listener.onLocationResult(null)
                }
            }
            .addOnFailureListener { exception ->
                Timber.e(exception, "onFailureListener exception: $exception, builderVersion: ${Build.VERSION.SDK_INT}")
                if (exception is ApiException && Build.VERSION.SDK_INT >= 31) {
                    Timber.d("onFailureListener exception is ApiException")
                    requestCurrentLocationWithoutGoogleServices()
                } else {
                    Timber.d("onFailureListener exception is not ApiException")
                    listener.onLocationResult(null)
                }
            }
    }

    @RequiresApi(android.os.Build.VERSION_CODES.S)
    fun requestCurrentLocationWithoutGoogleServices() {
        Timber.d("requestCurrentLocationWithoutGoogleServices")
        if (!PermissionsUtil.checkGPSCoursePermission(context)) {
            Timber.d("permission not granted")
            listener.onPermissionDenied()
            return
        }
        // A new single-thread executor is created for every call, and the consumer runs on its
        // thread, so in this path the listener is not called on the main thread.
        val executor = Executors.newSingleThreadExecutor()
        val consumer: Consumer<Location?> = Consumer { location ->
            Timber.d("consumer location: $location")
            // Shutting down after the single callback stops the executor from keeping its thread
            // alive; the current task still finishes, so the listener call below still runs.
            executor.shutdown()
            listener.onLocationResult(location)
        }
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Single request through the platform fused provider, limited to the configured timeout
        val locationRequestCompat = LocationRequest.Builder(0)
            .setDurationMillis(TimeUnit.SECONDS.toMillis(timeoutSeconds))
            .setMaxUpdateDelayMillis(0)
            .build()
        // LocationManager delivers null to the consumer when no fix arrives within the duration,
        // so the listener can receive null here too.
        locationManager.getCurrentLocation(
            LocationManager.FUSED_PROVIDER,
            locationRequestCompat,
            null,
            executor,
            consumer,
        )
    }
}
