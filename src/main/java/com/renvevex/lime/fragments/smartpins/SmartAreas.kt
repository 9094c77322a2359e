package com.renvevex.lime.fragments.smartpins

import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.smartpins.Area

/**
 * The permission default is evaluated on each construction that omits it; copy() keeps the earlier
 * result.
 */
data class SmartAreas(
    // UiState variables
    val areas: List<Area>,
    val workspaceName: String = "",
    val isRefreshing: Boolean = false,

    // Callbacks
    val onAreaSelected: (Area) -> Unit,

    // Defaults to whether the user may manage enterprise areas
    val editAreaEnabled: Boolean = HLPermissions.check("manage_enterprise_areas")
) : SmartPinsUiState
