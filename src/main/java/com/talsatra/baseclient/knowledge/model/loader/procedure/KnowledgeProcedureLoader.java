/*
 * Loads a single knowledge procedure by its item id in the background, returning a list with zero
 * or one element. It sends a join of the knowledge base entity table and the procedures table on
 * item id through the content resolver. It then builds the entity with the entity mapper, lets the
 * procedures mapper fill in procedure columns from the same row, and attaches the procedure steps.
 * The list finally goes to the database manager for custom fields; a failed query yields an empty
 * list rather than an exception.
 */
package com.talsatra.baseclient.knowledge.model.loader.procedure;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.loader.BaseLoader;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.TalsatraUriMatcher;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeProceduresMapper;

import java.util.Collections;
import java.util.List;

public class KnowledgeProcedureLoader extends BaseLoader<KnowledgeBaseEntityDB> {

    private final KnowledgeEntityMapper mKnowledgeEntityMapper;
    private final KnowledgeProceduresMapper mProceduresMapper;

    private final DataBaseManager mDataBaseManager;

    private int mProcedureId;

    public KnowledgeProcedureLoader(Context context, int procedureId) {
        super(context);

        mProcedureId = procedureId;

        mIntentFilter.addAction("com.talsatra.common.ACTION_KNOWLEDGE_PROCEDURE_UPDATE");

        mDataBaseManager = DataBaseManager.getInstance();
        mKnowledgeEntityMapper = mDataBaseManager.getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper();
        mProceduresMapper = mDataBaseManager.getKnowledgeEntitiesDbManager().getProceduresMapper();
    }

    @Override
    public List<KnowledgeBaseEntityDB> loadInBackground() {
        // Starts as the immutable empty list, which is returned as is when the query fails or
        // matches no row.
        List<KnowledgeBaseEntityDB> procedures = Collections.emptyList();
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // The whole statement, not just a WHERE clause, is passed as the selection; each table
            // is aliased to its own name, and LIMIT 1 keeps at most one row even if the join
            // yields several.
            String selection = "SELECT * FROM " +
                    KnowledgeBaseEntityTable.getTableName() + " " + KnowledgeBaseEntityTable.getTableName() + " " +
                    "JOIN " + KnowledgeProceduresTable.getTableName() + " " + KnowledgeProceduresTable.getTableName() + " " +
                    "ON " + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + " = " + KnowledgeProceduresTable.getTableName() + "." + KnowledgeProceduresTable.COLUMN_ITEM_ID.COLUMN_NAME + " " +
                    "WHERE " + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME + "=" + mProcedureId + " LIMIT 1";
            cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE, null, selection, null, null);
            if (cursor != null) {
                // forces the query to run inside the try block
                cursor.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Closes a cursor opened before the failure, then nulls it so the method returns the
            // empty list below.
            if (cursor != null) cursor.close();
            cursor = null;
        }

        if (cursor == null) {
            return procedures;
        }

        if (cursor.moveToFirst()) {
            KnowledgeProcedureEntityDB knowledgeEntity = (KnowledgeProcedureEntityDB) mKnowledgeEntityMapper.createEntity(cursor);
            // Both mappers read the same cursor row: the second fills procedure fields into the
            // entity built by the first.
            KnowledgeProcedureEntityDB procedureEntity = mProceduresMapper.createEntity(cursor, knowledgeEntity);
            procedureEntity.setProcedureSteps(mDataBaseManager.getKnowledgeEntitiesDbManager().getProcedureSteps(procedureEntity.getItemId()));
            procedures = Collections.singletonList((KnowledgeBaseEntityDB) procedureEntity);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // Runs on the empty list too, so this call sees zero or one item.
        mDataBaseManager.populateKnowledgeItemsWithCustomFields(procedures);

        return procedures;
    }

}
