/*
 * Adapts an OpenTok Subscriber or Publisher into a ViewSource, capturing its stream id as the
 * label and its view once at construction.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import android.view.View

import com.opentok.android.Publisher
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.renvevex.lime.hlsdk.models.gss.ViewSource

class StreamSurface(streamProvider: Any) : ViewSource {

    private val streamId: String
    private val view: View?

    init {
        // Any other provider type throws IllegalArgumentException, so construction fails before
        // any field is set.
        val stream = when (streamProvider) {
            is Subscriber -> streamProvider.stream
            is Publisher -> streamProvider.stream
            else -> throw IllegalArgumentException("Unsupported stream provider type")
        }
        // The label is fixed here and stays empty if the provider has no stream yet, even after
        // one appears later.
        streamId = stream?.streamId ?: ""
        view = when (streamProvider) {
            is Subscriber -> streamProvider.view
            is Publisher -> streamProvider.view
            else -> throw IllegalArgumentException("Unsupported stream provider type")
        }
    }

    override fun getLabel(): String = streamId

    override fun getView() = view
}
