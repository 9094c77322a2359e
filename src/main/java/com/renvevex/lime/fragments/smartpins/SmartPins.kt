/*
 * Bundles one area's pins, search text, selected tab index and optional highlighted asset into a
 * data class implementing SmartPinsUiState, with callbacks the UI calls on tab and query changes.
 */
package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.Asset

/**
 * The editAssetEnabled default checks the permission only when a constructor call omits it; copy()
 * keeps the current value without checking again.
 */
data class SmartPins(
    // UiState variables
    val area: Area,
    val pins: List<Asset>,
    val isRefreshing: Boolean = false,
    val editAssetEnabled: Boolean = HLPermissions.check("manage_enterprise_assets"),

    //Tab
    val assetsTab: Int = 0,

    // Callbacks
    val onAssetsTabChanged: (Int) -> Unit,

    //Search
    val searchQuery: String = "",
    val onSearchQueryChanged: (String) -> Unit,

    val highlightedAssetUuid: String? = null,
) : SmartPinsUiState
