package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState
import com.renvevex.lime.smartpins.Area
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Refreshes the filtered list from [searchQuery] and [areas]; query work runs on **[Dispatchers.Default]**.
 */
suspend fun AreasListFilterEffect(
    filteredAreas: MutableState<List<Area>>,
    searchQuery: MutableState<String>,
    areas: List<Area>,
) {
    // The filter runs on Default, and filteredAreas is written only after withContext returns,
    // back on the caller's context.
    filteredAreas.value =
        withContext(Dispatchers.Default) { AreaSearchFilter(searchQuery, areas) }
}
