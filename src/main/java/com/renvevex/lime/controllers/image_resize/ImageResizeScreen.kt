/*
 * Displays a chosen image, lets the user pick between the two size labels, and turns the view
 * model's state into either this screen or a finished activity result. The one-argument
 * ImageResizeScreen collects the view model's state and forwards each state to the stateless
 * overload, passing the matching button and dialog flags plus the view model callbacks. The
 * stateless overload keeps the dropdown selection itself and reports it only when Send is pressed,
 * as a Boolean. Success and Fail are terminal: they set the hosting Activity's result and finish
 * it instead of drawing anything.
 */
package com.renvevex.lime.controllers.image_resize

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.renvevex.lime.R

/**
 * Maps each view model state to UI flags. Initial relies on the overload's defaults (Send enabled,
 * no dialog), Processing disables Send, and ProcessingError also shows the error dialog.
 */
@Composable
fun ImageResizeScreen(imageResizeViewModel: ImageResizeViewModel) {
    // Collection pauses while the lifecycle is below STARTED. Because state is a delegated
    // property, Kotlin cannot smart-cast it, which is why each branch casts it explicitly.
    val state by imageResizeViewModel.state.collectAsStateWithLifecycle()
    // Any state not listed falls into the empty else branch and draws nothing.
    when (state) {
        is ImageResizeViewModel.State.Initial -> ImageResizeScreen(
            imageUri = (state as ImageResizeViewModel.State.Initial).uri,
            onSendButtonClicked = imageResizeViewModel::onSendButtonClicked,
            navigateBack = { imageResizeViewModel.onNavigationBack() }
        )

        is ImageResizeViewModel.State.Processing -> ImageResizeScreen(
            imageUri = (state as ImageResizeViewModel.State.Processing).uri,
            enableSendButton = false,
            onSendButtonClicked = imageResizeViewModel::onSendButtonClicked,
            showErrorDialog = false,
            navigateBack = { imageResizeViewModel.onNavigationBack() }
        )

        is ImageResizeViewModel.State.ProcessingError -> ImageResizeScreen(
            imageUri = (state as ImageResizeViewModel.State.ProcessingError).uri,
            enableSendButton = false,
            onSendButtonClicked = imageResizeViewModel::onSendButtonClicked,
            showErrorDialog = true,
            onErrorDialogDismiss = imageResizeViewModel::onErrorDialogDismissed,
            navigateBack = { imageResizeViewModel.onNavigationBack() }
        )

        is ImageResizeViewModel.State.Success -> {
            // This empty Intent carries the result back to the caller that started this Activity.
            val intent = Intent()
            (state as ImageResizeViewModel.State.Success).originalName?.let {
                // The name extra is added only when originalName is neither null nor empty. For
                // example, null or "" leaves the intent without the extra, while "photo.jpg" adds
                // it.
                if (it.isNotEmpty()) {
                    intent.putExtra("resize_image_name", (state as ImageResizeViewModel.State.Success).originalName)
                }
            }
            // The result image is returned as the intent's data URI, not as an extra.
            intent.data = (state as ImageResizeViewModel.State.Success).uri
            val context = LocalContext.current
            // This requires the composition's context to be the Activity itself. Any other Context
            // type makes the cast throw.
            var activity = context as Activity
            // The result is set before finish() so that it is the one delivered to the caller.
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        is ImageResizeViewModel.State.Fail -> {
            val context = LocalContext.current
            var activity = context as Activity
            // A cancelled result carries no intent, so the caller receives neither a URI nor a
            // name.
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
        else -> {}
    }
}

/**
 * Uses the default flags, so the preview shows the Initial look with Send enabled and no dialog.
 */
@Preview
@Composable
fun ImageResizeScreenPreview() {
    val imageUri = Uri.parse("http://example.com/image.jpg")
    ImageResizeScreen(
        imageUri = imageUri,
        onSendButtonClicked = {}
    )
}

/**
 * Stateless form, driven only by its parameters, which makes it usable both from the view model
 * wrapper and from the preview.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageResizeScreen(
    imageUri: Uri,
    onSendButtonClicked: (Boolean) -> Unit,
    enableSendButton: Boolean = true,
    showErrorDialog: Boolean = false,
    onErrorDialogDismiss: (() -> Unit)? = {},
    navigateBack: (() -> Unit)? = {}
) {
    // The order matters. Index 0 is the initial selection, and index 1 is the label the Send
    // handler compares against to produce true.
    val resizeOptionLabels = arrayOf(
        stringResource(R.string.image_resize_screen_dropdown_menu_item_full),
        stringResource(R.string.image_resize_screen_dropdown_menu_item_standard)
    )
    // Plain remember, so an open menu closes again after a configuration change.
    var dropDownExpanded by remember { mutableStateOf(false) }
    // Stores the label text itself and survives configuration changes. Selection is therefore
    // identified by comparing strings, not by index.
    var selectedOptionText by rememberSaveable { mutableStateOf(resizeOptionLabels[0]) }

    if (showErrorDialog) {
        // onDismissRequest is empty, so back presses and outside taps do not close the dialog. It
        // stays visible while showErrorDialog is true and goes away only once OK leads the caller
        // to change the state.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(onClick = {
                    onErrorDialogDismiss?.invoke()
                }) {
                    Text(text = stringResource(R.string.common_ok))
                }
            },
            title = { Text(text = stringResource(R.string.common_error)) },
            text = { Text(text = stringResource(R.string.image_resize_screen_could_not_process_image)) }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                navigationIcon = {
                    IconButton(onClick = { navigateBack?.invoke() }) {
                        Icon(
                            painter = painterResource(id = R.drawable.baseline_arrow_back_24),
                            contentDescription = stringResource(R.string.common_back_arrow)
                        )
                    }
                }
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .background(Color.Black),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // weight(1f) gives the image all the height left after the dropdown and the
                // button. ContentScale.Fit keeps the whole image visible with its aspect ratio
                // preserved.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(imageUri)
                        .crossfade(true)
                        .build(),
                    contentDescription = stringResource(R.string.image_resize_screen_image_description),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Fit
                )
                // Aligned to the end of the column so the selector sits on the right, above the
                // Send button.
                ExposedDropdownMenuBox(
                    expanded = dropDownExpanded,
                    onExpandedChange = {
                        dropDownExpanded = it
                    },
                    modifier = Modifier
                        .padding(16.dp)
                        .align(Alignment.End)
                ) {
                    // Read-only with an ignored onValueChange, so the field changes only through
                    // menu clicks. menuAnchor positions the menu relative to this field.
                    TextField(
                        value = selectedOptionText,
                        readOnly = true,
                        onValueChange = {},
                        label = {},
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = dropDownExpanded)
                        },
                        modifier = Modifier.menuAnchor()
                    )
                    ExposedDropdownMenu(
                        expanded = dropDownExpanded,
                        onDismissRequest = {
                            dropDownExpanded = false
                        }
                    ) {
                        // Each item writes its label into selectedOptionText and closes the menu.
                        // Picking the already-selected item just closes it.
                        resizeOptionLabels.forEach { selectionOption ->
                            DropdownMenuItem(
                                text = {
                                    Text(text = selectionOption)
                                },
                                onClick = {
                                    selectedOptionText = selectionOption
                                    dropDownExpanded = false
                                }
                            )
                        }
                    }
                }
                // The Box gives the button a full-width area so it can align to the bottom end.
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // For example, with the standard label selected the callback receives true,
                    // and with the full label it receives false. The button is disabled in the
                    // Processing and ProcessingError states, so no second send can start from
                    // there.
                    Button(
                        onClick = {
                            // true when the "standard" (resized) option is chosen
                            onSendButtonClicked(selectedOptionText == resizeOptionLabels[1])
                        },
                        modifier = Modifier
                            .padding(16.dp)
                            .align(Alignment.BottomEnd),
                        enabled = enableSendButton
                    ) {
                        Text(text = stringResource(R.string.common_send))
                    }
                }
            }
        }
    )
}
