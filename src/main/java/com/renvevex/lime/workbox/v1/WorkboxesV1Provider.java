package com.renvevex.lime.workbox.v1;

import com.talsatra.common.communication.ticketServerInterface.responses.TicketDto;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * Same shape as the history provider, but it emits TicketDto lists instead of Ticket.
 */
public interface WorkboxesV1Provider {

    @NotNull
    Flow<List<TicketDto>> getTickets();

    void dispose();
}
