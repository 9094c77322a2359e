package com.talsatra.common.communication.knowledgeServerInterface.entity;

import java.util.Arrays;
import java.util.List;

/**
 * State of a procedure run in a ticket (a ticket task).
 */
public enum ProcedureState {
    NEW,
    STARTED,
    PAUSED,
    RESUMED,
    ENDED,
    CANCELED,
    DELETED;

    /**
     * The states of a procedure still running: not ended, canceled or deleted.
     */
    public static List<ProcedureState> getActiveProcedureStates() {
        return Arrays.asList(NEW, STARTED, PAUSED, RESUMED);
    }
}
