package com.renvevex.lime.data.database.entities.briefContact;

import androidx.room.Dao;
import androidx.room.Upsert;

import java.util.List;

/**
 * Workbox creators, kept once per contact id in brief_contact.
 */
@Dao
public interface BriefContactDao {

    /**
     * Writes every contact, replacing the row of a contact already stored.
     */
    @Upsert
    void insertAll(List<BriefContactDbEntity> contacts);
}
