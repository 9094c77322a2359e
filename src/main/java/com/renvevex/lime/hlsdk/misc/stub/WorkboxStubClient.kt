package com.renvevex.lime.hlsdk.misc.stub

import androidx.lifecycle.LiveData
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.requests.AddProcedureToWorkboxRequest
import com.renvevex.libballyhooj.client.models.requests.UpdateProcedureStateRequest
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient
import org.jdeferred2.Promise
import java.util.Date

/**
 * Stub HLUserClient/HLWorkboxClient/HLWorkboxMessagesClient/HLSmartPinsClient; every member throws NotImplementedError.
 */
class WorkboxStubClient: HLWorkboxClient
             , HLWorkboxMessagesClient
             , HLUserClient
             , HLSmartPinsClient
{
    override fun getCurrentUserAsContact(): BriefContact = TODO("Not yet implemented")
    // The getter throws instead of handing back a LiveData, so no observer can be attached and no
    // empty or null-valued holder is ever seen; the failure surfaces at the getter call itself.
    override fun getCurrentEnterpriseId(): LiveData<Int> = TODO("Not yet implemented")
    override fun getCurrentWorkspaceId(): LiveData<Int> = TODO("Not yet implemented")
    // No sentinel such as 0 or -1 is returned for the user id, so callers can't mistake this
    // object for a signed-out user; they get the error instead.
    override fun getCurrentUserId(): Int = TODO("Not yet implemented")
    override fun getCurrentUserName(): String = TODO("Not yet implemented")
    override fun getWorkspaceId(): Int = TODO("Not yet implemented")
    // The error is thrown before any jdeferred Promise exists, so a caller's fail() or always()
    // callbacks never run; it climbs the caller's own stack synchronously, as it does for every
    // Promise-returning member below.
    override fun getAreasListPaginated(page: Int, filter: Any?): Promise<Map<String, Any>, Throwable, Void> {
        // NotImplementedError extends Error rather than Exception, so a caller's `catch (e:
        // Exception)` does not stop it; only a catch of Error or Throwable does.
        TODO("Not yet implemented")
    }

    override fun getAssetsListPaginated(page: Int, filter: Any?): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun createArea(request: CreateAreaRequest): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun updateArea(request: UpdateAreaRequest): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // The id is never read, so zero, negative and unknown ids all produce the same error; no check
    // runs on any argument in this class.
    override fun deleteArea(areaId: Int): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun createAsset(request: CreateAssetRequest): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun updateAsset(request: UpdateAssetRequest): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // Both areaId and assetId go unread here, as do the ids given to transferAsset below.
    override fun deleteAsset(areaId: Int, assetId: Int): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun transferAsset(assetId: Int, targetAreaId: Int): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxListPaginated(page: Int, filter: Any?): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // Neither the participants array nor the title is inspected, so an empty array fails the same
    // way as a populated one.
    override fun createWorkbox(participants: IntArray, title: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxById(workboxId: Int): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // The workbox token is never parsed or looked up, so close and reopen here, and the
    // token-keyed members that follow, behave identically for any token.
    override fun closeWorkbox(workboxToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun reopenWorkbox(workboxToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxFromInviteLink(link: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxByToken(workboxToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun setWorkboxTitle(workboxToken: String, title: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun addWorkboxParticipant(workboxToken: String, participantId: Int): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun removeWorkboxParticipant(workboxToken: String, participantId: Int): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun inviteWorkboxGuest(
        workboxToken: String,
        guestInfo: WorkboxGuestInviteInfo
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun resendWorkboxGuestInvite(
        workboxToken: String,
        guestToken: String,
        action: String
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun removeWorkboxGuest(workboxToken: String, guestToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxActiveCall(workboxToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxByCallId(callId: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun updateCustomFields(
        workboxToken: String,
        fields: List<Map<String, Any>>
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxMessagesPaginated(
        workboxToken: String,
        page: Int,
        filter: Any?
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // None of the eight arguments is read, so sentTime, uuid, attachmentId and startsNewUniverse
    // have no effect and no message record is built.
    override fun sendWorkboxMessage(
        workboxToken: String,
        senderName: String,
        metadata: String,
        type: String,
        sentTime: Date,
        attachmentId: Int,
        uuid: String,
        startsNewUniverse: Boolean
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxMessageById(
        workboxToken: String,
        messageId: Int
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun editWorkboxMessage(
        workboxToken: String,
        messageId: Int,
        metadata: String
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun deleteWorkboxMessage(
        workboxToken: String,
        messageId: Int
    ): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // Unlike most members this one is typed to resolve a Boolean, yet no Promise, and so no true
    // or false, ever reaches the caller.
    override fun setWorkboxLastReadMessage(
        workboxToken: String,
        lastReadMessageId: Int
    ): Promise<Boolean, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // No empty Array is ever resolved, so a caller that pages history until an empty result stops
    // at the thrown error on its first request, not after a loop.
    override fun getWorkboxMessageHistoryByDirection(
        workboxToken: String,
        messageId: Int,
        direction: String,
        limit: Int
    ): Promise<Array<Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxMessageUpdateSince(
        workboxToken: String,
        timestamp: Date,
        limit: Int
    ): Promise<Array<Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxesInfo(userToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun addProcedureToWorkbox(request: AddProcedureToWorkboxRequest): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun updateProcedureState(request: UpdateProcedureStateRequest): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxMessageRecentHistory(
        workboxToken: String,
        messageId: Int
    ): Promise<Array<Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxReceiptStatus(workboxToken: String): Promise<Map<String, Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    override fun getWorkboxMessageReceiptStatus(
        workboxToken: String,
        messageId: Int
    ): Promise<Array<Any>, Throwable, Void> {
        TODO("Not yet implemented")
    }

    // No GaldrSession is constructed, so code that goes on to use a session never gets one from
    // this object.
    override fun workboxCreateSession(workboxToken: String): Promise<GaldrSession, Throwable, Void> {
        TODO("Not yet implemented")
    }
}
