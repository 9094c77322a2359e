/*
 * Unwraps the filtered-areas state and passes its current list to AreasList inside a Box scope,
 * with the flag and callbacks unchanged.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.renvevex.lime.smartpins.Area

@Composable
fun BoxScope.AreasListScreenContent(
    filteredAreas: MutableState<List<Area>>,
    allowAddNewAreas: Boolean,
    onAreaSelected: (Area) -> Unit,
    onDeleteArea: (Area) -> Unit,
    onEditArea: (Area) -> Unit
) {
    // Reading filteredAreas.value here makes this composable recompose whenever that state's list
    // changes.
    AreasList(
        filteredAreas = filteredAreas.value,
        allowAddNewAreas = allowAddNewAreas,
        onAreaSelected = onAreaSelected,
        onDeleteArea = onDeleteArea,
        onEditArea = onEditArea
    )
}
