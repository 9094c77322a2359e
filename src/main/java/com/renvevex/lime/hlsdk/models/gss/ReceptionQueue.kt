/*
 * Holds waiting reception users in arrival order and hands them out one at a time. The ready flag
 * allows only one outstanding request: taking the head clears it, and removing a user, replacing
 * the queue or clearing the queue sets it again. All of these except clearing also move on to the
 * next user. Request and cancel events fire only when the local participant is the host, while the
 * room-cleared event always fires.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.libballyhooj.gss.models.ReceptionUser
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestCanceledEvent
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRoomClearedEvent
import timber.log.Timber

class ReceptionQueue(val videoManager: HLGssVideoManager) : Refreshable {

    private val queue = mutableListOf<ReceptionUser>()

    private var ready: Boolean = true

    override fun refresh() {
        queue.clear()
        ready = true
    }

    fun processNextRequest() {
        if (queue.isNotEmpty() && ready) {
            // The user is dequeued and ready is cleared even when the local participant is not the
            // host, in which case no event fires for them.
            val nextUser = queue.removeAt(0)
            fireEventIfHost(ReceptionRequestedEvent(nextUser), false)
            ready = false
        }
    }

    /**
     * Unlike removeUserFromQueue, this leaves ready untouched and does not advance the queue.
     */
    fun dropQueuedUser(userId: String) {
        queue.removeAll { it.userId == userId }
    }

    fun cancelReceptionRequest(userId: String) {
        Timber.d("removeReceptionUser: %s", userId)
        fireEventIfHost(ReceptionRequestCanceledEvent(userId), onCorrectThread = true)
        removeUserFromQueue(userId)
    }

    fun addReceptionUser(user: ReceptionUser) {
        queue.add(user)
        processNextRequest()
    }

    fun removeUserFromQueue(userId: String) {
        queue.removeAll { it.userId == userId }
        ready = true
        processNextRequest()
    }

    fun replaceQueue(newUsers: Array<ReceptionUser>) {
        // Clearing fires ReceptionRoomClearedEvent before the new users are added.
        clearReceptionQueue()
        queue.addAll(newUsers)
        ready = true
        processNextRequest()
    }

    fun clearReceptionQueue() {
        queue.clear()
        ready = true
        videoManager.fireEvent(ReceptionRoomClearedEvent(), false)
    }

    private fun fireEventIfHost(event: Any, onCorrectThread: Boolean) {
        if (videoManager.hostId.equals(videoManager.localParticipant.participantId)) {
            videoManager.fireEvent(event, onCorrectThread)
        }
    }

}
