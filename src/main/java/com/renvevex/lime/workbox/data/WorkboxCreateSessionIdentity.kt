/*
 * Returns the given GaldrSession unchanged, an identity function typed for sessions.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.libballyhooj.client.models.GaldrSession

internal object WorkboxCreateSessionIdentity : (GaldrSession) -> GaldrSession {
  override fun invoke(session: GaldrSession): GaldrSession {
    return session
  }
}
