package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

import java.util.List;

/**
 * A select-option action: its value is the ids of the chosen options.
 */
public class SelectOptionTaskAction extends TicketTaskAction<List<Integer>> {

    public SelectOptionTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

}
