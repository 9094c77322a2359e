/*
 * Renders the add or edit asset flow from the view model's state stream. The first
 * AddEditAssetScreen collects that state and shows one of three things: nothing while loading, an
 * area picker, or the form. The form overload is stateless. It gets every field and callback as
 * parameters, so user actions go back to the view model as calls such as saveAsset, obtainLocation
 * or onChangeAreaRequested. Each field is a SmartPinInput that carries its own value and change
 * handler, so the screen keeps no text state. Leaving the form, by the back arrow or the state's
 * shouldLeaveScreen flag, finishes the hosting Activity.
 */
package com.renvevex.lime.controllers.smartPins.asset

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.renvevex.lime.R
import com.renvevex.lime.controllers.smartPins.SmartPinInput
import com.renvevex.lime.controllers.smartPins.UseCurrentLocationButton
import com.renvevex.lime.fragments.smartpins.AreasListScreen

/**
 * Chooses what to draw from the view model's current state. The Activity casts below require this
 * composable to be hosted in an Activity context.
 */
@Composable
fun AddEditAssetScreen(
    viewModel: AddEditAssetViewModel
) {
    val context = LocalContext.current
    // Starts from Loading, so the when below has a value before the flow emits. Collection stops
    // while the lifecycle is below its active state.
    val state by viewModel.state.collectAsStateWithLifecycle(initialValue = AddEditAssetViewModel.Loading)
    when (state) {
        // Loading draws nothing, which leaves the screen blank until real state arrives.
        AddEditAssetViewModel.Loading -> {}
        is AddEditAssetViewModel.SelectArea -> {
            // While the picker is shown, system back only cancels the area change and returns to
            // the form. It does not close the Activity.
            BackHandler {
                viewModel.onCancelAreaChange()
            }
            val areas = (state as AddEditAssetViewModel.SelectArea).areas
            val title = stringResource((state as AddEditAssetViewModel.SelectArea).title)
            // Opened in select mode, so picking an area is reported through onAreaSelected. The
            // trailing lambda also cancels the change, the same as system back.
            AreasListScreen(
                areas = areas,
                onAreaSelected = { viewModel.onAreaSelected(it) },
                selectMode = true,
                allowAddNewAreas = true,
                workspaceName = title
            ) {
                viewModel.onCancelAreaChange()
            }
        }
        is AddEditAssetViewModel.State -> {
            val model = state as AddEditAssetViewModel.State
            // The check runs on every recomposition with this state, so a state that sets the flag
            // finishes the Activity as soon as it is drawn.
            if (model.shouldLeaveScreen) {
                (context as Activity).finish()
            }
            // Maps the view model state onto the stateless form. The state's saveButtonEnabled
            // value becomes addButtonEnabled and its loading value becomes isLoading.
            AddEditAssetScreen(
                nameInput = model.nameInput,
                coordinatesInput = model.coordinatesInput,
                descriptionInput = model.descriptionInput,
                serialNumberInput = model.serialNumberInput,
                modelNumberInput = model.modelNumberInput,
                addButtonEnabled = model.saveButtonEnabled,
                isLoading = model.loading,
                areaName = model.areaName,
                titleRes = model.title,
                saveButtonRes = model.saveButtonLabel,
                obtainingLocation = model.obtainingLocation,
                onSave = {
                    viewModel.saveAsset()
                },
                navigateBack = {
                    (context as Activity).finish()
                },
                onUseCurrentLocation = {
                    viewModel.obtainLocation(context)
                },
                onChangeArea = {
                    viewModel.onChangeAreaRequested()
                }
            )
        }
    }
}

/**
 * Every callback defaults to a no-op, so this overload can be composed without a view model. The
 * save action sits in the top bar and is disabled whenever addButtonEnabled is false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddEditAssetScreen(
    nameInput: SmartPinInput,
    coordinatesInput: SmartPinInput,
    descriptionInput: SmartPinInput,
    serialNumberInput: SmartPinInput,
    modelNumberInput: SmartPinInput,
    addButtonEnabled: Boolean,
    isLoading: Boolean,
    areaName: String,
    @StringRes titleRes: Int,
    @StringRes saveButtonRes: Int,
    obtainingLocation: Boolean = false,
    onSave: () -> Unit = {},
    navigateBack: () -> Unit = {},
    onUseCurrentLocation: () -> Unit = {},
    onChangeArea: () -> Unit = {}
) {
    // Remembered outside the Column, so the scroll position survives recomposition while the user
    // types.
    val scrollState = rememberScrollState()

    Scaffold (
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(titleRes))
                },
                navigationIcon = {
                    IconButton(onClick = navigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    TextButton(onClick = onSave, enabled = addButtonEnabled) {
                        Text(stringResource(saveButtonRes))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = Color.White
                )
            )
        }
    ) {
        // The Scaffold padding keeps content below the top bar, and imePadding lifts it above the
        // on-screen keyboard. The Box stacks the loading overlay over the form.
        paddingValues -> Box(modifier = Modifier
            .padding(paddingValues)
            .imePadding(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Draws the current area name with a Change button. The tap goes to onChangeArea,
                // which the view model turns into the SelectArea state.
                ChangeArea(areaName) {
                    onChangeArea()
                }
                AssetTextInput(nameInput)
                // The coordinates field uses a decimal keyboard, and the literal is only a
                // placeholder hint. UseCurrentLocationButton below uses obtainingLocation to
                // reflect that a location request is in progress.
                AssetTextInput(coordinatesInput, KeyboardOptions(keyboardType = KeyboardType.Decimal), "33.5186,86.8104")
                UseCurrentLocationButton(obtainingLocation, onUseCurrentLocation)
                AssetTextInput(descriptionInput)
                AssetTextInput(serialNumberInput)
                AssetTextInput(modelNumberInput)
            }
            if (isLoading) {
                // Overlay that swallows focus and clicks while saving
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .focusable()
                        .clickable(onClick = {})
                        .background(Color.Black.copy(alpha = 0.5f)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The two equal-weight spacers split the free height evenly, which centres the
                    // spinner and label vertically.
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
 * Default arguments let the preview render this row without a caller.
 */
@Preview(showBackground = true)
@Composable
private fun ChangeArea(name: String = "Area name", onClick: () -> Unit = {}) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1F takes all width left after the button, which pins the Change button to the end
        // of the row.
        Text(
            text = name,
            modifier = Modifier
                .weight(1F)
                .align(Alignment.CenterVertically),
            fontWeight = FontWeight.SemiBold
        )
        // The button label is a literal string, not a string resource.
        TextButton(onClick = onClick) { Text("Change") }
    }
    // Emitted after the Row, so the divider spans the caller's Column below the area line.
    HorizontalDivider()
}

/**
 * Binds one SmartPinInput to a full-width text field. The label comes from the input's labelResId,
 * and the keyboard options come from the caller.
 */
@Composable
private fun AssetTextInput(
    input: SmartPinInput,
    options: KeyboardOptions = KeyboardOptions.Default,
    placeHolder: String = ""
) {
    // The displayed value and edits both go through the input object, so this field only shows the
    // text and forwards each change. The placeholder is drawn at half-opacity onSurface.
    TextField(
        value = input.value,
        onValueChange = input.onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        label = {
            Text(stringResource(input.labelResId))
        },
        placeholder = {
            Text(placeHolder, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
        },
        keyboardOptions = options
    )
}
