/*
 * Wraps the given content in a top-start box whose alpha animates without end between from and to,
 * so the content fades in and out in a loop.
 */
package com.renvevex.lime.views.compose

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import java.util.concurrent.TimeUnit

@Composable
fun Blinking(
    from: Float = 0.2f,
    to: Float = 1.0f,
    content: @Composable () -> Unit
) {
    val transition = rememberInfiniteTransition(label = "blink")
    // Each leg is a one-second tween of 1000 ms, and Reverse flips direction at each end: with the
    // defaults, alpha climbs from 0.2 to 1.0 and falls back, a two-second cycle.
    val alpha by transition.animateFloat(
        from, to,
        animationSpec = infiniteRepeatable(
            animation = tween(TimeUnit.SECONDS.toMillis(1).toInt()),
            repeatMode = RepeatMode.Reverse
        ),
        label = "blink"
    )
    Box(modifier = Modifier.alpha(alpha), contentAlignment = Alignment.TopStart) {
        content()
    }
}
