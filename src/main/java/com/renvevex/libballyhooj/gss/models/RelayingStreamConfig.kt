package com.renvevex.libballyhooj.gss.models

/**
 * A relayed stream: its id, the connection token the session server handed out for it and the
 * peer at the other end. msgToken is the token the server returns when the stream is joined; it
 * stays null until then.
 */
class RelayingStreamConfig(val streamId: String?, val connToken: String?, val peerId: String?) {
    var msgToken: String? = null
}
