package com.talsatra.common.utils.logic;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.values.TicketTaskActionMediaDownloadItem;
import com.talsatra.common.managers.FBDownloadManager;
import com.talsatra.common.persistence.DataBaseManager;

/**
 * Downloads the media a ticket task's actions hold on the server (their uploaded url) to the
 * action's local file, and points the stored task's action at that file once the download is done.
 */
public class TicketTaskDownloadManager extends FBDownloadManager {

    private static class Holder {
        static final TicketTaskDownloadManager INSTANCE = new TicketTaskDownloadManager();
    }

    public static TicketTaskDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Enqueues the download of the action's value into the action's file of the task, and keeps
     * the download reference so that its completion updates that action.
     */
    public void downloadTicketTaskActionMedia(TicketTaskMediaAction action, String taskUuid) {
        String destination = TicketTaskFileUtils.getFileUriForActionTaken(action, taskUuid, true).toString();
        long downloadRefId = downloadFile(action.getValue(), destination, action.getName(), null);
        if (downloadRefId == INVALID_DOWNLOAD_REF_ID) {
            return;
        }
        DataBaseManager.getInstance().insertTicketTaskActionMediaDownload(
                new TicketTaskActionMediaDownloadItem(downloadRefId, taskUuid, action.getItemId()));
    }

    /**
     * Cancels the action's download of the task if one is still pending, and forgets it.
     */
    public void cancelPendingDownloadForAction(TicketTaskAction<?> action, String taskUuid) {
        DataBaseManager.getInstance().getDownloadRefIdAndDeleteIfPresent(taskUuid, action.getItemId(), downloadRefId -> {
            if (downloadRefId != null) {
                removeDownloadManagerQueryByRefId(downloadRefId);
            }
        });
    }

    @Override
    protected void onDownloadReceiverReceive(Context context, Intent intent) {
        long downloadRefId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, INVALID_DOWNLOAD_REF_ID);
        if (downloadRefId == INVALID_DOWNLOAD_REF_ID) {
            return;
        }
        DataBaseManager.getInstance().getTicketTaskActionMediaDownloadByRefId(downloadRefId, item -> {
            if (item != null) {
                DataBaseManager.getInstance().updateTicketTaskMediaActionWithLocalData(item.getTaskUuid(), item.getActionId());
            }
        });
    }
}
