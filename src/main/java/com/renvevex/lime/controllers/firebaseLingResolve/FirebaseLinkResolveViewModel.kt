/*
 * Resolves one link string, read from saved state, through Firebase Dynamic Links and publishes
 * the outcome as a state flow that starts at Loading. Resolution starts once, in init, and its
 * result arrives later through task listeners. A resolved link with a workbox path segment becomes
 * ResolvedWorkbox and any other becomes ResolvedHLMeet; other hosts, missing data and failures
 * become Error.
 */
package com.renvevex.lime.controllers.firebaseLingResolve

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class FirebaseLinkResolveViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle
) : ViewModel() {

    interface FirebaseLinkResolveState

    data object Loading : FirebaseLinkResolveState
    data class ResolvedWorkbox(val uri: Uri) : FirebaseLinkResolveState
    data class ResolvedHLMeet(val uri: Uri) : FirebaseLinkResolveState
    data object Error : FirebaseLinkResolveState

    val uri = savedStateHandle.get<String>(FirebaseLinkResolveActivity.EXTRA_URI)

    private val _state = MutableStateFlow<FirebaseLinkResolveState>(Loading)

    val state = _state.asStateFlow()

    /**
     * Runs once per view model instance, so a configuration change reuses the existing state
     * instead of resolving again.
     */
    init {
        resolveFirebaseLink()
    }

    private fun resolveFirebaseLink() {

        Timber.d("Resolving firebase link: $uri")

        try {

            val oldUri = Uri.parse(uri)

            // Any other host, including a null one, skips Firebase and goes straight to Error.
            if (oldUri.host == "r.links.example") {

                FirebaseDynamicLinks.getInstance().getDynamicLink(oldUri)
                    .addOnSuccessListener { pendingDynamicLinkData ->

                        if (pendingDynamicLinkData?.link == null) _state.value = Error

                        // Together with the check above, null data or a null link leaves Error;
                        // otherwise exactly one Resolved state is set.
                        pendingDynamicLinkData?.let {

                            // Get deep link from result (may be null if no link is found)
                            val deepLink = pendingDynamicLinkData.link

                            // A null result or a null link ends in Error.
                            deepLink?.let {

                                // Matches whole segments: /a/workbox/7 has segments a, workbox and
                                // 7 and resolves as workbox, while /workboxes/7 does not.
                                if (it.pathSegments.contains("workbox")) {
                                    _state.value = ResolvedWorkbox(it)
                                } else {
                                    _state.value = ResolvedHLMeet(it)
                                }
                            }
                        }
                    }
                    .addOnFailureListener { it ->

                        Timber.e(it, "Error getting firebase link")
                        _state.value = Error
                    }
            } else {

                _state.value = Error
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the request land here; errors in the listeners
            // happen later, outside this try.
            Timber.e(e, "Error resolving firebase link")
            _state.value = Error
        }
    }

    @AssistedFactory
    interface Factory :
        SavedStateViewModelFactory<FirebaseLinkResolveViewModel>
}
