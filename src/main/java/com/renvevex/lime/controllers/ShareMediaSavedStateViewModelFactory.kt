/*
 * Builds the share media view model through the activity's injected factory, first making sure its
 * SavedStateHandle holds the list of shared URIs taken from a send intent.
 */
package com.renvevex.lime.controllers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.talsatra.baseclient.utils.extension.extractParcelable
import com.talsatra.baseclient.utils.extension.extractParcelableArrayList

internal class ShareMediaSavedStateViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?,
    private val activity: LimeSingleActivity,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // An existing entry, from default arguments or restored state, is left as is, so the list
        // is filled from EXTRA_STREAM only when missing.
        if (!handle.contains("share_media_uri_list")) {
            if (Intent.ACTION_SEND == activity.intent.action) {
                val uri = activity.intent.extras?.extractParcelable(Intent.EXTRA_STREAM, Uri::class.java)
                // A single shared URI becomes a one-element list, which holds null if the extra is
                // absent.
                handle["share_media_uri_list"] = listOf(uri)
            } else if (Intent.ACTION_SEND_MULTIPLE == activity.intent.action) {
                val uris = activity.intent.extras?.extractParcelableArrayList(Intent.EXTRA_STREAM, Uri::class.java)
                // If the extra is missing, null is stored; with neither send action, the key stays
                // absent.
                handle["share_media_uri_list"] = uris
            }
        }
        @Suppress("UNCHECKED_CAST")
        return activity.shareMediaViewModelFactory.create(handle) as T
    }
}
