/*
 * Fetches, sends, edits and deletes workbox chat messages through HLWorkboxMessagesClient, and
 * turns the raw map responses into BaseWorkboxChatMessage or recipient objects. Each method hands
 * three lambdas to WorkboxTokenStore.performNetworkOperation: a request that receives the auth
 * token, a mapper from the response to the result type, and an error handler. Single-message
 * operations rethrow the error, so callers see the failure. The list and page queries instead
 * return an empty list, or an empty page with a null cursor. No state is kept beyond the injected
 * client.
 */
package com.renvevex.lime.workboxmessages.data

import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.WorkboxMessagesSerializer
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient
import timber.log.Timber
import java.util.Date
import javax.inject.Inject

/**
 * Every request runs through WorkboxTokenStore.performNetworkOperation with the auth token for the
 * given workboxId. Each call supplies a request, a response mapper and an error handler.
 */
class WorkboxMessagesNetworkDataSourceImpl @Inject constructor(
    private val client: HLWorkboxMessagesClient
) : WorkboxMessagesNetworkDataSource {

    /**
     * Reads one message: the response map goes straight to WorkboxMessagesSerializer.deserialize,
     * and any error reaching the handler is rethrown unchanged.
     */
    override suspend fun getWorkboxMessageById(
        workboxId: Int,
        messageId: Int
    ): BaseWorkboxChatMessage {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken -> client.getWorkboxMessageById(authToken, messageId) },
            { response ->
                WorkboxMessagesSerializer.deserialize(response)
            },
            { exception -> throw exception }
        )
    }

    /**
     * The after value is passed through untouched, so the cursor from a previous ItemsListPage can
     * be fed back in to ask for the following page.
     */
    override suspend fun getWorkboxMessagesPaginated(
        workboxId: Int,
        limit: Int,
        after: Any?,
    ): ItemsListPage {
        // If an error reaches the handler, it yields an empty page with a null cursor, so the
        // caller cannot tell a failure apart from an empty page that has no cursor.
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken -> client.getWorkboxMessagesPaginated(authToken, limit, after) },
            { response ->
                Timber.d("Obtained workbox messages page")
                // A missing or non-array "entries" value makes this cast throw. Like the other
                // list queries, deserialization below is wrapped per item, so a malformed entry
                // is logged and skipped.
                val array = response["entries"] as Array<*>
                val messages = mutableListOf<BaseWorkboxChatMessage>()
                // The check is for HashMap specifically, so an entry that is some other Map
                // implementation is logged as invalid rather than deserialized.
                array.forEach { item ->
                    if (item is HashMap<*, *>) {
                        try {
                            messages.add(WorkboxMessagesSerializer.deserialize(item as Map<String, Any>))
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to deserialize workbox message")
                        }
                    } else {
                        Timber.e("Invalid entity in workbox list: %s", item)
                    }
                }
                // A missing "after" key gives a null cursor, while a non-null value that is not a
                // String makes this cast throw.
                val cursor = response["after"] as String?
                ItemsListPage(messages, cursor)
            },
            { _ ->
                ItemsListPage(emptyList(), null)
            }
        )
    }

    /**
     * Unlike the paged query, this one iterates the response itself as the list of entries instead
     * of reading an "entries" key. An error gives an empty list.
     */
    override suspend fun getWorkboxMessageUpdateSince(
        workboxId: Int,
        timestamp: Date,
        limit: Int
    ): List<BaseWorkboxChatMessage> {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken ->
                client.getWorkboxMessageUpdateSince(authToken, timestamp, limit)
              },
            { response ->
                Timber.d("Obtained workbox messages page")
                val messages = mutableListOf<BaseWorkboxChatMessage>()
                // Non-HashMap items and items that fail to deserialize are logged and dropped, so
                // the result can be shorter than the response. For example, three items with one
                // malformed entry yield two messages, still in response order.
                response.forEach { item ->
                    if (item is HashMap<*, *>) {
                        try {
                            messages.add(WorkboxMessagesSerializer.deserialize(item as Map<String, Any>))
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to deserialize workbox message")
                        }
                    } else {
                        Timber.e("Invalid entity in messages list: %s", item)
                    }
                }
                messages
            }
        ) { _ ->
                emptyList()
        }
    }

    /**
     * The pivot message id and the direction string are handed to the client as given, and this
     * class does not check the direction value. An error gives an empty list.
     */
    override suspend fun getWorkboxMessageHistoryByDirection(
        workboxId: Int,
        pivotMessageId: Int,
        direction: String,
        limit: Int,
    ): List<BaseWorkboxChatMessage> {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken ->
                client.getWorkboxMessageHistoryByDirection(
                    authToken,
                    pivotMessageId,
                    direction,
                    limit,
                )
            },
            { response ->
                Timber.d("Obtained workbox messages page")
                val messages = mutableListOf<BaseWorkboxChatMessage>()
                // Items are filtered by the same per-item rule as the other list queries.
                response.forEach { item ->
                    if (item is HashMap<*, *>) {
                        try {
                            messages.add(WorkboxMessagesSerializer.deserialize(item as Map<String, Any>))
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to deserialize workbox message")
                        }
                    } else {
                        Timber.e("Invalid entity in messages list: %s", item)
                    }
                }

                messages
            }
        ) { _ ->
            emptyList()
        }
    }

    /**
     * The limit is handed to the client as given, and items are filtered by the same per-item
     * rule. An error gives an empty list rather than an exception.
     */
    override suspend fun getWorkboxMessageRecentHistory(
        workboxId: Int,
        limit: Int,
    ): List<BaseWorkboxChatMessage> {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken ->
                client.getWorkboxMessageRecentHistory(authToken, limit)
            },
            { response ->
                Timber.d("Obtained recent messages")
                val messages = mutableListOf<BaseWorkboxChatMessage>()
                response.forEach { item ->
                    if (item is HashMap<*, *>) {
                        try {
                            messages.add(WorkboxMessagesSerializer.deserialize(item as Map<String, Any>))
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to deserialize workbox message")
                        }
                    } else {
                        Timber.e("Invalid entity in messages list: %s", item)
                    }
                }
                messages
            }
        ) { _ -> emptyList() }
    }

    /**
     * Only the sender name, metadata, type name, sent time, version and uuid are sent, not the
     * message's id. The returned message is built from the server response rather than from the
     * message passed in. Errors are rethrown.
     */
    override suspend fun sendWorkboxMessage(
        workboxId: Int,
        message: BaseWorkboxChatMessage
    ): BaseWorkboxChatMessage {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken ->
                client.sendWorkboxMessage(
                    authToken,
                    message.senderName,
                    message.metadata,
                    message.type.name,
                    message.sentTime,
                    message.version,
                    message.uuid,
                    false
                )
              },
            { response ->
                WorkboxMessagesSerializer.deserialize(response)
            },
            { exception -> throw exception }
        )
    }

    /**
     * The result is the message deserialized from the delete response, not a locally built copy,
     * and failures are rethrown.
     */
    override suspend fun deleteWorkboxMessage(
        workboxId: Int,
        messageId: Int
    ): BaseWorkboxChatMessage {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken ->
                client.deleteWorkboxMessage(
                    authToken,
                    messageId
                )
              },
            { response ->
                WorkboxMessagesSerializer.deserialize(response)
            },
            { exception -> throw exception }
        )
    }

    /**
     * Only message.id and message.metadata reach the client, so changes to any other field of the
     * passed message have no effect on the edit.
     */
    override suspend fun editWorkboxMessage(
        workboxId: Int,
        message: BaseWorkboxChatMessage,
    ): BaseWorkboxChatMessage {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken -> client.editWorkboxMessage(authToken, message.id, message.metadata) },
            { msg -> WorkboxMessagesSerializer.deserialize(msg) },
        ) { exception -> throw exception }
    }

    /**
     * The whole response is handed to deserializeReceiptStatus. Errors are rethrown, with no
     * empty-list fallback like the one the message list queries use.
     */
    override suspend fun getWorkboxMessageReceiptStatus(
        workboxId: Int,
        messageId: Int,
    ): List<WorkboxMessageRecipient> {
        return WorkboxTokenStore.performNetworkOperation(
            client,
            workboxId,
            { authToken -> client.getWorkboxMessageReceiptStatus(authToken, messageId) },
            { recipients -> WorkboxMessagesSerializer.deserializeReceiptStatus(recipients) },
        ) { exception -> throw exception }
    }
}
