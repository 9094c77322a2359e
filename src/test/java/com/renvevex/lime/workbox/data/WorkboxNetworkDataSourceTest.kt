/*
 * Checks how WorkboxNetworkDataSourceImpl turns promises from the workbox client into results. It
 * covers which list entries survive, which token a rename sends, and whether a rejection is thrown
 * or becomes false. The client is a proxy that records every call with its arguments. It answers
 * from a per-method map of already settled promises.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.workbox.Workbox
import kotlinx.coroutines.runBlocking
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * WorkboxNetworkDataSourceImpl: how server answers and failures reach the workbox screens
 * (list pages, rename, read receipts).
 */
@RunWith(RobolectricTestRunner::class)
class WorkboxNetworkDataSourceTest {
    /**
     * Each entry is the method name followed by its argument list, as in "setWorkboxTitle[secret7,
     * Renamed]".
     */
    private val calls = mutableListOf<String>()
    private val answers = mutableMapOf<String, Promise<*, Throwable, *>>()

    /**
     * getCurrentUserId is answered with 1 and not recorded; any other method without an answer
     * throws UnsupportedOperationException.
     */
    private val client = java.lang.reflect.Proxy.newProxyInstance(
        HLWorkboxClient::class.java.classLoader, arrayOf(HLWorkboxClient::class.java)
    ) { _, method, args ->
        when (method.name) {
            "getCurrentUserId" -> 1
            else -> {
                // A proxy gets null args for a method without parameters, hence orEmpty.
                calls += method.name + args.orEmpty().toList()
                answers[method.name] ?: throw UnsupportedOperationException(method.name)
            }
        }
    } as HLWorkboxClient

    private val source = WorkboxNetworkDataSourceImpl(client)

    /**
     * A workbox in the shape the server returns, with its creator and empty participant and guest
     * lists.
     */
    private fun rawWorkbox(id: Int, title: String) = hashMapOf<String, Any?>(
        "id" to id, "token" to "tok$id", "title" to title,
        "last_active_at" to Date(2000), "reported_at" to Date(1000),
        "created_by" to hashMapOf<String, Any?>("id" to 1, "name" to "Ann", "favorite" to false,
            "avatar" to hashMapOf<String, Any?>("url" to "https://a/b.png")),
        "unread_messages_count" to 0, "status" to "ASSIGNED",
        "participants" to arrayOf<Any>(), "guests" to arrayOf<Any>()
    )

    private fun resolved(value: Any?) = DeferredObject<Any?, Throwable, Any>().resolve(value).promise()
    private fun rejected(error: Throwable) = DeferredObject<Any?, Throwable, Any>().reject(error).promise()

    @Test
    fun pageKeepsV2WorkboxesAndDropsUnknownVersions() = runBlocking {
        // One v2 entry with workbox 4's fields, one entry tagged v9 and a plain string. Only the
        // first must come back as an item, and the after cursor passes through.
        answers["getWorkboxListPaginated"] = resolved(hashMapOf<String, Any?>(
            "entries" to arrayOf<Any>(
                hashMapOf<String, Any?>("version" to "v2").apply { putAll(rawWorkbox(4, "Pump")) },
                hashMapOf("version" to "v9"),
                "not a map"
            ),
            "after" to "cursor2"
        ))

        val page = source.getWorkboxListPaginated(20, null)

        assertEquals("cursor2", page.after)
        assertEquals(listOf("Pump"), page.items.map { (it as Workbox).title })
    }

    @Test
    fun renameUsesTheWorkboxTokenAndFailuresReachTheCaller() = runBlocking {
        // The rename is sent with the token stored for workbox 7, not with its id.
        WorkboxTokenStore.storeToken(7, "secret7")
        answers["setWorkboxTitle"] = resolved(rawWorkbox(7, "Renamed"))

        assertEquals("Renamed", source.setWorkboxTitle(7, "Renamed").title)
        assertEquals(listOf("setWorkboxTitle[secret7, Renamed]"), calls)

        // A rejected promise reaches the caller as the same exception, message included.
        answers["setWorkboxTitle"] = rejected(IllegalStateException("server down"))
        try {
            source.setWorkboxTitle(7, "Again")
            // fail throws an AssertionError, which the catch below does not take.
            fail("a failed rename must not read as a workbox")
        } catch (e: IllegalStateException) {
            assertEquals("server down", e.message)
        }
    }

    @Test
    fun failedLastReadMessageReadsAsFalse() = runBlocking {
        WorkboxTokenStore.storeToken(8, "secret8")
        answers["setWorkboxLastReadMessage"] = rejected(RuntimeException("offline"))

        // A rejection here is swallowed and returned as false instead of thrown.
        assertFalse(source.setWorkboxLastReadMessage(8, 99))
    }
}
