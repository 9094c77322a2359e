package com.renvevex.lime.misc.field_bit

import timber.log.Timber

/**
 * The outcome of looking up the workbox of a call that ended while minimized. The lookup itself
 * opens the workbox when it must be closed; nothing else follows either way.
 */
class CallFinishedInMinimizedModeCallback : SessionWorkboxProcessor.WorkboxOpenListener {
    override fun onSuccess() {
        Timber.d("post-call workbox handled after a minimized call")
    }

    override fun onFail() {
        Timber.d("no post-call workbox after a minimized call")
    }
}
