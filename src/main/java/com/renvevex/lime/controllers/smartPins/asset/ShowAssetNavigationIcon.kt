package com.renvevex.lime.controllers.smartPins.asset

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation icon for the asset screen that navigates back. */
@Composable
fun ShowAssetNavigationIcon(
    navigateBack: () -> Unit,
) {
    // The click goes straight to navigateBack with nothing run before it.
    IconButton(
        onClick = navigateBack,
        content = ComposableSingletonsShowAssetScreen.lambda2,
    )
}
