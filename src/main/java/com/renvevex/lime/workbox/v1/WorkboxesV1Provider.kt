/*
 * Exposes a Flow emitting whole lists of TicketDto, plus dispose on the provider.
 */
package com.renvevex.lime.workbox.v1

import com.talsatra.common.communication.ticketServerInterface.responses.TicketDto

import kotlinx.coroutines.flow.Flow

interface WorkboxesV1Provider {

    val tickets: Flow<List<TicketDto>>

    fun dispose()
}
