/*
 * Task action that the factory builds for a TAKE_IMAGE knowledge action, reusing the media action
 * it extends.
 */
package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A take-image action: its value is the image.
 */
public class TakeImageTaskAction extends TicketTaskMediaAction {

    public TakeImageTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

    /**
     * Returns getLocalFile() unchanged; only the name is specific to images.
     */
    public String getLocalImage() {
        return getLocalFile();
    }
}
