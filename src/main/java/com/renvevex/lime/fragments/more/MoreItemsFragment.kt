/*
 * Hosts a Compose screen inside the fragment's inflated view and shares a view model with the
 * hosting activity. Injection in onCreate sets the factory that the lazily created view model
 * needs, so the view model must not be read before then. The screen reports a chosen page back,
 * and the fragment turns messages and calls into activity launches.
 */
package com.renvevex.lime.fragments.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.adapters.MainScreenFragmentAdapter
import com.renvevex.lime.controllers.LimeSingleActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.theme.LimeTheme
import com.renvevex.lime.viewmodels.AppMainScreenViewModel
import javax.inject.Inject

class MoreItemsFragment : Fragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * The view model is scoped to the activity, so other fragments of that activity get the same
     * instance, and the factory lambda runs only on first access.
     */
    private val viewModel by activityViewModels<AppMainScreenViewModel> { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before onCreateView reads viewModel, or reading the lateinit factory
        // throws.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.recent_contacts_fragment, container, false)
        val composeView: ComposeView = view.findViewById(R.id.compose_view)
        // Disposal is tied to the fragment view's lifecycle, so the composition is released when
        // the view is destroyed even while the fragment itself lives on.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView.setContent {
            LimeTheme {
                // Any page other than MESSAGES or CALLS falls to the empty branch and is ignored.
                MoreItemsScreen(viewModel, { page ->
                    when (page) {
                        MainScreenFragmentAdapter.Page.MESSAGES -> {
                            val activity = requireActivity()
                            activity.startActivity(
                                ContainerActivity.createMessagesIntent(activity)
                            )
                        }

                        MainScreenFragmentAdapter.Page.CALLS -> {
                            val activity = requireActivity()
                            activity.startActivity(
                                LimeSingleActivity.createRecentCallsIntent(activity)
                            )
                        }

                        else -> {}
                    }
                })
            }
        }
        return view
    }
}
