/*
 * Wraps a single HLVideoEntryInfo in a data class holder type.
 */
package com.renvevex.lime.controllers.session

import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo

data class ActiveEntryWrapper(val entry: HLVideoEntryInfo)
