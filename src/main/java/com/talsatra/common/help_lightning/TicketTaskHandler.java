/*
 * Declares the callbacks that drive a ticket's tasks. They cover whole-task changes: start, pause,
 * resume, cancel with a message, finish and delete. They also cover per-step events: redo, an
 * action taken with its update time, and a step finished. Further methods set the ticket id and
 * chat room, and attach a media value to a media action. Every object parameter is marked
 * non-null.
 */
package com.talsatra.common.help_lightning;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;

import org.jetbrains.annotations.NotNull;

public interface TicketTaskHandler {
    void pauseTask(@NotNull TicketTask ticketTask);
    void resumeTask(@NotNull TicketTask ticketTask);
    void startTask(@NotNull TicketTask ticketTask);
    void cancelTask(@NotNull TicketTask ticketTask, @NotNull String message);
    void finishTask(@NotNull TicketTask ticketTask);
    void deleteTask(@NotNull TicketTask ticketTask);
    void onTicketTaskStepRedo(@NotNull TicketTask ticketTask, @NotNull TicketTaskStep step);
    /**
     * The action is generic over any value type; updated travels alongside it as a long.
     */
    void onTicketTaskActionTaken(@NotNull TicketTask ticketTask, @NotNull TicketTaskStep step, @NotNull TicketTaskAction<?> action, long updated);
    void onTicketTaskStepFinished(@NotNull TicketTask ticketTask, @NotNull TicketTaskStep step);
    void setTicketId(int ticketId);
    void setChatRoomId(@NotNull String chatRoomId);
    void updateTicketTaskActionWithValue(@NotNull TicketTask ticketTask, @NotNull TicketTaskMediaAction action, @NotNull Object mediaUrl);
}
