/*
 * Polls a telestration drawable until it reports initialized, then posts its uid to the view
 * model, or logs an error if time runs out.
 */
package com.renvevex.lime.hlsdk.controllers

import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationDrawable
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun InCallViewModel.checkQkoInitialized(qko: TelestrationDrawable) {
    var retries = 0
    // Retries run from 0 to 10 inclusive, so there are at most 11 waits of 300 ms, about 3.3
    // seconds.
    while(!qko.isInitialized && retries <= 10) {
        retries++
        delay(300)
    }
    // Re-checked because the loop also ends when retries run out.
    if (qko.isInitialized) {
        _qkoAddedUid.postValue(qko.uid)

    } else {
        Timber.e("Failed to init QKO after adding it: $qko")
    }
}
