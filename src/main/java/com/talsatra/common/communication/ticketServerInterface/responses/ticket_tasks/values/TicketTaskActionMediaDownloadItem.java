package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.values;

/**
 * A download of a ticket task action's media: the download reference, the task and the action.
 */
public class TicketTaskActionMediaDownloadItem {
    private final long mDownloadRef;
    private final String mTaskUuid;
    private final int mActionId;

    public TicketTaskActionMediaDownloadItem(long downloadRef, String taskUuid, int actionId) {
        mDownloadRef = downloadRef;
        mTaskUuid = taskUuid;
        mActionId = actionId;
    }

    public long getDownloadRef() {
        return mDownloadRef;
    }

    public String getTaskUuid() {
        return mTaskUuid;
    }

    public int getActionId() {
        return mActionId;
    }
}
