/*
 * A location callback that ignores the LatLng it receives and does nothing.
 */
package com.renvevex.lime.fragments.smartpins

import com.google.android.gms.maps.model.LatLng

private object AssetsListScreenLocationHandler8 : (LatLng) -> Unit {
    override fun invoke(location: LatLng) {}
}
