/*
 * Builds the app's navigation graph: each destination route is registered with the screen or
 * dialog that draws it. The class is itself a function of NavGraphBuilder, so it can be passed
 * wherever a graph-building lambda is expected. Several screens are handled by route objects built
 * from the activity. The two asset screens create their view models through ViewModelProvider,
 * scoped to the back stack entry and using factories held by the activity. The dialogs report
 * confirmation to the activity's view model.
 */
package com.renvevex.lime.controllers

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import com.renvevex.lime.controllers.dialogs.AuthErrorDialog
import com.renvevex.lime.controllers.dialogs.UpgradeDialog
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetScreen
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetScreen
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel

internal class LimeSingleActivityNavGraph(
    private val activity: LimeSingleActivity,
    private val navController: NavHostController
) : (NavGraphBuilder) -> Unit {
    /**
     * Runs once per graph build and registers each destination on the given builder; it draws
     * nothing by itself.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        navHost.composable(
            NavigationDestination.AboutScreen.destination
        ) {
            aboutDestinationContent(this, it)
        }

        navHost.composable(
            NavigationDestination.ImageResize.destination
        ) {
            // A new route object is built on each composition and then invoked with the
            // composable's receiver scope and its back stack entry.
            ImageResizeRoute(activity)(this, it)
        }

        navHost.composable(
            NavigationDestination.MediaShare.destination
        ) {
            ShareMediaDestination(activity)(this, it)
        }

        navHost.composable(
            NavigationDestination.AddEditArea.destination
        ) {
            AddEditAreaDestination(activity)(this, it)
        }

        navHost.composable(
            NavigationDestination.RecentCalls.destination
        ) {
            RecentContactsDestination(activity)(this, it)
        }

        // Add / Edit Asset
        navHost.composable(
            "${NavigationDestination.AddEditAsset.destination}?asset_uuid={asset_uuid}",
            arguments = listOf(
                navArgument(
                    "asset_uuid",
                ) {
                    // Makes the query parameter optional, so the route can open without an id;
                    // getString then returns null and the screen opens in add mode.
                    nullable = true
                })
        ) { stackEntry: NavBackStackEntry ->
            val editAssetUuid = stackEntry.arguments?.getString("asset_uuid")
            val addEditAssetVM: AddEditAssetViewModel
            // A null id means a new asset. Otherwise the screen edits an existing one: for
            // example, a route ending "?asset_uuid=abc" yields "abc" here.
            if (null == editAssetUuid) {
                // The provider is keyed to the back stack entry. A view model already stored for
                // this entry is returned, and the factory runs only the first time; the instance
                // is cleared when the entry leaves the back stack.
                addEditAssetVM = ViewModelProvider(
                    stackEntry,
                    object : AbstractSavedStateViewModelFactory(
                        stackEntry,
                        activity.intent.extras
                    ) {
                        override fun <T : ViewModel> create(
                            key: String,
                            modelClass: Class<T>,
                            handle: SavedStateHandle
                        ): T {
                            // The handle is seeded from the activity's intent extras. The result
                            // is cast to T, which is the AddEditAssetViewModel class requested two
                            // lines below.
                            return activity.addEditAssetViewModelFactory.create(handle) as T
                        }
                    })[AddEditAssetViewModel::class.java]
            } else {
                // The id is passed as default arguments so the SavedStateHandle holds "asset_uuid"
                // for the view model to read.
                val args = Bundle()
                args.putString("asset_uuid", editAssetUuid)
                addEditAssetVM = ViewModelProvider(
                    stackEntry,
                    object : AbstractSavedStateViewModelFactory(
                        stackEntry,
                        args
                    ) {
                        override fun <T : ViewModel> create(
                            key: String,
                            modelClass: Class<T>,
                            handle: SavedStateHandle
                        ): T {
                            return activity.addEditAssetViewModelFactory.create(handle) as T
                        }
                    })[AddEditAssetViewModel::class.java]
            }
            AddEditAssetScreen(addEditAssetVM)
        }

        // Show Asset
        navHost.composable(
            NavigationDestination.ShowAsset.destination
        ) { stackEntry ->
            val showAssetVM: ShowAssetViewModel = ViewModelProvider(
                stackEntry,
                object : AbstractSavedStateViewModelFactory(
                    stackEntry,
                    activity.intent.extras
                ) {
                    override fun <T : ViewModel> create(
                        key: String,
                        modelClass: Class<T>,
                        handle: SavedStateHandle
                    ): T {
                        // Same pattern as the asset editor: the handle starts from the activity's
                        // intent extras and is passed to the activity's factory.
                        return activity.showAssetViewModelFactory.create(handle) as T
                    }
                })[ShowAssetViewModel::class.java]

            // The navigation controller is handed to the screen so it can move to other
            // destinations.
            ShowAssetScreen(showAssetVM, navController)
        }

        // Upgrade Dialog
        navHost.dialog(NavigationDestination.UpgradeDialog.destination) {
            // The dialog reads the app name from the activity's view model and reports
            // confirmation back to that view model.
            UpgradeDialog(
                appName = activity.viewModel.getAppName(),
                onConfirm = {
                    activity.viewModel.onUpgradeConfirmed()
                })
        }

        // Auth Error Dialog
        navHost.dialog(NavigationDestination.AuthErrorDialog.destination) {
            // Confirmation is forwarded to the activity's view model.
            AuthErrorDialog(onConfirm = {
                activity.viewModel.onAuthErrorDialogConfirmed()
            })
        }
    }
}
