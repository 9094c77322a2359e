package com.renvevex.lime.controllers.smartPins.asset

import androidx.navigation.NavOptionsBuilder
import com.renvevex.lime.controllers.NavigationDestination

/**
 * Navigation options that pop the back stack up to and including the [NavigationDestination.ShowAsset] entry.
 */
class ShowAssetNavigateAction : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // With inclusive set, the ShowAsset entry itself is removed too, so going back never
        // returns to it.
        navOptionsBuilder.popUpTo(NavigationDestination.ShowAsset.destination) { inclusive = true }
    }
}
