/*
 * Shows either the workspace name or, while search is open, a text field bound to the shared
 * query. The field and its focus effect are composed together when search opens, so the field
 * takes focus as soon as it appears. The same focus requester passed in must be the one attached
 * to the field's modifier.
 */
package com.renvevex.lime.fragments.smartpins

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Swaps title text for search field while [isSearchActive] and requests focus for the field.
 */
@Composable
fun AreasListTitle(
    isSearchActive: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    focusRequester: FocusRequester,
    workspaceName: String,
) {
    if (isSearchActive.value) {
        // The effect is keyed on the flag and exists only inside the open branch, so it runs once
        // each time search opens; the inner check reads the flag again when the coroutine starts.
        LaunchedEffect(isSearchActive.value) { if (isSearchActive.value) focusRequester.requestFocus() }
        // Each keystroke writes straight into the shared query, which the filter effect reads to
        // rebuild the filtered area list.
        TextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
            placeholder = { Text("Search areas", color = Color.White.copy(alpha = 0.5f)) },
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                errorContainerColor = Color.Transparent,
                cursorColor = Color.White,
                unfocusedLabelColor = Color.White,
                focusedPlaceholderColor = Color.White.copy(alpha = 0.5f),
                unfocusedPlaceholderColor = Color.White.copy(alpha = 0.5f),
            ),
        )
    } else {
        Text(
            text = workspaceName,
            modifier = Modifier.padding(start = 3.dp, top = 1.dp),
            style = MaterialTheme.typography.headlineMedium.copy(fontSize = 24.sp),
        )
    }
}
