/*
 * Holds the nullable URI of a document shared during a call.
 */
package com.renvevex.lime.hlsdk.message.gss

import android.net.Uri

data class InCallUiState (
    val documentSharingUri: Uri?
)
