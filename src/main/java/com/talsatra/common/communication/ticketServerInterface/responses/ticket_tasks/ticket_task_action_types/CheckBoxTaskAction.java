package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A check box action: its value is whether it was checked.
 */
public class CheckBoxTaskAction extends TicketTaskAction<Boolean> {

    public CheckBoxTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }
}
