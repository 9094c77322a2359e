package com.talsatra.common.bus.events.knowledge;

/**
 * A procedure's data changed in the database.
 */
public class KnowledgeProcedureUpdatedEvent {
    private final int mProcedureId;

    public KnowledgeProcedureUpdatedEvent(int procedureId) {
        mProcedureId = procedureId;
    }

    public int getProcedureId() {
        return mProcedureId;
    }
}
