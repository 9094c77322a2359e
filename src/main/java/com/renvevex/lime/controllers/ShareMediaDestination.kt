package com.renvevex.lime.controllers

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreen
import com.renvevex.lime.controllers.shareMedia.ShareMediaScreenViewModel

class ShareMediaDestination(private val activity: LimeSingleActivity) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // Read on every composition; null extras leave the saved-state handle without default
        // arguments.
        val extras: Bundle? = activity.intent.extras

        // Scoped to the back stack entry, with the intent extras as default arguments.
        val viewModel by lazy {
            // the factory that also reads the shared URIs (EXTRA_STREAM) of a send from another app
            val factory = ShareMediaSavedStateViewModelFactory(navBackStackEntry, extras, activity)
            // After the first call this returns the entry's existing instance, so the factory runs
            // once per entry.
            ViewModelProvider(navBackStackEntry, factory).get(ShareMediaScreenViewModel::class.java)
        }

        ShareMediaScreen(viewModel)
    }
}
