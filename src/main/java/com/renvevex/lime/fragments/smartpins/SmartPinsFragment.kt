/*
 * Renders the smart pins screen with Compose, backed by a SmartPinsViewModel that is built by an
 * injected ViewModelProvider.Factory. The viewModels lazy reads viewModelFactory only on first
 * access, so onCreate must inject the fragment before anything touches viewModel. onCreateView
 * then draws SmartPinsScreen inside LimeTheme.
 */
package com.renvevex.lime.fragments.smartpins

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.renvevex.lime.LimeApp
import com.renvevex.lime.theme.LimeTheme
import javax.inject.Inject

/**
 * The SMART_PINS tab of the main screen: hosts SmartPinsScreen with its view model.
 */
class SmartPinsFragment : Fragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel by viewModels<SmartPinsViewModel> { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before the viewModel lazy can first read viewModelFactory.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // The composition is disposed with the view lifecycle. A view rebuilt after a trip through
        // the back stack composes again, while viewModel keeps its state across the rebuild.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            LimeTheme {
                SmartPinsScreen(viewModel)
            }
        }
    }
}
