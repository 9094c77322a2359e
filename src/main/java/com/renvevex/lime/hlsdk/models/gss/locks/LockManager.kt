/*
 * Keeps at most one SessionLock per uid: acquireSession hands back the stored lock while it is
 * neither invalidated nor completed, and otherwise stores and starts a new one. Each lock created
 * here removes itself from the map when its submitDeferred runs. refresh cancels and drops all
 * stored locks.
 */
package com.renvevex.lime.hlsdk.models.gss.locks

import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.Refreshable

class LockManager : Refreshable {

    private val sessions = mutableMapOf<String, SessionLock>()

    override fun refresh() {
        sessions.values.forEach { it.cancel() }
        sessions.clear()
    }

    fun completeSession(uid: String) {
        sessions[uid]?.complete()
    }

    private fun createSession(sessionId: String): SessionLock {
        val session = SessionLock(HLGssVideoManager) { s, _ -> removeSession(s) }
        sessions[sessionId] = session
        session.start()
        return session
    }

    // Reuses the stored session unless it is invalidated or completed
    fun acquireSession(uid: String): LockSession {
        return (sessions[uid]?.takeIf { !it.invalidated && !it.completed } ?: run {
            // The stale lock is only dropped from the map here; unlike in refresh, it is not
            // cancelled.
            sessions.remove(uid)
            createSession(uid)
        })
    }

    private fun removeSession(session: LockSession) {
        // Matching by identity means a newer lock stored under the same uid is left in place.
        val uid = sessions.filter { it.value === session }.keys.firstOrNull()
        uid?.let { sessions.remove(it) }
    }
}
