/*
 * Renders an upgrade prompt whose message has appName filled into its format argument, plus a
 * preview that shows it with sample values. It holds no state: the caller decides when to compose
 * it.
 */
package com.renvevex.lime.controllers.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.renvevex.lime.R

/**
 * Alert dialog showing the INVALID_PROTOCOL_MSG text for [appName].
 */
@Composable
fun UpgradeDialog(
    appName: String ="",
    onConfirm: () -> Unit = {}
) {
    // Dismiss requests are ignored, so the update button is the only way to act on the prompt.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = { onConfirm() }) {
                Text(stringResource(R.string.UPDATE_NOW))
            }
        },
        title = {
            Text(stringResource(R.string.APP_OUTDATED_MSG))
        },
        text = {
            Text(stringResource(R.string.INVALID_PROTOCOL_MSG, appName))
        }
    )
}

@Composable
@Preview
fun PreviewUpgradeDialog() {
    // A sample name gives the message's format argument a value; the no-op onConfirm leaves the
    // button inert in the preview.
    UpgradeDialog(
        appName = "Lime",
        onConfirm = {}
    )
}
