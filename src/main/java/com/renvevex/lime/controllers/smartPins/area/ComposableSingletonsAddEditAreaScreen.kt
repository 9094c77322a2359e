/*
 * Holds one shared composable lambda that draws a white, auto-mirrored back-arrow icon labelled
 * "Back". It is created once with composableLambdaInstance, so every caller reuses the same
 * instance.
 */
package com.renvevex.lime.controllers.smartPins.area

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsAddEditAreaScreen {
    /**
     * Declared as a var, so this shared icon lambda can be reassigned at runtime.
     */
    internal var lambda1: @Composable () -> Unit = composableLambdaInstance(
        -1999294899,
        false,
        @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = Color.White,
            )
        },
    ) as @Composable () -> Unit
}
