/*
 * Exposes a Flow emitting whole lists of Ticket, plus dispose on the provider.
 */
package com.renvevex.lime.workbox.v1

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket

import kotlinx.coroutines.flow.Flow

interface HistoryWorkboxesV1Provider {

    val tickets: Flow<List<Ticket>>

    fun dispose()
}
