package com.renvevex.lime.hlsdk.client.events

import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo

/**
 * Base class for live delta events--
 */
open class HLSessionEvent @JvmOverloads constructor(
        @JvmField val galdrVideoEntryInfo: HLVideoEntryInfo?,
        @JvmField val error: Throwable? = null
)
