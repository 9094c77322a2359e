package com.renvevex.lime.workbox.v1;

import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

/**
 * Tickets are emitted as a Flow of lists. dispose is the separate cleanup hook.
 */
public interface HistoryWorkboxesV1Provider {

    @NotNull
    Flow<List<Ticket>> getTickets();

    void dispose();
}
