/*
 * Renders the recent calls screen with Compose. onCreateView returns a ComposeView that draws
 * RecentContactsScreen inside LimeTheme, fed by a RecentContactsViewModel scoped to this fragment.
 * The composition is disposed when the view tree's lifecycle is destroyed, so it lasts as long as
 * the fragment's view, not the fragment itself.
 */
package com.renvevex.lime.fragments.recent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.renvevex.lime.theme.LimeTheme

/**
 * The CALLS tab: the recent calls screen inside the main screen's pager.
 */
class RecentContactsFragment : Fragment() {

    private val viewModel: RecentContactsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                LimeTheme {
                    RecentContactsScreen(viewModel = viewModel)
                }
            }
        }
}
