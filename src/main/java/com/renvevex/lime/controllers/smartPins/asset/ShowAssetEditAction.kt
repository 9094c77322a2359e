package com.renvevex.lime.controllers.smartPins.asset

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Displays the edit button for the top bar actions if editing is allowed. */
@Composable
fun RowScope.ShowAssetEditAction(
    canEdit: Boolean,
    onEdit: () -> Unit,
) {
    // When editing is not allowed, nothing is emitted, so the row gets no empty slot.
    if (canEdit) {
        IconButton(
            onClick = onEdit,
            content = { Icon(Icons.Filled.Edit, contentDescription = "Edit") },
        )
    }
}
