/*
 * Turns the callback-based HLSmartPinsClient into suspend functions: each method starts a client
 * request, suspends with suspendCoroutine, and resumes from the done or fail callback. Successful
 * responses arrive as maps and are turned into Area objects by AreaSerializer. The list call goes
 * through handleAreasListPaginatedDone, which also extracts the paging cursor. Each client failure
 * is logged and handed to the caller as the resumed exception.
 */
package com.renvevex.lime.smartpins.data.area

import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient
import com.renvevex.lime.smartpins.Area
import timber.log.Timber
import java.util.HashMap
import javax.inject.Inject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class AreaNetworkDataSourceImpl @Inject constructor(
    private val client: HLSmartPinsClient
) : AreaNetworkDataSource {

    override suspend fun getAreasListPaginated(limit: Int, after: Any?): AreasListPage {
        return suspendCoroutine { continuation ->
            try {
                client.getAreasListPaginated(limit, after)
                    .done { data: Map<String, Any> -> handleAreasListPaginatedDone(data, continuation) }
                    .fail {
                        Timber.e(it, "Failed to get getAreasListPaginated")
                        continuation.resumeWithException(it)
                    }
            }
            catch (e: Exception) {
                continuation.resumeWithException(e)
            }
        }
    }

    private fun handleAreasListPaginatedDone(data: Map<String, Any>,
                                             continuation: Continuation<AreasListPage>) {
        try {
            Timber.d("Obtained areas page")

            val areas = mutableListOf<Area>()
            // entries must be an Array; a missing key or any other type throws here, and the catch
            // below fails the call.
            val entries = data["entries"] as Array<*>

            entries.forEach {
                // Only HashMap entries are deserialized; anything else is logged and dropped, so a
                // page can hold fewer areas than the response had entries.
                if (it is HashMap<*, *>) {
                    // A malformed entry makes deserialize throw, which fails the whole page
                    // instead of skipping just that entry.
                    val area = AreaSerializer.deserialize(it)
                    areas.add(area)
                } else {
                    Timber.e("Invalid entity in areas list: %s", it)
                }
            }

            // after is the response's cursor, and a non-String value throws here; the caller can
            // pass it back as the after argument of the next getAreasListPaginated call.
            continuation.resume(AreasListPage(areas, data["after"] as String?))
        }
        catch (e: Exception) {
            continuation.resumeWithException(e)
        }
    }

    override suspend fun createArea(request: CreateAreaRequest): Area {
        return suspendCoroutine { continuation ->
            client.createArea(request)
                    .done { data: Map<String, Any?> ->
                        Timber.d("Created area")
                        // runCatching turns a deserialization failure into a resumed exception, so
                        // a malformed response fails this call instead of escaping from the
                        // callback.
                        continuation.resumeWith(runCatching { AreaSerializer.deserialize(data) })
                    }
                    .fail {
                        Timber.e(it, "Failed to create area")
                        continuation.resumeWithException(it)
                    }
        }
    }

    override suspend fun updateArea(request: UpdateAreaRequest): Area {
        return suspendCoroutine { continuation ->
            client.updateArea(request)
                    .done { data: Map<String, Any?> ->
                        Timber.d("Updated area")
                        continuation.resumeWith(runCatching { AreaSerializer.deserialize(data) })
                    }
                    .fail {
                        Timber.e(it, "Failed to update area")
                        continuation.resumeWithException(it)
                    }
        }
    }

    override suspend fun deleteArea(id: Int): Area {
        return suspendCoroutine { continuation ->
            client.deleteArea(id)
                    .done { data: Map<String, Any> ->
                        Timber.d("Deleted area")
                        // The delete response map is parsed into an Area the same way as for
                        // create and update.
                        continuation.resumeWith(runCatching { AreaSerializer.deserialize(data) })
                    }
                    .fail {
                        Timber.e(it, "Failed to delete area")
                        continuation.resumeWithException(it)
                    }
        }
    }
}
