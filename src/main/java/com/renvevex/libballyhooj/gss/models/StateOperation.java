/*
 * Names the operations a state change can carry, each paired with its lower-case string form.
 */
package com.renvevex.libballyhooj.gss.models;

public enum StateOperation {
    UNKNOWN("unknown"),
    CREATE("create"),
    UPDATE("update"),
    ADD("add"),
    DELETE("delete"),
    CLEAR_ALL("clear_all"),
    APPEND("append"),
    CLEAR_TOS("clear_tos"),
    CLEAR_TOF("clear_tof");

    public final String stateOperation;

    StateOperation(String stateOperation) {
        this.stateOperation = stateOperation;
    }

    public static StateOperation[] getAllOperations() {
        return new StateOperation[]{
                UNKNOWN,
                CREATE,
                UPDATE,
                ADD,
                DELETE,
                CLEAR_ALL,
                APPEND,
                CLEAR_TOS,
                CLEAR_TOF
        };
    }

    public String getStateOperation() {
        return stateOperation;
    }

    /**
     * Yields the lower-case string, e.g. CLEAR_ALL gives "clear_all". The built-in valueOf still
     * expects the constant name, so valueOf("clear_all") throws IllegalArgumentException.
     */
    @Override
    public String toString() {
        return getStateOperation();
    }
}
