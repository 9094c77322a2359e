/*
 * Turns the workbox client's callback-style requests (done/fail) into suspend functions and maps
 * their raw map responses into workbox models. Calls that target an existing workbox go through
 * WorkboxTokenStore.performNetworkOperation: the client as base, the workbox id, an operation, an
 * onSuccess mapper and an onFailure handler. The remaining calls wrap the client promise in
 * suspendCoroutine. There, done resumes with a deserialized value and fail resumes with the error,
 * so callers see it thrown. Most results pass through WorkboxSerializer.deserialize with
 * client.currentUserId, so the mapped workbox depends on which user is signed in.
 */
package com.renvevex.lime.workbox.data

import com.talsatra.common.communication.managers.RequestManager
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket
import com.renvevex.libballyhooj.comm.Deserializer
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.customfields.data.serialize.CustomFieldValuesSerializer
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxReceiptStatus
import com.renvevex.lime.workbox.WorkboxesInfo
import java.util.Date
import javax.inject.Inject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * The only state is the injected client, which every method uses both to send requests and to read
 * currentUserId when deserializing.
 */
class WorkboxNetworkDataSourceImpl @Inject constructor (
    val client: HLWorkboxClient
) : WorkboxNetworkDataSource {
    /**
     * Parses one page of the paginated list and resumes the continuation exactly once, either with
     * the page or with the first exception. Entries that are not HashMaps, or whose version is
     * neither "v1" nor "v2", are logged and dropped. The page can therefore hold fewer items than
     * the raw entries. For example, entries [v1 map, v2 map, "x"] yield two items.
     */
    private fun handleWorkboxListPaginatedDone(rawResponse: Map<String, Any>, continuation: Continuation<ItemsListPage>) {
        try {
            Timber.d("Obtained workboxes page")
            // Holds both Ticket (v1) and Workbox (v2) objects, so the item type is Any.
            val workboxes = arrayListOf<Any>()
            (rawResponse["entries"] as Array<*>).forEach { entryRaw ->
                when (entryRaw) {
                    is HashMap<*, *> -> {
                        // v1 entries carry a ticket as JSON, v2 entries a serialized workbox
                        when (entryRaw["version"]) {
                            "v1" -> {
                                // The "data" field must be a JSON string. It is parsed into a
                                // Ticket with the gson instance held by the ticket request
                                // manager. A non-string value throws, and that fails the whole
                                // page.
                                workboxes += RequestManager.getInstance().ticketRequestManager.gson.fromJson(entryRaw["data"] as String, Ticket::class.java)
                            }

                            "v2" -> {
                                // The entry map is cast unchecked and handed to the serializer as
                                // a whole, not just its "data" field.
                                workboxes += WorkboxSerializer.deserialize(entryRaw as Map<String, Any>, client.currentUserId)
                            }

                            else -> {
                                // Unknown versions are skipped, not failed, so a newer server
                                // format silently drops entries from the page.
                                Timber.e("Unknown version of workbox: %s", entryRaw)
                            }
                        }
                    }
                    else -> {
                        // Non-map entries are logged and skipped in the same way.
                        Timber.e("Invalid entity in workbox list: %s", entryRaw)
                    }
                }
            }
            // The cursor is read as a nullable String, so a missing "after" key gives null. A
            // non-string value throws a cast exception and is routed to the catch below.
            continuation.resume(ItemsListPage(
                items = workboxes,
                after = rawResponse["after"] as String?
            ))
        } catch (e: Exception) {
            // A missing or non-array "entries" value, or any failure while parsing one entry,
            // fails the whole page instead of returning a partial result.
            continuation.resumeWithException(e)
        }
    }

    /**
     * performNetworkOperation supplies the argument the operation lambda receives. Failures go to
     * onFailure, which rethrows them to the caller.
     */
    override suspend fun closeWorkbox(workboxId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = client::closeWorkbox,
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = { throw it }
    )

    /**
     * The coroutine stays suspended until the client calls either done or fail, so the client must
     * always invoke one of them.
     */
    override suspend fun getWorkboxById(workboxId: Int) = suspendCoroutine<Workbox?> { continuation ->
        client.getWorkboxById(workboxId).done { continuation.resume(WorkboxSerializer.deserialize(it, client.currentUserId)) }
        .fail { continuation.resumeWithException(it) }
    }

    /**
     * Deserializes the raw response into a SessionAuth.
     */
    override suspend fun getWorkboxActiveCall(workboxId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.getWorkboxActiveCall(it) },
        onSuccess = { Deserializer.deserializeSessionAuth(it) },
        onFailure = { throw it }
    )

    /**
     * The response must hold a "workbox" map, a Boolean "autoCreated" and an Int "ownerId". A
     * wrong type throws inside the done callback rather than going through fail.
     */
    override suspend fun getWorkboxByCallId(callId: String) = suspendCoroutine<WorkboxCallInfo?> { continuation ->
        client.getWorkboxByCallId(callId)
        .done { continuation.resume(WorkboxCallInfo(WorkboxSerializer.deserialize(it["workbox"] as Map<*, *>, client.currentUserId), it["autoCreated"] as Boolean, it["ownerId"] as Int)) }
        .fail { continuation.resumeWithException(it) }
    }

    /**
     * Same bridge as getWorkboxById, but the declared result is non-null.
     */
    override suspend fun getWorkboxByToken(workboxToken: String) = suspendCoroutine<Workbox> { continuation ->
        client.getWorkboxByToken(workboxToken)
        .done { continuation.resume(WorkboxSerializer.deserialize(it, client.currentUserId)) }
        .fail { continuation.resumeWithException(it) }
    }

    /**
     * Each outcome builds a fresh callback object holding the query and the continuation, then
     * invokes it with the response or error. Those callback objects are responsible for resuming
     * the coroutine.
     */
    override suspend fun getWorkboxesInfo(query: String) = suspendCoroutine<WorkboxesInfo?> { continuation ->
        client.getWorkboxesInfo(query).done { WorkboxesInfoSuccessCallback(query, continuation)(it) }.fail { WorkboxesInfoFailureCallback(query, continuation)(it) }
    }

    /**
     * The try/catch covers only the synchronous part: issuing the request and attaching the
     * handlers. The done handler requires a non-null response because of the !! below.
     */
    override suspend fun getWorkboxListPaginated(limit: Int, after: Any?) = suspendCoroutine<ItemsListPage> { continuation ->
        try {
            client.getWorkboxListPaginated(limit, after).let {
                it.done { rawResponse ->
                    handleWorkboxListPaginatedDone(rawResponse!!, continuation)
                }
                .fail { error -> continuation.resumeWithException(error) }
            }
        } catch (e: Exception) {
            // Exceptions thrown while starting the request surface as the suspend call's
            // exception, just like asynchronous failures.
            continuation.resumeWithException(e)
        }
    }

    /**
     * The arguments are positional, in the same order as the named form used elsewhere: base, id,
     * operation, onSuccess, onFailure.
     */
    override suspend fun getWorkboxReceiptStatus(workboxId: Int) = WorkboxTokenStore.performNetworkOperation(
        client, workboxId,
        { client.getWorkboxReceiptStatus(it) },
        WorkboxReceiptStatusDeserializer,
        WorkboxReceiptStatusRethrow
    )

    /**
     * Same bridge pattern: the invite link is sent as given and the response is deserialized as a
     * workbox.
     */
    override suspend fun getWorkboxFromInviteLink(inviteLink: String) = suspendCoroutine<Workbox> { continuation ->
        client.getWorkboxFromInviteLink(inviteLink)
        .done { continuation.resume(WorkboxSerializer.deserialize(it, client.currentUserId)) }
        .fail { continuation.resumeWithException(it) }
    }

    /**
     * The operation's parameter is the value performNetworkOperation supplies. The participant id
     * comes from the enclosing call.
     */
    override suspend fun addWorkboxParticipant(workboxId: Int, participantId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.addWorkboxParticipant(it, participantId) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = { throw it }
    )

    /**
     * actionTime is treated as epoch milliseconds through Date(Long); for example, 0 becomes the
     * epoch instant. The request constructor's positional order differs from this method's
     * parameter order (taskUuid comes before procedureId), so both must be kept in step when
     * either changes.
     */
    override suspend fun addProcedureToWorkbox(
        workboxId: Int,
        procedureId: Int,
        procedureVersion: Int,
        state: String,
        taskUuid: String,
        valuesUrl: String,
        actionTime: Long,
        saveOffline: Boolean,
        ownerId: Int
    ) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.addProcedureToWorkbox(AddProcedureToWorkboxRequest(
            it, taskUuid, procedureId, procedureVersion, state, valuesUrl, Date(actionTime), saveOffline, ownerId
        )) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = { throw it }
    )

    /**
     * There is no workbox id yet, so the client is called directly rather than through
     * WorkboxTokenStore. A null response throws a NullPointerException inside the done callback.
     */
    override suspend fun createWorkbox(participantIds: IntArray, title: String) = suspendCoroutine<Workbox> { continuation ->
        client.createWorkbox(participantIds, title).done { rawWorkbox ->
            Timber.d("Created workbox")
            continuation.resume(WorkboxSerializer.deserialize(rawWorkbox!!, client.currentUserId))
        }.fail { continuation.resumeWithException(it) }
    }

    /**
     * The guest info is forwarded unchanged, and failures go to a dedicated onFailure object.
     */
    override suspend fun inviteWorkboxGuest(workboxId: Int, info: WorkboxGuestInviteInfo) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.inviteWorkboxGuest(it, info) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = InviteWorkboxGuestRethrow
    )

    /**
     * The guest is identified by its token, not by a numeric id.
     */
    override suspend fun removeWorkboxGuest(workboxId: Int, guestToken: String) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.removeWorkboxGuest(it, guestToken) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = RemoveWorkboxGuestRethrow
    )

    /**
     * Mirrors addWorkboxParticipant, but failures go to a dedicated onFailure object.
     */
    override suspend fun removeWorkboxParticipant(workboxId: Int, participantId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.removeWorkboxParticipant(it, participantId) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = RemoveWorkboxParticipantRethrow
    )

    /**
     * The operation is an object built from the client instead of a lambda. It still receives the
     * value supplied by performNetworkOperation.
     */
    override suspend fun reopenWorkbox(workboxId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = ReopenWorkboxReference(client),
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = ReopenWorkboxRethrow
    )

    /**
     * The action string is passed through to the client unchanged.
     */
    override suspend fun resendWorkboxGuestInvite(workboxId: Int, guestToken: String, action: String) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.resendWorkboxGuestInvite(it, guestToken, action) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = ResendWorkboxGuestInviteRethrow
    )

    /**
     * Identity mapper: the raw client response is returned unchanged; a failure reads as false.
     */
    override suspend fun setWorkboxLastReadMessage(workboxId: Int, messageId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.setWorkboxLastReadMessage(it, messageId) },
        onSuccess = SetWorkboxLastReadMessageResult,
        onFailure = SetWorkboxLastReadMessageFallback
    )

    /**
     * The response is deserialized as a full workbox, so callers get the updated workbox back, not
     * just the new title.
     */
    override suspend fun setWorkboxTitle(workboxId: Int, title: String) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.setWorkboxTitle(it, title) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = SetWorkboxTitleRethrow
    )

    /**
     * Field values are serialized by CustomFieldValuesSerializer inside the operation. That means
     * serialization runs only when performNetworkOperation invokes the operation.
     */
    override suspend fun updateCustomFields(workboxId: Int, fields: List<BaseCustomFieldValue<*>>) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.updateCustomFields(it, CustomFieldValuesSerializer.serialize(fields)) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = UpdateCustomFieldsRethrow
    )

    /**
     * Like addProcedureToWorkbox, actionTime becomes a Date in epoch milliseconds. The request
     * takes the supplied value first, then taskUuid, taskId and state.
     */
    override suspend fun updateProcedureState(
        workboxId: Int,
        taskUuid: String,
        taskId: Int,
        state: String,
        actionTime: Long
    ) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = { client.updateProcedureState(UpdateProcedureStateRequest(
            it, taskUuid, taskId, state, Date(actionTime)
        )) },
        onSuccess = { WorkboxSerializer.deserialize(it, client.currentUserId) },
        onFailure = UpdateProcedureStateRethrow
    )

    /**
     * The client already answers with a GaldrSession, passed through unchanged.
     */
    override suspend fun workboxCreateSession(workboxId: Int) = WorkboxTokenStore.performNetworkOperation(
        base = client,
        id = workboxId,
        operation = WorkboxCreateSessionReference(client),
        onSuccess = WorkboxCreateSessionIdentity,
        onFailure = RethrowSessionError
    )
}
