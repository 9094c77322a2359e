/*
 * Draws two tabs bound to a pager. Each tab is selected while the pager's current page equals its
 * index (0 or 1). A click scrolls the pager to that page and reports the same index to
 * onAssetsViewTabChanged.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AssetsTabs(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    onAssetsViewTabChanged: (Int) -> Unit
) {
    Tab(
        selected = pagerState.currentPage == 0,
        onClick = {
            coroutineScope.launch {
                // animateScrollToPage suspends, so it runs in a launched coroutine. The callback
                // on the next line fires at once, before the animation ends.
                pagerState.animateScrollToPage(0)
            }
            onAssetsViewTabChanged(0)
        },
        text = { Text("Atlas View") }
    )
    Tab(
        selected = pagerState.currentPage == 1,
        onClick = {
            coroutineScope.launch {
                pagerState.animateScrollToPage(1)
            }
            onAssetsViewTabChanged(1)
        },
        text = { Text("Draggable View") }
    )
}
