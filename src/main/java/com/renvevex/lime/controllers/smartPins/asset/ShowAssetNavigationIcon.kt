/*
 * Top-bar back button whose arrow is auto-mirrored, so it flips direction in right-to-left
 * layouts. Clicking it runs the caller-supplied navigateBack.
 */
package com.renvevex.lime.controllers.smartPins.asset

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation icon for the asset screen that navigates back. */
@Composable
fun ShowAssetNavigationIcon(
    navigateBack: () -> Unit,
) {
    // The icon's contentDescription is null, so accessibility services treat the arrow as
    // decorative.
    IconButton(
        onClick = navigateBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    )
}
