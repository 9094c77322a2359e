/*
 * Shows a vertical list of navigation rows, one for each page the main-screen adapter picks from
 * three flags in the view model's UI state, and reports the tapped page to the caller.
 * MoreItemsScreen observes uiState, treats each flag as false while the state is null, and asks
 * getDesiredMorePages for the list. It then builds one PageItem per page. PageItem draws an icon
 * box and a title in a full-width clickable row, followed by a divider.
 */
package com.renvevex.lime.fragments.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.renvevex.lime.adapters.MainScreenFragmentAdapter
import com.renvevex.lime.viewmodels.AppMainScreenViewModel

@Composable
fun MoreItemsScreen(
    viewModel: AppMainScreenViewModel,
    onItemClick: (MainScreenFragmentAdapter.Page) -> Unit
) {
    // observeAsState yields null until the LiveData emits, so the comparisons below treat a
    // missing state as all flags off.
    val uiState by viewModel.uiState.observeAsState()
    val isShowingMessages = uiState?.isShowingMessages == true
    val isTalsatraEnabled = uiState?.isTalsatraEnabled == true
    val isSmartPinsEnabled = uiState?.isSmartPinsEnabled == true
    val morePages = MainScreenFragmentAdapter.getDesiredMorePages(isShowingMessages, isTalsatraEnabled, isSmartPinsEnabled)
    // Zero content insets keep Scaffold from adding system-bar padding, and no bars or slots are
    // given, so innerPadding adds nothing extra.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Column(modifier = androidx.compose.ui.Modifier.padding(innerPadding)) {
            // Rows appear in the order of the list that getDesiredMorePages returns.
            morePages.forEach { page ->
                PageItem(page.iconId, page.titleId) {
                    onItemClick(page)
                }
            }
        }
    }
}
@Composable
fun PageItem(iconResId: Int, titleResId: Int, onClick: () -> Unit = { }) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 48dp square box centers the 24dp icon, with 8dp padding on its start, top and
        // bottom.
        Box(modifier = Modifier
            .padding(start = 8.dp, top = 8.dp, bottom = 8.dp)
            .height(48.dp)
            .width(48.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = ImageVector.vectorResource(iconResId),
                contentDescription = null,
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
        Text(text = stringResource(titleResId),
            modifier = Modifier.padding(start = 8.dp, end = 16.dp).fillMaxWidth()
        )
    }
    // The divider is emitted after the Row, so every item in the caller's Column is followed by
    // one, including the last.
    HorizontalDivider()
}
