/*
 * Shows the recent contacts screen in external-activity mode, where going back finishes the host
 * activity.
 */
package com.renvevex.lime.controllers

import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.renvevex.lime.fragments.recent.RecentContactsScreen
import com.renvevex.lime.fragments.recent.RecentContactsViewModel

class RecentContactsDestination(private val activity: LimeSingleActivity) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // Scoped to the activity rather than the back stack entry.
        val viewModel by activity.viewModels<RecentContactsViewModel>()
        // As the view model lives in the activity's store, it outlasts leaving this destination
        // and is shared with any other activity-scoped lookup of that class.
        RecentContactsScreen(
            viewModel = viewModel,
            externalActivity = true,
            onNavigationBack = { activity.finish() }
        )
    }
}
