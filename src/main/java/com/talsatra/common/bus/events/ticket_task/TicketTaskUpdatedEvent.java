/*
 * Bus event that carries the ticket task as the server returned it. The constructor stores the
 * reference as passed.
 */
package com.talsatra.common.bus.events.ticket_task;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;

/**
 * A ticket task was updated from the server.
 */
public class TicketTaskUpdatedEvent {
    private final TicketTask mTicketTask;

    public TicketTaskUpdatedEvent(TicketTask ticketTask) {
        mTicketTask = ticketTask;
    }

    public TicketTask getTicketTask() {
        return mTicketTask;
    }
}
