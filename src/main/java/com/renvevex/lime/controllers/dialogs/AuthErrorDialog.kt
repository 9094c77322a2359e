/*
 * Renders an authentication-error alert with a title, a message and one OK button that calls
 * onConfirm. It holds no state, so the caller shows it by composing it and closes it by no longer
 * composing it.
 */
package com.renvevex.lime.controllers.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.renvevex.lime.R

/**
 * AuthErrorDialog shows authentication failure states.
 */
@Composable
fun AuthErrorDialog(
    onConfirm: () -> Unit = {}
) {
    // The empty onDismissRequest makes back presses and outside taps do nothing, so the OK button
    // is the only way out.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = { onConfirm() }) {
                Text(stringResource(R.string.OK))
            }
        },
        title = {
            Text(stringResource(R.string.AUTHENTICATION_ERROR))
        },
        text = {
            Text(stringResource(R.string.AUTHENTICATION_ERROR_MSG))
        }
    )
}
