/*
 * Shows the selected workspace's name in a text field that anchors an exposed dropdown, and lists
 * every workspace below it. The caller owns both the expanded flag and the selection; this code
 * only reports events through its callbacks. A workspace without a name is shown as an empty
 * string, both in the field and in the menu.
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
import androidx.compose.ui.Modifier
import com.renvevex.libballyhooj.client.models.Workspace

/**
 * The read-only workspace field and its menu inside an ExposedDropdownMenuBox. Picking a
 * workspace reports it to onWorkspaceSelected and changeWorkspace, then closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.WorkspaceDropdownContent(
    selectedWorkspace: Workspace,
    onWorkspaceSelected: (Workspace) -> Unit,
    expanded: Boolean,
    onDismiss: () -> Unit,
    workspaces: List<Workspace>,
    changeWorkspace: (Workspace) -> Unit,
) {
    // The field is read-only and has a no-op change handler, so typing never changes the value.
    // PrimaryNotEditable marks the anchor as non-editable, so the box handles taps on it as menu
    // clicks rather than as text input.
    TextField(
        value = selectedWorkspace.name.orEmpty(),
        onValueChange = NoOpNameChange,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
            .background(MaterialTheme.colorScheme.secondaryContainer),
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        singleLine = true,
    )
    // Whether the menu is visible depends only on expanded. onDismiss serves both as the dismiss
    // request and as the last step of a pick, so the caller must set expanded to false there or
    // the menu stays open.
    ExposedDropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
        // One row per list entry, so duplicate workspaces give duplicate rows. A click passes the
        // same workspace first to onWorkspaceSelected, then to changeWorkspace.
        workspaces.forEach { workspace ->
            DropdownMenuItem(
                text = { Text(text = workspace.name.orEmpty()) },
                onClick = {
                    onWorkspaceSelected(workspace)
                    changeWorkspace(workspace)
                    onDismiss()
                },
                contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding,
            )
        }
    }
}
