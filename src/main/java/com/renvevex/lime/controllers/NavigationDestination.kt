/*
 * Defines a closed set of navigation targets, each a singleton object holding the route string
 * that identifies it.
 */
package com.renvevex.lime.controllers

/**
 * Because the class is sealed, a `when` over destinations can be checked as exhaustive, and each
 * route string can be read through `destination`.
 */
sealed class NavigationDestination(val destination: String) {
    data object AddEditArea : NavigationDestination("add_edit_area")
    data object AddEditAsset : NavigationDestination("add_edit_asset")
    data object RecentCalls : NavigationDestination("recent_calls")
    data object AboutScreen : NavigationDestination("about")
    data object AuthErrorDialog : NavigationDestination("auth_error_dialog")
    data object UpgradeDialog : NavigationDestination("upgrade_dialog")
    data object ShowAsset : NavigationDestination("show_asset")
    data object MediaShare : NavigationDestination("media_share")
    data object ImageResize : NavigationDestination("image_resize")
}
