/*
 * Builds the image resize screen with an ImageResizeViewModel kept in the navigation back stack
 * entry's ViewModelStore, so one instance lasts as long as that entry. The factory seeds the
 * model's SavedStateHandle with the launching intent's extras and hands construction to the
 * activity's injected factory.
 */
package com.renvevex.lime.controllers

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import com.renvevex.lime.controllers.image_resize.ImageResizeScreen
import com.renvevex.lime.controllers.image_resize.ImageResizeViewModel

internal class ImageResizeRoute(
    private val activity: LimeSingleActivity,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The extras are read on every recomposition, but they only matter the first time, when
        // the entry has no stored model yet and the factory runs.
        val extras = activity.intent.extras
        ImageResizeScreen(
            imageResizeViewModel = lazy {
                ViewModelProvider(
                    backStackEntry,
                    object : AbstractSavedStateViewModelFactory(backStackEntry, extras) {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                            // The cast holds because the provider below only ever asks for
                            // ImageResizeViewModel.
                            return activity.imageResizeViewModelFactory.create(handle) as T
                        }
                    }
                )[ImageResizeViewModel::class.java]
            }.value
        )
    }
}
