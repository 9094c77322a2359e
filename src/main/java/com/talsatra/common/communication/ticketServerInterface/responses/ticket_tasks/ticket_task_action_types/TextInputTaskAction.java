package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A text input action: its value is the text.
 */
public class TextInputTaskAction extends TicketTaskAction<String> {

    public TextInputTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

}
