/*
 * Renders the screen for adding or editing an area from the state of AddEditAreaViewModel. The
 * first overload collects that state, passes its fields to the second overload, and sends save,
 * back and current-location events to the view model or to the hosting Activity. The second
 * overload has no state of its own. It draws a top bar with the save action, a scrollable form
 * with two text inputs and the current-location button, and a dimmed overlay over the form while
 * loading. Each text field takes its value, change callback and label from a SmartPinInput, so
 * edits go straight to that input's handler.
 */
package com.renvevex.lime.controllers.smartPins.area

import android.app.Activity
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.renvevex.lime.R
import com.renvevex.lime.controllers.smartPins.SmartPinInput
import com.renvevex.lime.controllers.smartPins.UseCurrentLocationButton

@Composable
fun AddEditAreaScreen(viewModel: AddEditAreaViewModel){
    val context = LocalContext.current
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, and each
    // new state recomposes this function.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Once the view model sets shouldLeaveScreen, the hosting Activity is finished. The cast
    // requires LocalContext to be an Activity or it throws ClassCastException, and the back action
    // below makes the same cast.
    if (state.shouldLeaveScreen){
        (context as Activity).finish()
    }
    // Every default of the second overload is overridden here, so obtainingLocation and all three
    // callbacks come from the view model.
    AddEditAreaScreen(
        nameInput = state.nameInput,
        coordinatesInput = state.coordinatesInput,
        addButtonEnabled = state.saveButtonEnabled,
        isLoading = state.loading,
        titleRes = state.title,
        saveButtonRes = state.saveButtonLabel,
        obtainingLocation = state.obtainingLocation,
        onSave = { viewModel.saveArea() },
        navigateBack = { (context as Activity).finish() },
        onUseCurrentLocation = { viewModel.obtainLocation(context) },
    )
}

/**
 * Takes plain values and callbacks, so it can be shown with fixed inputs. The callbacks default to
 * no-ops and obtainingLocation defaults to false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditAreaScreen(
    nameInput: SmartPinInput,
    coordinatesInput: SmartPinInput,
    addButtonEnabled: Boolean,
    isLoading: Boolean,
    @StringRes titleRes: Int,
    @StringRes saveButtonRes: Int,
    obtainingLocation: Boolean = false,
    onSave: () -> Unit = {},
    navigateBack: () -> Unit = {},
    onUseCurrentLocation: () -> Unit = {},
) {
    val scrollState = rememberScrollState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(titleRes)) },
                navigationIcon = {
                    IconButton(onClick = navigateBack, content = ComposableSingletonsAddEditAreaScreen.lambda1)
                },
                actions = {
                    TextButton(onClick = onSave, enabled = addButtonEnabled) { Text(stringResource(saveButtonRes), color = Color.White) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
            // verticalScroll lets the form scroll when it is taller than the space left.
            // imePadding adds bottom padding the height of the keyboard, so the lower inputs can
            // scroll above it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                AreaTextInput(nameInput)
                // The placeholder shows the expected form: two decimal numbers separated by a
                // comma with no space.
                AreaTextInput(coordinatesInput,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    placeHolder = "33.5186,86.8104")
                UseCurrentLocationButton(
                    obtainingLocation = obtainingLocation,
                    onUseCurrentLocation = onUseCurrentLocation
                )
            }
            // The overlay is declared after the form in the same Box, so it is drawn on top and
            // fills the content area below the top bar. Its focusable modifier lets it take focus
            // while loading.
            if (isLoading) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .focusable()
                        .clickable { /* no-op: prevent clicks from passing through */ }
                        .background(Color.Black.copy(alpha = 0.5f)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The two spacers have equal weight and split the free height, which centers
                    // the indicator and its text vertically.
                    Spacer(Modifier.weight(1f))
                    CircularProgressIndicator()
                    Text(stringResource(R.string.loading))
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Shared by both form fields. Only the keyboard type and the placeholder differ between calls, and
 * the placeholder defaults to empty text.
 */
@Composable
private fun AreaTextInput(
    input: SmartPinInput,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    placeHolder: String = ""
){
    val value = input.value
    // The field shows input.value and reports each edit through input.onValueChange, so the text
    // changes only when the owner of the SmartPinInput supplies a new value. The placeholder is
    // drawn at half alpha.
    TextField(
        value,
        onValueChange = input.onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        label = {
            Text(stringResource(input.labelResId))
        },
        placeholder = {
            Text(placeHolder, color = MaterialTheme.colorScheme.onSurface.copy(.5f))
        },
        keyboardOptions = keyboardOptions
    )
}
