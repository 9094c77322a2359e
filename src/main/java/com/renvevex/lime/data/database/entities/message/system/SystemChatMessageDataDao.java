/*
 * Declares single and batch upserts of system chat message data rows; Room turns each into an
 * insert-or-update.
 */
package com.renvevex.lime.data.database.entities.message.system;

import androidx.room.Dao;
import androidx.room.Upsert;

import java.util.List;

@Dao
public interface SystemChatMessageDataDao {

    @Upsert
    void insert(SystemChatMessageDataDbEntity messageDataDbEntity);

    @Upsert
    void insertAll(List<SystemChatMessageDataDbEntity> systemChatMessageDataDbEntities);
}
