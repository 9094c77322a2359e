/*
 * Declares single and batch writes of MessageProcedureInfoDbEntity records to storage.
 */
package com.renvevex.lime.data.database.entities.message.procedure;

import java.util.List;

public interface MessageProcedureInfoDao {
    void insert(MessageProcedureInfoDbEntity info);

    void insertAll(List<MessageProcedureInfoDbEntity> infos);
}
