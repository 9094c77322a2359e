/*
 * Task action that the factory builds for a SIGNATURE knowledge action, reusing the media action
 * it extends.
 */
package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A signature action: its value is the signature image.
 */
public class SignatureTaskAction extends TicketTaskMediaAction {

    public SignatureTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

    /**
     * Returns getLocalFile() unchanged; only the name is specific to signatures.
     */
    public String getLocalSignatureUri() {
        return getLocalFile();
    }
}
