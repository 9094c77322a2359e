/*
 * Client for a session service that turns each public call into a named remote method and returns
 * a Deferred whose callbacks reshape the reply, usually through Deserializer. Calls coming from
 * the server land in the private remote* handlers, which convert their arguments and pass them on
 * to the delegate, so setGssClientDelegate must run before any connection event or incoming call
 * arrives. Direct streams use two maps, guarded separately and keyed by the same id: one holds
 * relay connections and one holds relay configs with their tokens. A config must exist, from
 * requestDirectStream or remoteDirectStreamRequest, before joinDirectStream or sendDirectStream
 * can use it. A timer pings every relay connection every thirty seconds until stop cancels it.
 */
package com.renvevex.libballyhooj.gss

import com.renvevex.libballyhooj.comm.Client
import com.renvevex.libballyhooj.comm.ConnectionConfiguration
import com.renvevex.libballyhooj.comm.Deserializer
import com.renvevex.libballyhooj.comm.RclMiddleMan
import com.renvevex.libballyhooj.comm.TransmissionProgress
import com.renvevex.libballyhooj.comm.models.MethodCall
import com.renvevex.libballyhooj.comm.models.ValueMessage
import com.renvevex.libballyhooj.deferred.Callback
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.libballyhooj.gss.models.Chat
import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.ReceptionUser
import com.renvevex.libballyhooj.gss.models.RejectedReason
import com.renvevex.libballyhooj.gss.models.RelayingStreamConfig
import java.io.InputStream
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.BlockingQueue
import java8.util.stream.Collectors
import java8.util.stream.StreamSupport
import timber.log.Timber

/**
 * The configuration goes to Client and is read back as connectionConfiguration, so every relay
 * connection made in getRelayingConnection is built with the same settings as the main connection.
 */
class GssClient(configuration: ConnectionConfiguration) : Client(configuration), GssClientInterface {

    /**
     * Null until setGssClientDelegate is called. Every connection event and remote* handler reads
     * it with !!, so an event that arrives while it is unset throws NullPointerException instead
     * of being dropped.
     */
    private var mGssClientDelegate: GssClientDelegate? = null

    /**
     * Maps a relay id (the stream id in most callers) to its own RclMiddleMan connection. It is
     * guarded by synchronizing on the map itself, and entries are added only by
     * getRelayingConnection.
     */
    private val relayingConnections = HashMap<String?, RclMiddleMan>()
    /**
     * Maps the same ids to RelayingStreamConfig, which holds streamId, connToken and the msgToken
     * set after joining. It has its own lock, and no method here holds this lock and the
     * connections lock at the same time.
     */
    private val relayingConfigs = HashMap<String?, RelayingStreamConfig>()
    /**
     * One Timer thread for this client; it starts in init and is cancelled only in stop.
     */
    private val relayingPingTimer = Timer()

    init {
        // The first run comes one period after construction and later runs are spaced one period
        // apart (30000 ms). Pings go out even while both maps are empty, in which case the task
        // does nothing.
        relayingPingTimer.schedule(object: TimerTask() {
            override fun run() {
                sendRelayingPings()
            }
        }, RELAYING_PING_PERIOD_IN_MILLISECONDS, RELAYING_PING_PERIOD_IN_MILLISECONDS)
    }

    /**
     * The server receives userId, password and currentToken in that order, and the call uses the
     * long timeout.
     */
    override fun authenticate(userId: String?, password: String?, currentToken: String?): Deferred {
        val returnedDeferred = doRemoteMethod(
            MethodCall("authenticate", arrayOf(userId, password, currentToken)),
            TIMEOUT_LONG
        )
        // The reply value must be a HashMap; the callback turns it into the access info object,
        // and failures are handled by the default errback labelled "Error authenticating".
        returnedDeferred.addBlocks<ValueMessage<*>>({ Deserializer.deserializeGssAccessInfo(it.value as HashMap<String, Any>) },
            getDefaultErrback("Error authenticating")
        )
        return returnedDeferred
    }

    override fun backToLastLiveSource(sessionId: String?): Deferred {
        // Uses the default timeout and adds no errback, so failures reach the caller unchanged.
        var deferred = doRemoteMethod(MethodCall("back_to_last_shared_video", arrayOf(sessionId)))
        // Returns the reply as a nullable String; a non-String value throws ClassCastException
        // inside the callback.
        deferred.addCallback<ValueMessage<*>>({ it.value as String? })
        return deferred;
    }

    override fun captionsGetSupportedLanguages(sessionId: String?): Deferred {
        val deferred = doRemoteMethod(MethodCall("captions_get_supported_languages", arrayOf(sessionId)))
        deferred.addCallback<ValueMessage<*>>({
            // The reply must be an Array; its elements are copied in order into a new list with
            // the same capacity. An empty array yields an empty list, and each element is cast to
            // String?, so nulls pass through.
            val slist = ArrayList<String?>((it.value as Array<Any>).size)
            for (i in 0..(it.value as Array<Any>).size - 1) {
                slist.add((it.value as Array<Any>)[i] as String?)
            }
            return@addCallback slist
        })
        return deferred;
    }

    override fun captionsSetLanguage(sessionId: String?, language: String?): Deferred {
        val deferred = doRemoteMethod(MethodCall("captions_set_language", arrayOf(sessionId, language)))
        // The server's Boolean is the result. No errback is added, so failures reach the caller
        // unchanged.
        deferred.addCallback<ValueMessage<*>>({ it.value as Boolean? })
        return deferred
    }

    override fun castCommand(sessionId: String?, commandName: String?, args: Array<Any?>?): Deferred {
        // args travels as one nested array element after commandName, not spread into the argument
        // list.
        val returnedDeferred = doRemoteMethod(MethodCall("cast_command", arrayOf(sessionId, commandName, args)), TIMEOUT_LONG)
        // The reply value is thrown away and the callback yields null, so callers only learn
        // whether the command succeeded.
        returnedDeferred.addBlocks<ValueMessage<*>>({ null }, getDefaultErrback("Error casting command"))
        return returnedDeferred
    }

    override fun checkPendingCall(sessionId: String?): Deferred {
        val deferred = doRemoteMethod(MethodCall("check_pending_call", arrayOf(sessionId)))
        // The callback is typed as ValueMessage<Boolean?> and returns its value directly, with no
        // cast.
        deferred.addBlocks(object: Callback<ValueMessage<Boolean?>> {
            override fun cb(value: ValueMessage<Boolean?>): Boolean? {
                return value.value
            }
        }, getDefaultErrback("Error checking pending call"))
        return deferred
    }

    override fun closeAllStreams() {
        // Each connection is closed while the lock is held, and then the map is emptied so that
        // later lookups create fresh connections.
        synchronized(relayingConnections) {
            for (conn in relayingConnections.values) {
                closeRcl(conn)
            }
            relayingConnections.clear()
        }
        // Configs are cleared only after the connections lock is released. Unlike stop, the ping
        // timer keeps running, so streams opened later are still pinged.
        synchronized(relayingConfigs) {
            relayingConfigs.clear()
        }
    }

