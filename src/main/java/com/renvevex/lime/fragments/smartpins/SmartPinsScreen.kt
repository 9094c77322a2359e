package com.renvevex.lime.fragments.smartpins

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.talsatra.baseclient.activities.main_activity.DrawerHolder
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.fragments.location.LocationTracking

@Composable
fun SmartPinsScreen(viewModel: SmartPinsViewModel) {
    // Until the view model emits, an empty area list with a no-op selection handler is shown, so
    // taps before the first state do nothing.
    val state = viewModel.state.collectAsStateWithLifecycle(initialValue = SmartAreas(listOf(), "", onAreaSelected = {}))
    // Also cast to DrawerHolder below. If the context is not one, the drawer buttons do nothing.
    val context = LocalContext.current

    // Registered on every composition so the launcher survives recomposition. Only the show-asset
    // screen is started through it, because only that screen's result is read.
    val showAssetLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if(result.resultCode == Activity.RESULT_OK) {
            // A cancelled result, or one without an "asset_uuid" extra, leaves the highlight
            // unchanged.
            result.data?.getStringExtra("asset_uuid")?.let {
                viewModel.highlightAsset(it)
            }
        }
    }

    // Every location reported while this screen is composed is passed to the view model.
    LocationTracking { location -> viewModel.updateCurrentLocation(location) }

    // Any state other than SmartAreas or SmartPins renders nothing.
    when(val uiState = state.value) {
        is SmartAreas ->
            AreasListScreen(
                areas = uiState.areas,
                onAreaSelected = uiState.onAreaSelected,
                isRefreshing = uiState.isRefreshing,
                allowAddNewAreas = uiState.editAreaEnabled,
                onAddArea = {
                    context.startActivity(LimeSingleActivity.createAddAreaIntent(context))
                },
                onEditArea = {
                    context.startActivity(LimeSingleActivity.createUpdateAreaIntent(context, it.uuid))
                },
                onDeleteArea = {
                    viewModel.deleteArea(it)
                },
                workspaceName = uiState.workspaceName,
                onRefresh = { viewModel.refreshSmartPins() },
                onOpenDrawer = {
                    (context as? DrawerHolder)?.openDrawer()
                },
            )
        is SmartPins ->
            AssetsListScreen(
                area = uiState.area,
                assets = uiState.pins,
                onBackPressed = { viewModel.selectArea() },
                isRefreshing = uiState.isRefreshing,
                editAssetEnabled = uiState.editAssetEnabled,
                onAddAsset = {
                    context.startActivity(LimeSingleActivity.createAddAssetIntent(context, uiState.area.uuid))
                },
                onOpenDrawer = {
                    (context as? DrawerHolder)?.openDrawer()
                },
                onRefresh = { viewModel.refreshSmartPins() },
                onAssetSelected = {
                    showAssetLauncher.launch(LimeSingleActivity.createShowAssetIntent(context, it.uuid))
                },
                onEditAsset = {
                    context.startActivity(LimeSingleActivity.createUpdateAssetIntent(context, it.uuid))
                },
                onDeleteAsset = {
                    viewModel.deleteAsset(it)
                },
                onAddAssetAtLocation = {
                    context.startActivity(LimeSingleActivity.createAddAssetIntent(context, uiState.area.uuid, it))
                },
                assetsTab = uiState.assetsTab,
                onAssetsTabChanged = uiState.onAssetsTabChanged,
                searchQuery = uiState.searchQuery,
                onSearchQueryChanged = uiState.onSearchQueryChanged,
                highlightedAssetUuid = uiState.highlightedAssetUuid,
            )
        else -> Unit
    }
}
