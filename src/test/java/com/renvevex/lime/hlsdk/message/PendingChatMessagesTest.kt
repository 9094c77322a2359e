/*
 * Exercises AbsLoadMessageRepository's pending-message handling through a minimal subclass.
 * Sending text adds a pending ChatMessageUi to messages at once. getMessageId then lets the
 * server's copy reuse that pending row's id, and onReceiveMessagesFromServer replaces the row
 * under that id. Row selection is covered too: onRowSelected flips a row's timestamp flag,
 * publishes the row as a one-shot event, and tracks which ids show their timestamp.
 */
package com.renvevex.lime.hlsdk.message

import android.net.Uri
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** In-call chat shows a sent text at once and keeps that row when the server echoes it. */
class PendingChatMessagesTest {

    /**
     * Resource repository that finds no URI and downloads nothing.
     */
    private class NoResources : ResourceRepository {
        override suspend fun getUriFromResId(p0: String, p1: String, p2: Boolean): Uri? = null
        override fun setResourceIdUriItem(p0: String, p1: Uri) {}
        override fun getUriFromResourceId(p0: String): Uri? = null
        override suspend fun downloadToPublicFolder(p0: String, p1: String, p2: String): Boolean = false
    }

    private class Repo : AbsLoadMessageRepository(NoResources()) {
        /**
         * Only the sender id me counts as the current user. getMessageId reuses a pending row's id
         * for me but gives someone-else a fresh one.
         */
        override fun isMessageFromCurrentUser(sender: String?) = sender == "me"
        /**
         * An attachment's pending body is just its file name.
         */
        override fun createPendingMessageBody(attachmentItem: AttachItem) = attachmentItem.fileName
        override fun getCurrentUserParticipant(): AbstractNamedAvatarIdentifiable? = null
        override suspend fun init() {}
        override suspend fun load() {}
        override fun setLastReadMessage(timestamp: Timestamp) {}
    }

    /**
     * Builds a row as the server would deliver it: serverId srv, timestamp 1, and the repository's
     * own onRowSelected as its selection callback.
     */
    private fun serverRow(repo: Repo, id: String, body: String) = ChatMessageUi(
        id = id, serverId = "srv", chatMessage = body, timestamp = Timestamp(1L), participant = null,
        isShowingTimeStamp = false, messageAttachment = null, isMessageFromCurrentUser = true,
        onRowSelected = repo::onRowSelected, onItemLongClick = { _, _ -> }, onItemClick = { _, _ -> },
        onAnalyzeImageClick = { _, _ -> }
    )

    @Test
    fun sentTextIsPendingUntilTheServerCopyTakesItsId() = runBlocking {
        val repo = Repo()
        // No attachment, just text: this makes one pending row from the current user that holds
        // the text unchanged.
        repo.addPendingMessagesAndUpdateChatList(null, "hello")
        val pending = repo.messages.value.single() as ChatMessageUi
        assertTrue(pending.isPendingMessage)
        assertTrue(pending.isMessageFromCurrentUser)
        assertEquals("hello", pending.chatMessage)

        // The server's copy of the same text from this user takes the pending row's id, once.
        val id = repo.getMessageId("hello", "me", "srv-1", null)
        assertEquals(pending.id, id)
        assertEquals(id, repo.getMessageId("hello", "me", "srv-1", null))
        // The server row arrives under the pending row's id and takes its place. The list still
        // holds one row, now carrying serverId srv.
        repo.onReceiveMessagesFromServer(listOf(serverRow(repo, id, "hello")))
        assertEquals(listOf("srv"), repo.messages.value.map { it.serverId })
    }

    @Test
    fun emptyTextAddsNoRowAndOthersMessagesGetTheirOwnId() = runBlocking {
        val repo = Repo()
        // Empty text adds no pending row.
        repo.addPendingMessagesAndUpdateChatList(null, "")
        assertTrue(repo.messages.value.isEmpty())

        repo.addPendingMessagesAndUpdateChatList(null, "hi")
        val pendingId = repo.messages.value.single().id
        // A lookup for another sender returns a different id and adds no row of its own.
        val otherId = repo.getMessageId("hi", "someone-else", "srv-2", null)
        assertNotEquals(pendingId, otherId)
        assertEquals(1, repo.messages.value.size)
    }

    @Test
    fun twoTextsSentBeforeTheServerAnswersShowOnceEach() = runBlocking {
        val repo = Repo()
        repo.addPendingMessagesAndUpdateChatList(null, "first")
        // Each send adds its own row, in the order sent.
        repo.addPendingMessagesAndUpdateChatList(null, "second")
        assertEquals(listOf("first", "second"), repo.messages.value.map { (it as ChatMessageUi).chatMessage })
    }

    @Test
    fun selectingARowTogglesItsTimestamp() {
        val repo = Repo()
        val row = serverRow(repo, "m1", "text")
        // The first selection turns the timestamp on, publishes the row as an event, and records
        // its id. The second selection turns it off and removes the id.
        repo.onRowSelected(row)
        assertTrue(row.isShowingTimeStamp)
        assertSame(row, repo.updatedMessageEvent.value.getContentIfNotHandled())
        assertEquals(listOf("m1"), repo.messagesIdsShowingTimestamp)
        repo.onRowSelected(row)
        assertFalse(row.isShowingTimeStamp)
        assertTrue(repo.messagesIdsShowingTimestamp.isEmpty())
    }
}
