/*
 * Declares single and batch writes of ProcedureStateMessageDataDbEntity records, one entity or a
 * list.
 */
package com.renvevex.lime.data.database.entities.message.procedure;

import java.util.List;

public interface ProcedureStateMessageDataDao {
    void insert(ProcedureStateMessageDataDbEntity entity);

    void insertAll(List<ProcedureStateMessageDataDbEntity> entities);
}
