/*
 * Declares single and batch upserts of QR message data rows, which Room turns into
 * insert-or-update writes.
 */
package com.renvevex.lime.data.database.entities.message.qr;

import androidx.room.Dao;
import androidx.room.Upsert;

import java.util.List;

@Dao
public interface QRMessageDataDao {

    @Upsert
    void insert(QRMessageDataDbEntity messageDataDbEntity);

    @Upsert
    void insertAll(List<QRMessageDataDbEntity> qrMessageDataDbEntities);
}
