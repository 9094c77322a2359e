/*
 * Checks how WorkboxMessagesSerializer turns a server-shaped map into a typed chat message, and
 * how WorkboxMessagesLocalDataSourceImpl stores and returns that message. serverMessage builds the
 * map each test starts from. The image test checks only the deserialized fields. The QR test first
 * writes a parent workbox row into an in-memory Room database, then inserts the message and reads
 * it back by id.
 */
package com.renvevex.lime.workboxmessages.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.WorkboxMessagesSerializer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * Workbox chat messages as the server sends them, read into entities and kept in the local store.
 */
@RunWith(RobolectricTestRunner::class)
class WorkboxMessagesStoreTest {
    /**
     * Rebuilt by open before each test and closed by close after it, so rows never carry over from
     * one test to the next.
     */
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        // The database lives only in memory, and allowMainThreadQueries lets the DAO calls run
        // straight on the test thread.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * Holds the keys the serializer reads. workbox_id is fixed at 9 to match the workbox row the
     * QR test inserts, and uuid is built from id, so id 7 gives uuid-7.
     */
    private fun serverMessage(id: Int, type: String, metadata: String) = mapOf(
        "id" to id, "workbox_id" to 9, "user_name" to "Ann", "type" to type, "metadata" to metadata,
        "user" to mutableMapOf<String, Any?>("id" to 4, "name" to "Ann", "avatar" to mapOf<String, Any?>(), "favorite" to false),
        "sent_at" to Date(1000), "edited_at" to Date(1000), "deleted" to false, "edited" to false,
        "version" to 1, "uuid" to "uuid-$id", "read_status" to "ALL"
    )

    @Test
    fun serverImageHasNoLocalCopyAndItsContentIsTheRemoteUrl() {
        // The cast fails the test if the Image type string does not produce an
        // ImageWorkboxChatMessage.
        val image = WorkboxMessagesSerializer.deserialize(serverMessage(3, "Image",
            """{"url":"https://files/p.jpg","filename":"p.jpg","mimetype":"image/jpeg"}"""))
            as ImageWorkboxChatMessage

        assertEquals(BaseWorkboxChatMessage.Type.Image, image.type)
        assertEquals("https://files/p.jpg", image.content)
        assertNull(image.localUri)
        assertFalse(image.isUrlCopied)
        assertEquals(BaseWorkboxChatMessage.DeliveryStatus.ALL, image.readStatus)
        // read_status ALL maps to DeliveryStatus.ALL. The map has no received-status key, so
        // receivedStatus stays INVALID.
        assertEquals(BaseWorkboxChatMessage.DeliveryStatus.INVALID, image.receivedStatus)
    }

    @Test
    fun qrMessageFromServerReadsBackFromTheStoreWithItsTitle() = runBlocking {
        val qr = WorkboxMessagesSerializer.deserialize(serverMessage(7, "QRMessage", """{"message":"SN-0042","title":"Pump"}"""))
        // Messages belong to a stored workbox.
        db.workboxDao().insertAll(listOf(WorkboxDbEntity(9, 3, Date(0), Date(0), 4, 0, "REPORTED", null, 0, "Box 9", true)))
        val store = WorkboxMessagesLocalDataSourceImpl(db)

        store.insertMessages(listOf(qr))
        // The cast also checks that the store rebuilds the QRMessage type, not a base message.
        val stored = store.getWorkboxMessageById(7) as QRWorkboxChatMessage

        assertEquals("SN-0042", stored.content)
        assertEquals("Pump", stored.title)
        assertEquals(9, stored.workboxId)
        assertEquals("uuid-7", stored.uuid)
        // The raw metadata must survive the round trip unchanged, not only the title and content
        // parsed from it.
        assertEquals(qr.metadata, stored.metadata)
    }
}
