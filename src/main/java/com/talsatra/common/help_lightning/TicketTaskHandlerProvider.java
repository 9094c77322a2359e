/*
 * Factory contract that builds a non-null TicketTaskHandler for one ticket from its id, an
 * optional chat room id and that ticket's tasks.
 */
package com.talsatra.common.help_lightning;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TicketTaskHandlerProvider {
    @NotNull
    TicketTaskHandler createTicketTaskHandler(int ticketId, @Nullable String chatRoomId, @NotNull List<? extends TicketTask> ticketTaskList);
}
