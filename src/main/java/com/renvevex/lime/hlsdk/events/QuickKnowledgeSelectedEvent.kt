/*
 * Carries one local Uri, with data-class equality, copy and toString.
 */
package com.renvevex.lime.hlsdk.events

import android.net.Uri

data class QuickKnowledgeSelectedEvent(val localUri: Uri)