    override fun createChat(
        sessionId: String?,
        userIds: MutableList<String>?,
        name: String?
    ): Deferred {
        // userIds!! throws NullPointerException before anything is sent when the list is null;
        // otherwise the list is sent as an array.
        val returnedDeferred = doRemoteMethod(MethodCall("create_chat", arrayOf(sessionId, userIds!!.toTypedArray(), name)), TIMEOUT_LONG)
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Any? {
                    // A null message or null value fails the cast to a non-null Map and throws, so
                    // only a map reply becomes a Chat.
                    return Deserializer.deserializeChat(value?.value as Map<String, Any?>)
                }
            }, getDefaultErrback("Error in create_chat")
        )
        return returnedDeferred
    }

    override fun deleteResource(sessionId: String?, resourceId: String?): Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("delete_resource", arrayOf(sessionId, resourceId)))
        returnedDeferred.addBlocks(object : Callback<ValueMessage<String>> {
                override fun cb(value: ValueMessage<String>?): String? {
                    return value?.value
                }
            }, getDefaultErrback("Error deleting resource")
        )
        return returnedDeferred
    }

    override fun documentEnter(sessionId: String?, timeoutInMilliseconds: Int?): Deferred {
        // timeoutInMilliseconds is sent to the server as an argument; the call itself still waits
        // for the default timeout.
        val returnedDeferred = doRemoteMethod(MethodCall("document_enter", arrayOf(sessionId, timeoutInMilliseconds)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): String? {
                    return value?.value as String?
                }
            }, getDefaultErrback("Error entering doc share mode")
        )
        return returnedDeferred
    }

    override fun documentExit(sessionId: String?, resourceId: String?): Deferred {
        // Ends document sharing for resourceId; the server's Boolean is returned.
        val returnedDeferred = doRemoteMethod(MethodCall("document_exit", arrayOf(sessionId, resourceId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Boolean? {
                    return value?.value as Boolean?
                }
            }, getDefaultErrback("Error exiting document")
        )
        return returnedDeferred
    }

    override fun documentPageReady(sessionId: String?, resourceId: String?, pageIndex: Int?): Deferred {
        // Reports to the server that pageIndex of resourceId is ready; the result is the server's
        // Boolean.
        val returnedDeferred = doRemoteMethod(MethodCall("document_page_ready", arrayOf(sessionId, resourceId, pageIndex)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Boolean? {
                    return value?.value as Boolean?
                }
            }, getDefaultErrback("Error setting page ready")
        )
        return returnedDeferred
    }

    override fun documentSetMarkupMode(sessionId: String?, resourceId: String?, pageIndex: Int?): Deferred {
        // Sends pageIndex together with the resource when entering markup mode, and returns the
        // server's Boolean.
        val returnedDeferred = doRemoteMethod(MethodCall("document_set_markup_mode", arrayOf(sessionId, resourceId, pageIndex)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<Boolean?>> {
                override fun cb(value: ValueMessage<Boolean?>?): Boolean? {
                    return value?.value
                }
            }, getDefaultErrback("Error entering markup mode")
        )
        return returnedDeferred
    }

    override fun documentSetNavigationMode(sessionId: String?, resourceId: String?): Deferred? {
        // Unlike markup mode, no page index is sent.
        val returnedDeferred = doRemoteMethod(MethodCall("document_set_navigation_mode", arrayOf(sessionId, resourceId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Boolean? {
                    return value?.value as Boolean?
                }
            }, getDefaultErrback("Error entering navigation mode")
        )
        return returnedDeferred
    }

    override fun documentUpdatePageWithId(
        sessionId: String?,
        resourceId: String?,
        pageId: String?,
        pageIndex: Int?
    ): Deferred {
        // Sends the four ids in the order session, resource, page id, page index.
        val returnedDeferred = doRemoteMethod(MethodCall("document_update_page_with_id", arrayOf(sessionId, resourceId, pageId, pageIndex)))
        // Only a callback is attached, so a failed call reaches the caller without the default
        // errback.
        returnedDeferred?.addCallback(object: Callback<ValueMessage<String?>?> {
                override fun cb(value: ValueMessage<String?>?): String? {
                    return value?.value
                }
            }
        )
        return returnedDeferred
    }

    override fun documentUploadPage(
        sessionId: String?,
        resourceId: String?,
        pageIndex: Int?,
        stream: InputStream?
    ): Deferred? {
        // The second array makes the input stream a payload of the call instead of a normal
        // argument; the reply is a String.
        val returnedDeferred = doRemoteMethod(MethodCall("document_upload_page", arrayOf(sessionId, resourceId, pageIndex), arrayOf(stream)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<String?>?> {
                override fun cb(value: ValueMessage<String?>?): String? {
                    return value?.value
                }
            }, getDefaultErrback("Error uploading document page")
        )
        return returnedDeferred
    }

    override fun enableAudio(sessionId: String?): Deferred {
        val deferred = doRemoteMethod(MethodCall("enable_audio", arrayOf(sessionId)))
        deferred.addCallback<ValueMessage<*>>({ it.value as Boolean? })
        return deferred
    }

    override fun generateResourceId(
        sessionId: String?,
        resourceType: String?,
        name: String?,
        size: Int?
    ): Deferred? {
        // size is sent as a plain Int argument. The reply is the new id as a String.
        val returnedDeferred = doRemoteMethod(MethodCall("generate_resource_id", arrayOf(sessionId, resourceType, name, size)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<String?>?> {
            override fun cb(value: ValueMessage<String?>?): String? {
                return value?.value
            }
        }, getDefaultErrback("ANDRSDK-742 Error generating resource id"))
        return returnedDeferred
    }

    override fun getChats(sessionId: String?): Deferred {
        // The call uses the long timeout because the reply can hold every chat of the session.
        val returnedDeferred = doRemoteMethod(MethodCall("get_chats", arrayOf(sessionId)), TIMEOUT_LONG)
        returnedDeferred.addBlocks(object : Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Any? {
                    val chats: ArrayList<Chat> = ArrayList<Chat>()
                    // A null reply is turned into an exception inside the callback, while an empty
                    // array yields an empty list.
                    val list = value?.value as Array<Any>?
                    if (list == null) throw Exception("received null list")
                    // Each element must be a Map and is turned into a Chat in order; any other
                    // element type throws ClassCastException.
                    list.forEach { chats.add(Deserializer.deserializeChat(it as Map<String, Any>)) }
                    return chats
                }
            }, getDefaultErrback("Error in get_chats")
        )
        return returnedDeferred
    }

    override fun getRecordingSettings(sessionId: String) : Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("get_recording_settings", arrayOf(sessionId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<*>?> {
                override fun cb(value: ValueMessage<*>?): Any? {
                    // A reply that deserializes to null is turned into a NullPointerException, so
                    // the callback never passes a null organizer on.
                    return Deserializer.deserializeOrganizer(value?.value as Map<String, Any>) ?: throw NullPointerException("Organizer is null")

                }
            }, getDefaultErrback("Error getting recording settings")
        )
        return returnedDeferred
    }

    override fun getResource(
        sessionId: String?,
        resourceId: String?,
        progress: TransmissionProgress?
    ): Deferred {
        // Uses the overload that takes an error message and a TransmissionProgress, so progress on
        // the download is reported to the caller.
        val returnedDeferred = doRemoteMethod(MethodCall("get_resource", arrayOf(sessionId, resourceId)), TIMEOUT_LONG, "Error getting resouce", progress)
        returnedDeferred?.addCallback<ValueMessage<*>>({
            // The result is the first payload when the reply carries any, and Boolean true
            // otherwise, so callers must check its type. For example, a reply with no payload
            // completes with true.
            if (!it.hasPayloads()) true else {
                it.payloads[0]
            }
        })
        return returnedDeferred
    }

    override fun getResources(sessionId: String?): Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("get_resources", arrayOf(sessionId)), TIMEOUT_LONG)
        // Each element of the reply array must be a Map and becomes one resource. The list is
        // typed Any? because the deserializer result is stored as is.
        returnedDeferred.addBlocks<ValueMessage<*>>({
            val resources: ArrayList<Any?> = ArrayList<Any?>()
            (it.value as Array<Any>).forEach { resources.add(Deserializer.deserializeResource(it as Map<String, Any>)) }
            resources
        },getDefaultErrback("Error listing resources"))
        return returnedDeferred
    }

    override fun getSessionHostId(sessionId: String): Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("get_session_host_id", arrayOf(sessionId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Any? {
                    // Casts the reply to a nullable String, so a missing host id completes with
                    // null.
                    return value?.value as String?
                }
            }, getDefaultErrback("Error in get_session_host_id")
        )
        return returnedDeferred
    }

    override fun getSessionOrganizerId(sessionId: String?): Deferred? {
        // Returns the organizer id as a String; failures go to the default errback.
        val returnedDeferred = doRemoteMethod(MethodCall("get_session_organizer_id", arrayOf(sessionId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<String?>?> {
                override fun cb(value: ValueMessage<String?>?): String? {
                    return value?.value
                }
            }, getDefaultErrback("Error getting organizer id")
        )
        return returnedDeferred
    }

    override fun getState(sessionId: String?): Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("get_state", arrayOf(sessionId)), TIMEOUT_LONG)
        // The method reference passes the raw reply value through unchanged, with no
        // deserialization.
        returnedDeferred.addBlocks(ValueMessage<*>::getValue, getDefaultErrback("Error getting state"))
        return returnedDeferred
    }

    override fun info(sessionId: String?): Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("info", arrayOf(sessionId)), TIMEOUT_LONG)
        // The value must be a HashMap, which is turned into the service info object.
        returnedDeferred.addBlocks<ValueMessage<*>>({ Deserializer.deserializeGssInfo(it.value as HashMap<String, Any>) }, getDefaultErrback("Error getting GSS info"))
        return returnedDeferred
    }

    override fun join(sessionId: String?, name: String?, flags: Array<Int?>?, applicationId: String?, jsonObject: Map<String, Any>?, timezone: String?, voiceConfig: String?, connToken: String?, pToken: String?): Deferred? {
        // The nine arguments are sent in exactly this order, and the reply map is turned into a
        // join response.
        var returnedDeferred = doRemoteMethod(MethodCall("join", arrayOf(sessionId, name, flags, applicationId, jsonObject, timezone, voiceConfig, connToken, pToken)), TIMEOUT_LONG)
        returnedDeferred?.addBlocks<ValueMessage<*>>({ Deserializer.deserializeGssSessionJoinResponse(it.value as HashMap<String, Any>) }, getDefaultErrback("Error joining GssSession"))
        return returnedDeferred
    }

    override fun joinDirectStream(sessionId: String?, peerId: String?): Deferred {
        // The relay connection is looked up, or created, under peerId before the config is
        // checked. A failed lookup returns an already failed Deferred instead of throwing.
        val conn = getRelayingConnection(peerId, true) ?: return raiseError(Exception("No relaying connection"))
        // The config is read under peerId as well, so this call works only when peerId is the key
        // under which the config was stored.
        val relaying = synchronized(relayingConfigs) {
            relayingConfigs[peerId]
        } ?: return raiseError(Exception("No relaying config"))

        // Sent over the relay connection rather than the main one, with the long timeout and no
        // progress.
        val returnedDeferred = remoteCommand.build(conn, MethodCall(
            "join_direct_stream",
            arrayOf(sessionId, relaying.streamId, relaying.connToken)
        ), TIMEOUT_LONG, null)
        returnedDeferred.addBlocks<ValueMessage<*>>({
            // The returned token becomes msgToken, which later pings and sendDirectStream attach
            // as the "relay" value; the result handed to callers is the stream id.
            relaying.msgToken = it.value as String?
            relaying.streamId
        }, {
            // On failure all local state for this id is dropped before the error is passed on, so
            // a retry starts without a connection or config.
            closeRelayingStream(peerId)
            it
        })
        return returnedDeferred
    }

    override fun leave(sessionId: String?): Deferred {
        // Leaving uses the short timeout.
        val deferred = doRemoteMethod(MethodCall("leave", arrayOf(sessionId)), TIMEOUT_SHORT)
        deferred.addBlocks<ValueMessage<*>>({
            Timber.d("Successfully left GssSession")
            it.value
        },  getDefaultErrback("Error leaving GssSession"))
        return deferred
    }

    override fun leaveDirectStream(sessionId: String?, peerId: String?): Deferred {
        // Only the config is needed here; the request goes over the main connection, not the
        // relay.
        val relaying = synchronized(relayingConfigs) {
            relayingConfigs[peerId]
        } ?: return raiseError(Exception("No relaying config"))

        val returnedDeferred = doRemoteMethod(MethodCall(
            "leave_direct_stream",
            arrayOf(sessionId, relaying.streamId, relaying.connToken)
        ), TIMEOUT_LONG)
        returnedDeferred.addBlocks<ValueMessage<*>>({
            // Local relay state is removed whether the server accepts or rejects the request, so
            // the stream is gone locally either way.
            closeRelayingStream(peerId)
            it.value
        }, {
            closeRelayingStream(peerId)
            it
        })

        return returnedDeferred
    }

    override fun onConnectedToServer() {
        // Passes the main connection's state changes on to the delegate; the relay connections
        // report to RelayingCallBack instead.
        mGssClientDelegate!!.onGssClientConnected()
    }

    override fun onConnectingToServer() {
        mGssClientDelegate!!.onGssClientConnecting()
    }

    override fun onProtocolError(message: String?) {
        // The delegate receives the protocol error message unchanged, including null.
        mGssClientDelegate!!.onGssClientProtocolError(message)
    }

    override fun participantEndCall(sessionId: String?): Deferred {
        // The callback hands back the raw reply value, whatever its type.
        val returnedDeferred = doRemoteMethod(MethodCall("participant_end_call", arrayOf(sessionId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
            override fun cb(value: ValueMessage<*>?): Any? {
                return value?.value
            }
        }, getDefaultErrback("Error ending call")
        )
        return returnedDeferred
    }

    override fun participantMute(sessionId: String?, stateId: String?): Deferred {
        // stateId picks the participant; the server's reply value is returned as is.
        val returnedDeferred = doRemoteMethod(MethodCall("participant_mute", arrayOf(sessionId, stateId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
            override fun cb(value: ValueMessage<*>?): Any? {
                return value?.value
            }
        }, getDefaultErrback("Error muting participant")
        )
        return returnedDeferred
    }

    override fun participantRemove(sessionId: String?, stateId: String?): Deferred {
        // Same shape as participantMute, with a different method name and error label.
        val returnedDeferred = doRemoteMethod(MethodCall("participant_remove", arrayOf(sessionId, stateId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
            override fun cb(value: ValueMessage<*>?): Any? {
                return value?.value
            }
        }, getDefaultErrback("Error removing participant")
        )
        return returnedDeferred
    }

    override fun participantSetCoHost(
        sessionId: String?,
        stateId: String?,
        enable: Boolean?
    ): Deferred? {
        // enable is sent as a nullable Boolean, so null reaches the server unchanged.
        val returnedDeferred = doRemoteMethod(MethodCall("participant_set_co_host", arrayOf(sessionId, stateId, enable)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<*>> {
            override fun cb(value: ValueMessage<*>?): Any? {
                return value?.value
            }
        }, getDefaultErrback("Error setting co-host")
        )
        return returnedDeferred
    }

    override fun participantSetHost(sessionId: String?, stateId: String?): Deferred? {
        // Passes stateId to the server and returns the raw reply value.
        val returnedDeferred = doRemoteMethod(MethodCall("participant_set_host", arrayOf(sessionId, stateId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<*>> {
            override fun cb(value: ValueMessage<*>?): Any? {
                return value?.value
            }
        }, getDefaultErrback("Error setting host")
        )
        return returnedDeferred
    }

    override fun receptionAccept(sessionId: String?, userId: String?): Deferred? {
        // The server's Boolean answer becomes the result.
        val returnedDeferred = doRemoteMethod(MethodCall("reception_accept", arrayOf(sessionId, userId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<Boolean?>> {
            override fun cb(value: ValueMessage<Boolean?>?): Boolean? {
                return value?.value
            }
        }, getDefaultErrback("Error accepting reception")
        )
        return returnedDeferred
    }

    override fun receptionJoin(
        sessionId: String?,
        displayName: String?,
        userId: String?
    ): Deferred? {
        // Arguments are sent in the order session, display name, user id.
        val returnedDeferred = doRemoteMethod(MethodCall("reception_join", arrayOf(sessionId, displayName, userId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<Boolean?>> {
            override fun cb(value: ValueMessage<Boolean?>?): Boolean? {
                return value?.value
            }
        }, getDefaultErrback("Error requesting reception")
        )
        return returnedDeferred
    }

    override fun receptionList(sessionId: String?): Deferred? {
        val returnedDeferred = doRemoteMethod(MethodCall("reception_list", arrayOf(sessionId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<Array<Any>?>> {
            override fun cb(value: ValueMessage<Array<Any>?>?): Array<ReceptionUser?>? {
                // value!! and value!!.value!! throw on a missing reply. The array built is exactly
                // as long as the reply, and each Map element becomes a ReceptionUser at the same
                // index.
                val list = arrayOfNulls<ReceptionUser>(value!!.value!!.size)
                for (i in value!!.value!!.indices) {
                    list[i] = Deserializer.deserializeReceptionUser(value.value!![i] as Map<String, Any>)
                }
                return list
            }
        }, getDefaultErrback("Error getting reception list")
       )
        return returnedDeferred
    }

    override fun receptionReject(sessionId: String?, userId: String?): Deferred? {
        // Mirrors receptionAccept, with a different method name.
        val returnedDeferred = doRemoteMethod(MethodCall("reception_reject", arrayOf(sessionId, userId)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<Boolean?>> {
            override fun cb(value: ValueMessage<Boolean?>?): Boolean? {
                return value?.value
            }
        }, getDefaultErrback("Error rejecting reception")
        )
        return returnedDeferred
    }

    private fun remoteAudioEnabled(
        requestTarget: MethodCall,
        sessionId: String,
        originStateId: String,
        recipientStateId: String,
        routingTag: String
    ): Boolean {
        // The delegate's Boolean becomes the answer to the incoming call.
        return mGssClientDelegate!!.gssAudioEnabled(
            sessionId,
            originStateId,
            recipientStateId,
            routingTag
        )
    }

    private fun remoteChatCreated(
        requestTarget: MethodCall,
        sessionId: String,
        originStateId: String,
        dict: Map<String, Any>
    ): Boolean {
        // The incoming map is turned into a Chat before the delegate sees it.
        val chat = Deserializer.deserializeChat(dict)
        return mGssClientDelegate!!.gssChatCreated(sessionId, originStateId, chat)
    }

    private fun remoteChatMessageReceived(
        requestTarget: MethodCall,
        sessionId: String,
        originStateId: String,
        recipientStateId: String,
        dict: Map<String, Any>
    ): Boolean {
        // The map is turned into a chat message, not a Chat, even though the local name is chat.
        val chat = Deserializer.deserializeChatMessages(dict)
        return mGssClientDelegate!!.gssChatMessageReceived(
            sessionId,
            originStateId,
            recipientStateId,
            chat
        )
    }

    private fun remoteChatRemoved(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        messageId: String
    ): Boolean {
        // Passes the ids through unchanged.
        return mGssClientDelegate!!.gssChatRemoved(sessionId, stateId, messageId)
    }

    private fun remoteChatUsersAdded(
        requestTarget: MethodCall,
        sessionId: String,
        originStateId: String,
        messageId: String,
        users: Array<out Any>
    ): Boolean {
        // Arrays.copyOf with a String[] type copies users into a new String array, and throws
        // ArrayStoreException if any element is not a String.
        return mGssClientDelegate!!.gssChatUsersAdded(
            sessionId,
            originStateId,
            messageId,
            Arrays.copyOf(users, users.size, Array<String>::class.java)
        )
    }

    private fun remoteChatUsersRemoved(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        messageId: String,
        users: Array<out Any>
    ): Boolean {
        // The same String[] copy as remoteChatUsersAdded, so the same element rule applies.
        return mGssClientDelegate!!.gssChatUsersRemoved(
            sessionId,
            stateId,
            messageId,
            Arrays.copyOf(users, users.size, Array<String>::class.java)
        )
    }

    private fun remoteConnPong(
        requestTarget: MethodCall
    ): Boolean {
        // Answers true without consulting any relay config, unlike the RelayingCallBack branch for
        // the same method name.
        Timber.d("remoteConnPong")
        return true
    }

    private fun remoteDirectStreamClosed(
        requestTarget: MethodCall,
        sessionId: String,
        peerId: String,
        participantId: String,
        streamId: String
    ): Boolean {
        // The relaying connection and config are dropped under streamId before the delegate hears of
        // the closure.
        closeRelayingStream(streamId)
        // The delegate's answer is returned after the local state is gone.
        return mGssClientDelegate!!.gssStreamClosed(sessionId, peerId, participantId, streamId)
    }

    private fun remoteDirectStreamMessage(
        requestTarget: MethodCall,
        name: String?,
        messageId: Int?,
        args: Array<out Any>
    ): Any? {
        // The stream id comes from the message's "stream-id" value, not from its arguments, and
        // may be null.
        val streamId = requestTarget.values["stream-id"] as String?
        val stream = requestTarget.hasPayloads()
        var result = false

        // The delegate is asked only when the message carries a payload. Without one, result stays
        // false and the delegate never hears of the message.
        if (stream) {
            result = mGssClientDelegate!!.gssStreamMessage(streamId, name, messageId, args, requestTarget.payloads[0])
        }

        // The config is looked up under the same stream id that relayed messages carry.
        val rcfg = synchronized(relayingConfigs) {
            relayingConfigs[streamId]
        }

        // With no config the bare Boolean is returned; with one, the answer is wrapped. For
        // example, a known stream with no payload gets ValueMessage(false) plus its token.
        if (rcfg == null) return result

        // Relayed messages are answered with the relay token attached
        val msg = ValueMessage(result)
        msg.putValue("relay", rcfg.msgToken)
        return msg
    }

    private fun remoteDirectStreamRequest(
        requestTarget: MethodCall,
        sessionId: String,
        peerId: String,
        participantId: String,
        streamId: String,
        connToken: String
    ): Boolean {
        // At this point the config has no msgToken; joinDirectStream fills it in later.
        val relayingConfig = RelayingStreamConfig(streamId, connToken, participantId)
        // The config is stored before the delegate is told, so a delegate that joins at once finds
        // it. A request that repeats the stream id replaces the old config and its token.
        synchronized(relayingConfigs) {
            relayingConfigs[streamId] = relayingConfig
        }
        return mGssClientDelegate!!.gssStreamRequested(sessionId, peerId, participantId, streamId)
    }

    private fun remoteGssHostChanged(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        hostId: String
    ): Boolean {
        // Passes the host change through unchanged.
        return mGssClientDelegate!!.gssHostChanged(sessionId, stateId, hostId)
    }

    private fun remoteGssOrganizerChanged(
        requestTarget: MethodCall,
        arg1: String,
        arg2: String,
        arg3: String
    ): Boolean {
        // Returns true and reports nothing to the delegate, whatever the three arguments hold.
        return true
    }

    private fun remoteParticipantMuted(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        resourceId: String,
        originId: String
    ): Boolean {
        // Tells the delegate which participant and resource were muted and by whom.
        return mGssClientDelegate!!.gssParticipantMuted(sessionId, stateId, resourceId, originId)
    }

    private fun remoteParticipantRejected(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        participantId: String,
        rejectionType: Int?,
        receptionId: String,
        receptionName: String
    ): Boolean {
        // The numeric rejection type is converted into a RejectedReason before the delegate sees
        // it.
        val rejection = RejectedReason.fromId(rejectionType)
        return mGssClientDelegate!!.gssParticipantRejected(sessionId, stateId, participantId, rejection, receptionId, receptionName)
    }

    private fun remoteReceptionCancelled(
        requestTarget: MethodCall,
        sessionId: String,
        origin: String,
        recipient: String
    ): Boolean {
        // Passes origin and recipient through unchanged.
        return mGssClientDelegate!!.gssReceptionCancelled(sessionId, origin, recipient)
    }

    private fun remoteReceptionRequested(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        dict: Map<String, Any>
    ): Boolean {
        // The map is turned into a ReceptionUser before the delegate sees it.
        val user = Deserializer.deserializeReceptionUser(dict)
        return mGssClientDelegate!!.gssReceptionRequested(sessionId, stateId, user)
    }

    private fun remoteResourceUpdated(
        requestTarget: MethodCall,
        userId: String,
        sessionId: String,
        resourceId: String,
        participantId: String,
        operation: String
    ): Boolean {
        // Only logs the five arguments and answers true; the delegate is not told.
        Timber.d("remoteResourceUpdated userId = [%s], sessionId = [%s], resourceId = [%s], participantId = [%s], operation = [%s]",
            userId, sessionId, resourceId, participantId, operation)
        return true
    }

    private fun remoteScreenshotCanceled(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        resourceId: String,
        requestIdentifier: String
    ): Boolean {
        // Passes all four ids to the delegate.
        return mGssClientDelegate!!.gssScreenshotCanceled(sessionId, stateId, resourceId, requestIdentifier)
    }

    private fun remoteScreenshotCaptured(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        resourceId: String,
        requestIdentifier: String,
        bytestreamId: String,
        bytestreamName: String
    ): Boolean {
        // Passes the bytestream id and name with the other ids to the delegate.
        return mGssClientDelegate!!.gssScreenshotCaptured(sessionId, stateId, resourceId, requestIdentifier, bytestreamId, bytestreamName)
    }

    private fun remoteScreenshotRequested(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        originId: String,
        organizerUserId: String,
        inAppAlert: Boolean?
    ): Boolean {
        // A null inAppAlert counts as false, because only a true value compares equal to true.
        return mGssClientDelegate!!.gssScreenshotRequested(sessionId, stateId, originId, organizerUserId, inAppAlert == true)
    }

    private fun remoteSessionAlertMessage(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        originId: String,
        alertType: Int?
    ): Boolean {
        Timber.d("session alert message received")

        // alertType!! throws NullPointerException when the server sends no alert type.
        return mGssClientDelegate!!.gssSessionAlertMessage(sessionId, stateId, originId, alertType!!)
    }

    private fun remoteSessionChat(
        requestTarget: MethodCall,
        sessionId: String,
        arg2: String,
        arg3: String,
        arg4: String
    ): Boolean {
        Timber.d("Received session chat")
        return mGssClientDelegate!!.gssClientSessionChat(sessionId, arg2, arg3, arg4)
    }

    private fun remoteSessionCommand(
        requestTarget: MethodCall,
        sessionId: String,
        arg2: String,
        arg3: String,
        arg4: String,
        dict: HashMap<String, Any>
    ): Any? {
        Timber.d("Incoming session command")
        return mGssClientDelegate!!.gssClientSessionCommand(sessionId, arg2, arg3, arg4, dict)
    }

    private fun remoteSessionReady(
        requestTarget: MethodCall,
        sessionId: String,
        arg2: String,
        arg3: String,
        openTokSessionId: String,
        openTokToken: String,
        arg6: Int?,
        dict: Map<String, Any>,
        stateChangeStrategy: String,
        lastSyncedRevision: Int?,
        reviewCall: Boolean?,
        messageRevision: Int?
    ): Boolean {
        // The state map is turned into session state and bundled with the two OpenTok values, arg6
        // and messageRevision.
        val gssSessionState = Deserializer.deserializeGssSessionState(dict)
        val gssSessionReadyInfo = GssSessionReadyInfo(
            openTokSessionId,
            openTokToken,
            arg6,
            gssSessionState,
            messageRevision
        )

        // lastSyncedRevision!! throws when the server sends null. reviewCall is not passed to the
        // delegate.
        return mGssClientDelegate!!.gssSessionReady(
            sessionId,
            arg2,
            arg3,
            gssSessionReadyInfo,
            stateChangeStrategy,
            lastSyncedRevision!!
        )
    }

    private fun remoteSessionVideoEnded(
        requestTarget: MethodCall,
        sessionId: String,
        arg2: String,
        arg3: String
    ): Boolean {
        return mGssClientDelegate!!.gssSessionVideoEnded(sessionId, arg2, arg3)
    }

    private fun remoteStateBatchChanged(
        requestTarget: MethodCall,
        sessionId: String,
        originStateId: String,
        arg3: String,
        listOfUpdates: Array<out Any?>?,
        stateChangeStrategy: String?,
        lastSyncedRevision: Int?
    ): Boolean {
        Timber.d("State had a batch change")
        // One command is built for each update, in the order received, so an empty array gives the
        // delegate an empty list.
        val gssStateCommands: ArrayList<GssStateCommand?> = ArrayList<GssStateCommand?>()
        // Each update is [path, operation, parameters, flag]
        for (i in listOfUpdates!!.indices) {
            // Each update must be an array with at least four elements. update[3] is cast to a
            // non-null Boolean, so a null flag throws.
            val update = listOfUpdates[i] as Array<Any?>
            gssStateCommands.add(
                Deserializer.deserializeGssStateCommand(
                    update[0] as String?,
                    update[1] as String?,
                    update[2],
                    update[3] as Boolean
                )
            )
        }
        // stateChangeStrategy is passed on here, and lastSyncedRevision!! throws when it is null.
        return mGssClientDelegate!!.gssClientStateBatchChanged(
            sessionId,
            originStateId,
            arg3,
            gssStateCommands,
            stateChangeStrategy,
            lastSyncedRevision!!
        )
    }

    private fun remoteStateChanged(
        requestTarget: MethodCall,
        sessionId: String,
        stateId: String,
        arg3: String,
        operationPath: String,
        operation: String,
        operationValue: Any,
        stateChangeStrategy: String,
        lastSyncedRevision: Int?
    ): Boolean {
        Timber.d("State has changed")
        val parameters = operationValue
        // A single change is always built with the flag set to true, whereas in a batch the flag
        // comes from each update.
        val gssStateCommand = Deserializer.deserializeGssStateCommand(
            operationPath, operation, parameters, true
        )
        // stateChangeStrategy is not passed to the delegate for single changes, and
        // lastSyncedRevision!! throws when it is null.
        return mGssClientDelegate!!.gssClientStateChanged(
            sessionId,
            stateId,
            arg3,
            gssStateCommand,
            lastSyncedRevision!!
        )
    }

    private fun remoteStateRefreshed(
        requestTarget: MethodCall,
        sessionId: String,
        arg2: String,
        dict: HashMap<String, Any>,
        lastUpdateTimestamp: Int?
    ): Boolean {
        Timber.d("We have been requested to refresh session state")
        // The full state map is turned into session state. The timestamp is passed on as is and
        // may be null.
        val gssSessionState = Deserializer.deserializeGssSessionState(dict)
        return mGssClientDelegate!!.gssStateRefreshed(
            sessionId,
            arg2,
            gssSessionState,
            lastUpdateTimestamp
        )
    }

    private fun closeRelayingConnection(id: String?) {
        // Whatever the map holds for id, even null, is handed to closeRcl, and then the entry is
        // removed; removing an unknown id changes nothing.
        synchronized(relayingConnections){
            closeRcl(relayingConnections[id])
            relayingConnections.remove(id)
        }
    }

    private fun closeRelayingStream(id: String?) {
        // The connection is closed first, then the config is removed under its own lock. Callers
        // get the same effect for an id that has only one of the two entries.
        closeRelayingConnection(id)
        synchronized(relayingConfigs) {
            relayingConfigs.remove(id)
        }
    }

    private fun getRelayingConnection(id: String?, create: Boolean): RclMiddleMan? {
        // The lookup and the insert run under one lock, so two threads asking for the same id get
        // the same RclMiddleMan.
        synchronized(relayingConnections) {
            var middleMan = relayingConnections.get(id)
            if (middleMan == null && create) {
                // The callback is bound to this id, so pings arriving on this connection are
                // answered with this id's config.
                val callBack = RelayingCallBack(this, id)
                middleMan = RclMiddleMan(callBack, connectionConfiguration)
                relayingConnections.put(id, middleMan)
            }
            // With create false, an unknown id returns null.
            return middleMan
        }
    }

    private fun sendRelayingPing(
        conn: RclMiddleMan?,
        cfg: RelayingStreamConfig?,
        priority: Int,
        timeoutInSeconds: Int
    ): Deferred {
        // A missing connection or config becomes an already failed Deferred, so the ping loop logs
        // it instead of throwing.
        if (conn == null) return raiseError(Exception("No connection for relaying"))
        if (cfg == null) return raiseError(Exception("No relaying config"))

        // The ping has no arguments and no payloads; the stream is identified only by the "relay"
        // and "stream-id" values.
        val msg = MethodCall(RELAYING_PING_METHOD_NAME, arrayOf<Any>(), arrayOf<InputStream>())
        msg.putValue("relay", cfg.msgToken)
        msg.putValue("stream-id", cfg.streamId)
        // Level 15 comes from RELAYING_PING_PRIORITY when called from sendRelayingPings.
        msg.setLevel(priority)

        return remoteCommand.build(conn, msg, timeoutInSeconds, null)
    }

    private fun sendRelayingPings() {
        // Both maps are copied under their locks, so the sends below run without holding a lock
        // while other threads change the maps.
        val keys = synchronized(relayingConnections) {
            HashMap<String?, RclMiddleMan>(relayingConnections)
        }
        val cfgs = synchronized(relayingConfigs) {
            HashMap<String?, RelayingStreamConfig>(relayingConfigs)
        }
        // Every connection is pinged, including one with no config; its failed Deferred only
        // produces a warning.
        for (relayingId in keys.keys) {
            val conn = keys[relayingId]
            val cfg = cfgs[relayingId]
            Timber.d("Sending a relaying ping: %s", relayingId)
            sendRelayingPing(
                conn,
                cfg,
                RELAYING_PING_PRIORITY,
                RELAYING_PING_TIMEOUT_IN_SECONDS
            ).addBlocks<ValueMessage<*>>({
                Timber.d("The relaying ping completed: %s", relayingId)
                it
            },{
                Timber.w(it, "The relaying ping failed: %s", relayingId)
                true
            })
        }
    }


    override fun sendCommand(sessionId: String?, commandName: String?, args: Array<out Any?>?): Deferred? {
        // args is sent as one nested array element, and the reply value is dropped.
        var returnedDeferred = doRemoteMethod(MethodCall("send_command", arrayOf(sessionId, commandName, args)), TIMEOUT_LONG)
        returnedDeferred?.addBlocks<ValueMessage<*>>({ null }, getDefaultErrback("Error sending command"))
        return returnedDeferred
    }

    override fun sendDirectStream(
        streamId: String?,
        name: String?,
        args: Array<Any?>?,
        stream: InputStream?,
        timeoutInSeconds: Int?
    ): Deferred? {
        // Creates the relay connection for streamId if it does not exist yet, which means the
        // first message on a stream opens its connection.
        val conn = getRelayingConnection(streamId, true) ?: return raiseError(Exception("No connection for relaying"))
        val relayingCnf = synchronized(relayingConfigs) {
            relayingConfigs[streamId]
        } ?: return raiseError(Exception("No relaying config"))

        // Arguments are packed as [name, 1, args], and the stream is the only payload; the
        // receiver reads name and the message id from them.
        val data = MethodCall(DIRECT_STREAM_METHOD_NAME, arrayOf(name, 1, args), arrayOf(stream))
        data.putValue("relay", relayingCnf.msgToken)
        data.putValue("stream-id", relayingCnf.streamId)
        // timeoutInSeconds!! throws when null. No callbacks are attached, so the caller receives
        // the raw reply.
        return remoteCommand.build(conn, data, timeoutInSeconds!!, null)

    }

    override fun sendVideoStreamId(sessionId: String?, streamId: String?): Deferred? {
        // The long timeout is used and the raw reply value is returned after logging.
        val returnedDeferred = doRemoteMethod(MethodCall("set_video_stream_id", arrayOf(sessionId, streamId)), TIMEOUT_LONG)
        returnedDeferred?.addBlocks<ValueMessage<*>>({
            Timber.d("Successfully set video stream id")
            it.value
        }
       , getDefaultErrback("Failed to set video stream id")
        )
        return returnedDeferred
    }

    override fun setGssClientDelegate(gssClientDelegate: GssClientDelegate?) {
        // Passing null is allowed here, but every later event then throws on the !! reads.
        mGssClientDelegate = gssClientDelegate
    }

    override fun setRecordingSettings(sessionId: String?, recordable: Boolean?): Deferred {
        // The reply is turned into an organizer exactly as in getRecordingSettings, including the
        // null check.
        val returnedDeferred = doRemoteMethod(MethodCall("set_recording_settings", arrayOf(sessionId, recordable)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<*>> {
                override fun cb(value: ValueMessage<*>?): Any? {
                    return Deserializer.deserializeOrganizer(value?.value as Map<String, Any>) ?: throw NullPointerException("Organizer is null")
                }
            }, getDefaultErrback("Error setting recording settings")
        )
        return returnedDeferred
    }

    override fun stop() {
        // Relay connections are closed and configs cleared as in closeAllStreams, before the main
        // connection stops.
        synchronized(relayingConnections) {
            for (conn in relayingConnections.values) {
                closeRcl(conn)
            }
            relayingConnections.clear()
        }
        synchronized(relayingConfigs) {
            relayingConfigs.clear()
        }
        // A cancelled Timer cannot take new tasks, so pings never resume on this client after
        // stop.
        relayingPingTimer.cancel()
        super.stop()
    }

    override fun requestDirectStream(sessionId: String?, id: String?): Deferred {
        val returnedDeferred = doRemoteMethod(MethodCall("request_direct_stream", arrayOf(sessionId, id)), TIMEOUT_LONG)
        returnedDeferred.addBlocks<ValueMessage<*>>({
            // The reply must be a HashMap with "stream_id" and "stream_token"; if either is
            // missing, null is stored in its place.
            val result = it.value as HashMap<String, Any>
            val streamId = result["stream_id"] as String?
            val relaying = RelayingStreamConfig(streamId, result["stream_token"] as String?, id)
            synchronized(relayingConfigs) {
                // Stored under the stream id, and the stream id is what callers receive, so they
                // can pass it on to joinDirectStream and sendDirectStream.
                relayingConfigs[streamId] = relaying
            }
            streamId
        }, getDefaultErrback("Error requesting direct stream"))
        return returnedDeferred
    }

    override fun screenSharingStart(sessionId: String?): Deferred? {
        // Only a callback is attached; the reply String is returned.
        val returnedDeferred = doRemoteMethod(MethodCall("screen_sharing_start", arrayOf(sessionId)))
        returnedDeferred?.addCallback(object: Callback<ValueMessage<String?>?> {
                override fun cb(value: ValueMessage<String?>?): String? {
                    return value?.value
                }
            }
        )
        return returnedDeferred
    }

    override fun screenSharingStop(sessionId: String?): Deferred? {
        // Same shape as screenSharingStart, with a different method name.
        val returnedDeferred = doRemoteMethod(MethodCall("screen_sharing_stop", arrayOf(sessionId)))
        returnedDeferred?.addCallback(object: Callback<ValueMessage<String?>?> {
                override fun cb(value: ValueMessage<String?>?): String? {
                    return value?.value
                }
            }
        )
        return returnedDeferred
    }

    override fun screenshotCancel(sessionId: String?, id: String?): Deferred {
        val deferred = doRemoteMethod(MethodCall("screenshot_cancel", arrayOf(sessionId, id)))
        // Default timeout and no errback; the server's Boolean is the result.
        deferred.addCallback<ValueMessage<*>>({ it.value as Boolean? })
        return deferred
    }

    override fun screenshotCapture(
        sessionId: String?,
        resourceId: String?,
        name: String?,
        stateId: String?
    ): Deferred {
        val deferred = doRemoteMethod(MethodCall("screenshot_capture", arrayOf(sessionId, resourceId, name, stateId)))
        // Arguments are sent in the order session, resource, name, state.
        deferred.addCallback<ValueMessage<*>>({ it.value as Boolean? })
        return deferred
    }

    override fun screenshotRequest(sessionId: String?): Deferred {
        val deferred = doRemoteMethod(MethodCall("screenshot_request", arrayOf(sessionId)))
        // The reply is a String. Failures reach the caller without a default errback.
        deferred.addCallback<ValueMessage<*>>({ it.value as String? })
        return deferred
    }

    override fun sendChat(sessionId: String?, text: String?, accessToken: String?): Deferred? {
        val returnedDeferred = doRemoteMethod(MethodCall("send_chat", arrayOf(sessionId, text, accessToken)))
        returnedDeferred?.addBlocks(object: Callback<ValueMessage<Map<String, Any>?>?> {
            override fun cb(value: ValueMessage<Map<String, Any>?>?): ChatMessage? {
                // Both !! reads throw on a missing reply; the reply map becomes a ChatMessage.
                return Deserializer.deserializeChatMessages(value!!.value!!)
            }
        }, getDefaultErrback("Error in send chat")
       )
        return returnedDeferred
    }

    override fun telestrationClearAll(sessionId: String): Deferred {
        // The type is declared explicitly here, but the pattern is the same as elsewhere: the raw
        // Boolean value is returned.
        val returnedDeferred: Deferred = doRemoteMethod(MethodCall("telestration_clear_all", arrayOf(sessionId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<Boolean>?> {
                override fun cb(value: ValueMessage<Boolean>?): Any? {
                    return value?.value
                }
            }, getDefaultErrback("Error clearing all telestrations")
        )
        return returnedDeferred

    }

    override fun telestrationUndo(sessionId: String): Deferred {
        // Same shape as telestrationClearAll.
        val returnedDeferred = doRemoteMethod(MethodCall("telestration_undo", arrayOf(sessionId)))
        returnedDeferred.addBlocks(object: Callback<ValueMessage<Boolean>?> {
                override fun cb(value: ValueMessage<Boolean>?): Any? {
                    return value?.value
                }
            }, getDefaultErrback("Error undoing telestration")
        )
        return returnedDeferred
    }

    override fun updateBatchState(
        sessionId: String?,
        commands: MutableList<GssStateCommand>
    ): Deferred? {
        // Each command becomes a triple of path, operation text and parameters through the
        // java8.util stream backport. No per-command flag is sent, and an empty list sends an
        // empty array.
        val newCommands: MutableList<Array<Any?>> = StreamSupport.stream(commands).map { command ->
            arrayOf<Any?>(command.path, command.stateOperation.toString(), command.parameters)
        }.collect(Collectors.toList())
        val returnedDeferred = doRemoteMethod(MethodCall("update_batch_state", arrayOf(sessionId, newCommands.toTypedArray())), TIMEOUT_LONG)
        returnedDeferred?.addBlocks(ValueMessage<Any?>::getValue, getDefaultErrback("Error updating batch state"))
        return returnedDeferred
    }

    override fun updateState(sessionId: String?, command: GssStateCommand?): Deferred? {
        // command!! throws before sending; a single update sends stateOperation.stateOperation,
        // while the batch form sends stateOperation.toString().
        val returnedDeferred = doRemoteMethod(MethodCall("update_state", arrayOf(sessionId, command!!.path, command.stateOperation.stateOperation, command.parameters)), TIMEOUT_LONG)
        returnedDeferred?.addBlocks(ValueMessage<Any?>::getValue, getDefaultErrback("Error updating state"))
        return returnedDeferred
    }

    override fun uploadResource(
        sessionId: String?,
        resourceId: String?,
        tag: String?,
        resourceData: InputStream?
    ): Deferred? {
        // resourceData goes as a payload, and the raw reply value is returned.
        val returnedDeferred = doRemoteMethod(MethodCall("upload_resource", arrayOf(sessionId, resourceId, tag), arrayOf(resourceData)), TIMEOUT_LONG)
        returnedDeferred?.addBlocks(ValueMessage<Any?>::getValue, getDefaultErrback("Error uploading resource"))
        return returnedDeferred
    }

    override fun uploadResourceWithId(sessionId: String?, resId: String?, stream: InputStream?, len: Int?, progress: TransmissionProgress?): Deferred? {
        // Besides the stream payload, the length and resId go in their own arrays, and progress is
        // passed so the upload reports its progress.
        var returnedDeferred: Deferred = doRemoteMethod(
            MethodCall("upload_resource_with_id",
            arrayOf(sessionId, resId),
            arrayOf(stream),
            arrayOf(len),
            arrayOf(resId)),
            TIMEOUT_LONG,
            "Error happened in doRemoteMethod",
            progress
        )
        returnedDeferred.addBlocks(ValueMessage<Any?>::getValue, getDefaultErrback("error uploading resource with id"))
        return returnedDeferred
    }

    // Answers relaying pings itself and hands every other request to the owning client.
    class RelayingCallBack(val gssClient: GssClient, val streamId: String?) : RclMiddleMan.RequestCallback {
        /**
         * True until the relay connection first connects, and false afterwards; nothing here sets
         * it back to true.
         */
        var connectable = true
        override fun canConnect(): Boolean {
            return connectable
        }

        override fun onConnectedToServer() {
            Timber.d("Relaying RCL Connected ")
            connectable = false
        }

        override fun onConnectingToServer() {
            Timber.d("Connecting Relaying RCL")
        }

        override fun onProtocolError(message: String?) {
            Timber.e("Relaying Protocol Error: %s", message)
        }

        override fun processRequest(
            requestTarget: MethodCall,
            queue: BlockingQueue<Any?>
        ) {
            when (requestTarget.method) {
                // Pings that arrive on a relay connection are answered here and never reach the
                // owning client.
                RELAYING_PING_METHOD_NAME -> {
                    Timber.d("Received a relaying ping: %s", streamId)
                    try {
                        val rcfg = synchronized(gssClient.relayingConfigs) {
                            gssClient.relayingConfigs[streamId]
                        }

                        // An unknown stream is answered with a bare false instead of a message.
                        if (rcfg == null) {
                            queue!!.put(false)
                            return
                        }

                        // A known stream is answered true with its relay token attached, just as
                        // remoteDirectStreamMessage answers.
                        val msg = ValueMessage(true)
                        msg.putValue("relay", rcfg.msgToken)
                        queue!!.put(msg)
                        return
                    } catch (e: Exception) {
                        Timber.d("Cannot send the response for a relaying ping: %s", streamId)
                        // If putting the answer fails, the exception itself is offered as the
                        // answer; a second failure is only logged.
                        try {
                            queue!!.put(e)
                        } catch (e1: Exception) {
                            Timber.w(e)
                        }
                    }

                    return
                }
                else -> {
                    // Every other method goes to the owning client with the same queue, so relayed
                    // messages reach its remote handlers.
                    gssClient.processRequest(requestTarget, queue)
                    return
                }
            }
        }
    }

    companion object {
        /**
         * 30 * 1000 ms, which is 30 seconds between ping runs.
         */
        const val RELAYING_PING_PERIOD_IN_MILLISECONDS: Long = 30 * 1000

        const val DIRECT_STREAM_USE_MAIN_CONNECTION = false
        const val DIRECT_STREAM_METHOD_NAME = "direct_stream_message"
        const val RELAYING_PING_METHOD_NAME = "conn_pong"
        /**
         * 0xf, or 15, is the level set on each relay ping.
         */
        const val RELAYING_PING_PRIORITY = 0xf
        /**
         * Each relay ping waits up to 10 seconds for a reply.
         */
        const val RELAYING_PING_TIMEOUT_IN_SECONDS = 10
    }

}
