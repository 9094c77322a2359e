/*
 * Declares single and batch upserts of guest-added message rows, each inserting a new row or
 * updating an existing one.
 */
package com.renvevex.lime.data.database.entities.message.system.guestAdded;

import androidx.room.Dao;
import androidx.room.Upsert;

import java.util.List;

@Dao
public interface GuestAddedMessageDataDao {

    @Upsert
    void insert(GuestAddedMessageDataDbEntity messageDataDbEntity);

    @Upsert
    void insertAll(List<GuestAddedMessageDataDbEntity> textMessageDataDbEntities);
}
