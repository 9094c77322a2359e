/*
 * Pairs a local content Uri with its KnowledgeType as one value.
 */
package com.renvevex.lime.hlsdk.events

import android.net.Uri

data class KnowledgeShareEvent(val localUri: Uri, val knowledgeType: KnowledgeType)
