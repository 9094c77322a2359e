package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

import java.util.List;

/**
 * A branching action: its value holds the id of the chosen branch.
 */
public class BranchingTaskAction extends TicketTaskAction<List<Integer>> {

    public BranchingTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }
}
