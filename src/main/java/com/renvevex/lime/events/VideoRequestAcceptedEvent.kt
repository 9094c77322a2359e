/*
 * Carries the entry info of an accepted video request. The non-null constructor value is exposed
 * through a getter typed as nullable, so callers must handle null.
 */
package com.renvevex.lime.events

import androidx.compose.runtime.internal.StabilityInferred
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo

@StabilityInferred(parameters = 0)
class VideoRequestAcceptedEvent(private val mGaldrVideoEntryInfo: HLVideoEntryInfo) {
    val galdrVideoEntryInfo: HLVideoEntryInfo?
        get() = mGaldrVideoEntryInfo
}
