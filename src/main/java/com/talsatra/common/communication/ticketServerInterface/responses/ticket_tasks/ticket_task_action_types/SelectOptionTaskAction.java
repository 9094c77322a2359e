package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * A select-option action: its value is the ids of the chosen options.
 */
public class SelectOptionTaskAction extends TicketTaskAction {

    public SelectOptionTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

    @Override
    public List<Integer> getValue() {
        Object value = super.getValue();
        List<Integer> ids = new ArrayList<>();
        if (value instanceof List) {
            for (Object id : (List<?>) value) {
                ids.add(id instanceof Number ? ((Number) id).intValue() : Integer.parseInt(String.valueOf(id)));
            }
        }
        return ids;
    }
}
