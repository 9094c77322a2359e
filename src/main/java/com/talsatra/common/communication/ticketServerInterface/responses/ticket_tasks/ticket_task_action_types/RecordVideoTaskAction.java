package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.google.gson.annotations.SerializedName;

/**
 * A record-video action: its value is the video.
 */
public class RecordVideoTaskAction extends TicketTaskMediaAction {

    @SerializedName("video_resolution")
    private int mVideoResolution;

    public RecordVideoTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

    /**
     * The resolution the video was recorded in (a VideoManagerHelper video type).
     */
    public int getVideoResolution() {
        return mVideoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        mVideoResolution = videoResolution;
    }
}
