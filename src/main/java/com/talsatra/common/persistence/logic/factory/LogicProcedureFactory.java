package com.talsatra.common.persistence.logic.factory;

import com.talsatra.common.entities.tools.logic.ProcedureData;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ParseUtils;

/**
 * Rebuilds a logic procedure from its stored JSON body.
 */
public class LogicProcedureFactory {
    private static final LogicProcedureFactory sInstance = new LogicProcedureFactory();

    public static LogicProcedureFactory getInstance() {
        return sInstance;
    }

    /**
     * The procedure the body describes; when the body is missing or unreadable, a procedure with
     * just the id.
     */
    public ProcedureData createLogicProcedure(Integer procedureId, String body, long updated) {
        ProcedureData procedure = null;
        if (body != null) {
            try {
                procedure = ParseUtils.getParser().fromJson(body, ProcedureData.class);
            } catch (RuntimeException e) {
                Log.e("LogicProcedureFactory", "Unreadable procedure " + procedureId, e);
            }
        }
        return procedure != null ? procedure : new ProcedureData(procedureId);
    }
}
