/*
 * Renders a read-only text field that shows the selected workspace's name and is anchored to a
 * dropdown menu listing the given workspaces. The caller owns the shared expanded and
 * selectedWorkspace states, and Content must run inside an ExposedDropdownMenuBox scope, which
 * supplies menuAnchor and ExposedDropdownMenu. Picking an item sets the selection, passes the
 * workspace to changeWorkspace, then closes the menu.
 */
package com.renvevex.lime.controllers.shareMedia

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.renvevex.libballyhooj.client.models.Workspace

internal class SelectWorkboxMenuBox(
    private val selectedWorkspace: MutableState<Workspace>,
    private val expanded: MutableState<Boolean>,
    private val workspaces: List<Workspace>,
    private val changeWorkspace: (Workspace) -> Unit,
) {
    /**
     * Text typed into the field is ignored, so the shown name changes only when a menu item is
     * picked.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // A workspace with a null name shows an empty label, here and in the menu
        // items.
        TextField(
            value = selectedWorkspace.value.name.orEmpty(),
            onValueChange = NoOpNameChange,
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .background(MaterialTheme.colorScheme.secondaryContainer),
            readOnly = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
            singleLine = true,
        )
        // Dismissing the menu only closes it and leaves the selection as it was, and remember
        // keeps one lambda across recompositions.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = remember { { expanded.value = false } }
        ) {
            // Items keep list order, and an empty list gives an empty menu; the new selection is
            // stored before changeWorkspace is called.
            workspaces.forEach { workbox ->
                DropdownMenuItem(
                    text = { Text(text = workbox.name.orEmpty()) },
                    onClick = {
                        selectedWorkspace.value = workbox
                        changeWorkspace(workbox)
                        expanded.value = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
                )
            }
        }
    }
}
