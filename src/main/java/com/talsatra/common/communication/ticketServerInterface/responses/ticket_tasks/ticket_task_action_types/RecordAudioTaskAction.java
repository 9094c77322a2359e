/*
 * Task action that TicketTaskActionFactory builds for a RECORD_AUDIO knowledge action; it adds no
 * members to the media action it extends.
 */
package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A record-audio action: its value is the recording.
 */
public class RecordAudioTaskAction extends TicketTaskMediaAction {

    public RecordAudioTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }
}
