/*
 * Hosts the app's Compose navigation graph in one activity whose start screen comes from the
 * launching intent, which the companion builders fill with a route plus that screen's arguments.
 * onCreate injects the factories, may bring a picture-in-picture window back or minimize a call,
 * and then sets the content. LimeSingleApp watches the view model's flows, opening or popping
 * dialog routes and launching activities or services outside the graph, and reports each handled
 * change back. The activity registers with CurrentActivity while resumed, and the file ends with
 * helpers that build SavedStateHandle-aware view models scoped to a back stack entry.
 */
package com.renvevex.lime.controllers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.net.toUri
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.savedstate.SavedStateRegistryOwner
import android.content.ActivityNotFoundException
import com.renvevex.lime.services.HLInCallService
import com.renvevex.lime.theme.LimeTheme
import com.google.android.gms.maps.model.LatLng
import com.renvevex.lime.LimeApp
import com.renvevex.lime.controllers.contracts.LoginHandler
import com.renvevex.lime.controllers.contracts.LoginNextIntentProvider
import com.renvevex.lime.controllers.image_resize.ImageResizeViewModel
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel
import com.renvevex.lime.controllers.smartPins.area.AddEditAreaViewModel
import com.renvevex.lime.controllers.smartPins.asset.AddEditAssetViewModel
import com.renvevex.lime.controllers.smartPins.asset.ShowAssetViewModel
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.events.MinimizeCallEvent
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.models.CurrentActivity
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class LimeSingleActivity : ComponentActivity(), LoginNextIntentProvider, LoginHandler {
    /**
     * Each builder targets this activity and puts a route under ARG_DESTINATION, which
     * initialDestination later returns as the NavHost start screen; the other extras are that
     * screen's arguments, which ImageResizeRoute, for one, passes on as SavedStateHandle defaults.
     */
    companion object {
        const val ARG_ASSET_UUID = "asset_uuid"
        const val ARG_AREA_UUID = "area_uuid"
        private const val ARG_DESTINATION = "destination"
        const val ARG_RESIZE_IMAGE_URI = "resize_image_uri"
        const val ARG_LOCATION = "location"
        fun createResizeImageIntent(context: Context, imageUri: Uri): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.ImageResize.destination)
            intent.putExtra(ARG_RESIZE_IMAGE_URI, imageUri)
            return intent
        }

        fun createShareMediaIntent(context: Context, mediaUris: ArrayList<Uri>): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.MediaShare.destination)
            // This literal key must stay equal to the one ShareMediaSavedStateViewModelFactory
            // looks for in its SavedStateHandle.
            intent.putExtra("share_media_uri_list", mediaUris)
            return intent
        }

        fun createAddAreaIntent(context: Context): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.AddEditArea.destination)
            return intent
        }

        fun createUpdateAreaIntent(context: Context, areaUuid: String): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.AddEditArea.destination)
            intent.putExtra(ARG_AREA_UUID, areaUuid)
            return intent
        }

        fun createAddAssetIntent(context: Context, areaUuid: String, lng: LatLng? = null): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.AddEditAsset.destination)
            intent.putExtra(ARG_AREA_UUID, areaUuid)
            // A null location is still stored under ARG_LOCATION, so readers of this extra must
            // accept null.
            intent.putExtra(ARG_LOCATION, lng)
            return intent
        }

        fun createUpdateAssetIntent(context: Context, assetUuid: String): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.AddEditAsset.destination)
            intent.putExtra(ARG_ASSET_UUID, assetUuid)
            return intent
        }

        fun createShowAssetIntent(context: Context, assetUuid: String): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.ShowAsset.destination)
            intent.putExtra(ARG_ASSET_UUID, assetUuid)
            return intent
        }

        fun createRecentCallsIntent(context: Context): Intent {
            val intent = Intent(context, LimeSingleActivity::class.java)
            intent.putExtra(ARG_DESTINATION, NavigationDestination.RecentCalls.destination)
            return intent
        }
    }

    /**
     * These lateinit fields are set by inject in onCreate; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var shareMediaViewModelFactory: ShareMediaScreenViewModel.Factory
    @Inject lateinit var imageResizeViewModelFactory: ImageResizeViewModel.Factory
    @Inject lateinit var addEditAreaViewModelFactory: AddEditAreaViewModel.Factory
    @Inject lateinit var addEditAssetViewModelFactory: AddEditAssetViewModel.Factory
    @Inject lateinit var showAssetViewModelFactory: ShowAssetViewModel.Factory
    /**
     * The delegate resolves on first access and its lambda reads viewModelFactory, so that access
     * must come after injection.
     */
    internal val viewModel: LimeSingleViewModel by viewModels { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so every @Inject field is set before anything below can reach it.
        LimeApp.appComponent.limeActivityComponent().create().inject(this)

        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this activity in the task
        // to the front instead of stacking a new one.
        if (isInPictureInPictureMode) returnFullScreen()

        // When HLGssVideoManager reports an ongoing call, a MinimizeCallEvent goes out on the
        // default EventBus to whichever subscriber handles it.
        if (HLGssVideoManager.isInCall()) {
            EventBus.getDefault().post(MinimizeCallEvent())
        }

        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // The start route is fixed once here; NavHost takes it only as the graph's first screen.
        val initialDestination = initialDestination()

        setContent {
            LimeTheme {
                LimeSingleApp(startDestination = initialDestination)
            }
        }
    }

    /**
     * Send actions win over any extra: an ACTION_SEND intent opens media share even with a
     * destination extra, an intent from createAddAreaIntent opens AddEditArea, and a launch with
     * neither falls back to AboutScreen.
     */
    private fun initialDestination(): String {
        return if (intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            NavigationDestination.MediaShare.destination
        } else {
            intent.getStringExtra(ARG_DESTINATION) ?: NavigationDestination.AboutScreen.destination
        }
    }

    private fun returnFullScreen() {
        startActivity(
            Intent(this, LimeSingleActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
    }

    override fun onResume() {
        super.onResume()
        // Adding on resume and removing on pause keeps this activity in CurrentActivity only while
        // it is in the foreground.
        CurrentActivity.add(this)
    }

    override fun onPause() {
        super.onPause()
        CurrentActivity.remove(this)
    }

    /**
     * The Compose graph from the chosen start screen, the dialogs the view model asks for, and the
     * screens outside the graph it navigates to.
     */
    @Composable
    private fun LimeSingleApp(startDestination: String) {
        val navController = rememberNavController()
        NavHost(
            navController = navController,
            startDestination = startDestination,
            builder = LimeSingleActivityNavGraph(this, navController)
        )

        // Each dialog flow has three states: show true pushes the dialog route, false pops it
        // (inclusive, so the dialog entry itself goes) and then reports the dismissal, and null
        // does nothing. LaunchedEffect is keyed on the value, so it re-runs only when the emitted
        // value changes.
        val upgradeDialog by viewModel.showUpgradeDialog.collectAsStateWithLifecycle()
        LaunchedEffect(upgradeDialog) {
            when (upgradeDialog?.show) {
                true -> navController.navigate(NavigationDestination.UpgradeDialog.destination)
                false -> {
                    navController.popBackStack(NavigationDestination.UpgradeDialog.destination, true)
                    viewModel.onUpgradeDialogDismissed()
                }
                null -> Unit
            }
        }
        val authErrorDialog by viewModel.showAuthErrorDialog.collectAsStateWithLifecycle()
        LaunchedEffect(authErrorDialog) {
            when (authErrorDialog?.show) {
                true -> navController.navigate(NavigationDestination.AuthErrorDialog.destination)
                false -> {
                    navController.popBackStack(NavigationDestination.AuthErrorDialog.destination, true)
                    viewModel.onAuthErrorDialogDismissed()
                }
                null -> Unit
            }
        }

        // A non-null target is launched once and then reported as consumed. Because the effect is
        // keyed on the value, an equal target emitted twice with no change in between launches
        // only once.
        val navigateOutside by viewModel.navigateOutside.collectAsStateWithLifecycle()
        LaunchedEffect(navigateOutside) {
            navigateOutside?.let {
                navigateOutside(it)
                viewModel.onNavigateOutsideConsumed()
            }
        }
    }

    private fun navigateOutside(target: NavigateOutside) {
        when (target) {
            is Disclaimer -> startActivity(Intent(this, DisclaimerActivity::class.java))
            is StopCallService -> startService(HLInCallService.createHangupIntent(this, false))
            is WelcomeActivity -> {
                // NEW_TASK with CLEAR_TASK finishes every screen of the task, so back cannot
                // return to a signed-in screen.
                val intent = Intent(this, com.renvevex.lime.controllers.welcome.WelcomeActivity::class.java)
                // NEW_TASK is needed with CLEAR_TASK, which only takes effect together with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
            is GooglePlayMarket -> {
                try {
                    // The market scheme is tried first; when no installed app handles it,
                    // ActivityNotFoundException is logged and the same package page opens as a web
                    // URL instead.
                    startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri()))
                } catch (anfe: ActivityNotFoundException) {
                    Timber.e(anfe)
                    startActivity(
                        Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=$packageName".toUri())
                    )
                }
            }
        }
    }

    fun onAuthenticationFailed(e: Throwable?) {
        // Only forwards the error, which may be null, to the view model.
        viewModel.onAuthenticationFailed(e)
    }

    fun onAuthenticationSuccess(info: HLAuthenticatedUser) {}

    /**
     * Both answers recompute the start route from the current intent on every call; only a
     * media-share start hands the launching intent, with its shared media extras, back to the
     * login flow and reports that this activity handles login navigation.
     */
    override fun getLoginIntent(): Intent? =
        if (initialDestination() == NavigationDestination.MediaShare.destination) intent else null

    override fun getHandlesLoginNavigation(): Boolean =
        initialDestination() == NavigationDestination.MediaShare.destination
}


// Lazily obtains a ViewModel scoped to this back stack entry, built by viewModelProducer from its SavedStateHandle.
inline fun <reified VM : ViewModel> NavBackStackEntry.assistedViewModel(
    arguments: Bundle?,
    noinline viewModelProducer: (SavedStateHandle) -> VM,
): Lazy<VM> =
    lazy {
        // ViewModelProvider returns the instance already in this entry's ViewModelStore when one
        // exists, so viewModelProducer runs only on the first creation; the lazy defers even that
        // lookup until value is first read.
        ViewModelProvider(this, createSavedStateViewModelFactory(arguments, viewModelProducer))[VM::class.java]
    }

@PublishedApi
internal inline fun <VM : ViewModel> SavedStateRegistryOwner.createSavedStateViewModelFactory(
    defaultArgs: Bundle?,
    noinline creator: (SavedStateHandle) -> VM,
): ViewModelProvider.Factory =
    object : AbstractSavedStateViewModelFactory(this, defaultArgs) {
        // The unchecked cast holds only when creator returns an instance of the class being
        // requested.
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(
            key: String,
            modelClass: Class<VM>,
            handle: SavedStateHandle,
        ): VM =
            (creator(handle) as VM)
    }
