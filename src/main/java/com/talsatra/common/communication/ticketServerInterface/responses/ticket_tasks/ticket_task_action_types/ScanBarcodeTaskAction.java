package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;

/**
 * A scan-barcode action: its value is the scanned code.
 */
public class ScanBarcodeTaskAction extends TicketTaskAction<String> {

    public ScanBarcodeTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }
}
