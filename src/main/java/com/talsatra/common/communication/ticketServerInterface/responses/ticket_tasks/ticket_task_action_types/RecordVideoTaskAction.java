package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A record-video action: its value is the video.
 */
public class RecordVideoTaskAction extends TicketTaskMediaAction {

    public RecordVideoTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }
}
