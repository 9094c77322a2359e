/*
 * Bus event that ties an uploaded media file to the ticket task and the action it belongs to. The
 * three values are set once in the constructor and are only read after that.
 */
package com.talsatra.common.bus.events.ticket_task;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;

/**
 * The media of a ticket task action finished uploading.
 */
public class TicketTaskActionMediaUploadedEvent {
    /**
     * The task is identified by its UUID string.
     */
    private final String mTicketTaskUuid;
    private final TicketTaskAction mTicketTaskAction;
    /**
     * The file location as a URI string, kept as given.
     */
    private final String mMediaFileUri;

    public TicketTaskActionMediaUploadedEvent(String ticketTaskUuid, TicketTaskAction ticketTaskAction, String mediaFileUri) {
        mTicketTaskUuid = ticketTaskUuid;
        mTicketTaskAction = ticketTaskAction;
        mMediaFileUri = mediaFileUri;
    }

    public String getTicketTaskUuid() {
        return mTicketTaskUuid;
    }

    public TicketTaskAction getTicketTaskAction() {
        return mTicketTaskAction;
    }

    public String getMediaFileUri() {
        return mMediaFileUri;
    }
}
