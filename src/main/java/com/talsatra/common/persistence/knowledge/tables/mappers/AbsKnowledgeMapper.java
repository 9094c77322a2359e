package com.talsatra.common.persistence.knowledge.tables.mappers;

import android.database.Cursor;

import com.talsatra.common.persistence.DbEntityMapper;

/**
 * Mapper of one knowledge table. createEntity fills the table's own columns onto an entity whose
 * shared fields the base entity mapper already set; fromRawEntityToDB turns a server item into its
 * database model.
 */
public abstract class AbsKnowledgeMapper<From, To> extends DbEntityMapper<From, To> {

    public abstract To createEntity(Cursor cursor, To entity);

    public abstract To fromRawEntityToDB(From rawEntity);

    @Override
    public To createEntity(Cursor cursor) {
        return createEntity(cursor, null);
    }
}
