package com.renvevex.lime.fragments.smartpins

import androidx.compose.runtime.MutableState

import com.renvevex.lime.smartpins.Area

// An empty query keeps every area; otherwise names are matched case-insensitively.
fun AreaSearchFilter(
    searchQuery: MutableState<String>,
    areas: List<Area>
): List<Area> {
    // An empty query returns the input list itself, not a copy.
    return if (searchQuery.value.isEmpty()) {
        areas
    } else {
        // Keeps input order. For example, query "dock" matches "Loading Dock".
        areas.filter { area ->
            area.name.contains(searchQuery.value, ignoreCase = true)
        }
    }
}
