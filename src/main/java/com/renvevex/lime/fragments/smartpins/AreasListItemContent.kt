/*
 * Renders one row of a lazy area list by looking up the area at the given index, wrapping it in
 * select, delete and edit handlers for AreaItem, and drawing a divider beneath it.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import com.renvevex.lime.smartpins.Area

@Composable
fun LazyItemScope.AreasListItemContent(
    index: Int,
    filteredAreas: List<Area>,
    allowAddNewAreas: Boolean,
    onAreaSelected: (Area) -> Unit,
    onDeleteArea: (Area) -> Unit,
    onEditArea: (Area) -> Unit
) {
    // The index must lie within filteredAreas, or this throws IndexOutOfBoundsException.
    val area = filteredAreas[index]
    AreaItem(
        name = area.name,
        editEnabled = allowAddNewAreas,
        onClick = AreaSelectedClick(
            onAreaSelected = onAreaSelected,
            area = area
        ),
        onDelete = AreaDeleteClick(onDeleteArea = onDeleteArea, area = area),
        onEdit = AreaEditClick(onEditArea = onEditArea, area = area)
    )
    // A divider follows every row, including the last one.
    HorizontalDivider()
}
