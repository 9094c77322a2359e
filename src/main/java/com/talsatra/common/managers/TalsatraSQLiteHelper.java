/*
 * Opens a SQLite database bound to one user, chosen when the helper is built. The user id read at
 * construction names the file and is kept, so isUserAligned can later tell whether the logged-in
 * user has changed. The schema version also comes from DbUpdateInfoHolder, and SQLiteOpenHelper
 * compares it with the version stored in the file. A new file gets onCreate, which builds every
 * table from its column array. An older file gets onUpgrade, which replays the SQL of each later
 * version in turn.
 */
package com.talsatra.common.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.persistence.DbUpdateInfoHolder;
import com.talsatra.common.persistence.TableColumn;
import com.talsatra.common.persistence.cosmic.tables.CosmicScenesTable;
import com.talsatra.common.persistence.cosmic.tables.CosmicSpacesTable;
import com.talsatra.common.persistence.knowledge.KnowledgeLinkingTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeDocumentTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeEntitiesProcedureReferencesTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeFolderTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeImageTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureActionsTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProcedureStepsTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeProceduresTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeSnippetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeVideoTable;
import com.talsatra.common.persistence.knowledge.tables.spatial.NodeCommentsDataTable;
import com.talsatra.common.persistence.knowledge.tables.spatial.RealtimeTagsTable;
import com.talsatra.common.persistence.logic.tables.LogicProcedureTable;
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.persistence.tables.ImageChatMessagesRequestsTable;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.talsatra.common.persistence.tables.TicketRecipientsTable;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTaskActionMediaDownloadsTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTasksTable;
import com.talsatra.common.persistence.util.SQLiteStatementsHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the knowledge database of the logged-in user: one file per user ("com.talsatra_" and the
 * user id), created with the current schema and brought up to date step by step through
 * DbUpdateInfoHolder.
 */
public class TalsatraSQLiteHelper extends SQLiteOpenHelper {
    /**
     * For example, user id "42" gives the file "com.talsatra_42.db".
     */
    private static final String DB_NAME_PREFIX = "com.talsatra_";

    /**
     * Fixed for the helper's lifetime, so a helper stays tied to the file of the user it was built
     * for.
     */
    private final String mUserId;

    public TalsatraSQLiteHelper(Context context) {
        // Reads the user id once, at construction. A later login does not change which file this
        // helper opens.
        this(context, currentUserId());
    }

    private TalsatraSQLiteHelper(Context context, String userId) {
        // A null cursor factory means default cursors. Raising the version from DbUpdateInfoHolder
        // makes existing files go through onUpgrade on their next open.
        super(context, DB_NAME_PREFIX + userId + ".db", null, DbUpdateInfoHolder.getInstance().getCurrentDBVersion());
        mUserId = userId;
    }

    private static String currentUserId() {
        // Asked fresh on each call, so it reflects the user logged in now.
        return BaseTalsaTraApplication.getInstance().getHLApiProvider().getUserId();
    }

    /**
     * False once another user logged in, so the caller opens that user's database.
     */
    public boolean isUserAligned() {
        // Compares the id the file was named after with the current one. A helper built for user
        // "42" returns false once user "7" is logged in.
        return mUserId.equals(currentUserId());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A LinkedHashMap keeps insertion order, so the CREATE statements run in the listed order.
        // Putting a table name twice would replace the earlier entry and create that table only
        // once.
        Map<String, TableColumn[]> tables = new LinkedHashMap<>();
        tables.put(TicketsTable.getTableName(), TicketsTable.getTableColumns());
        tables.put(TicketFieldsValuesTable.getTableName(), TicketFieldsValuesTable.getTableColumns());
        tables.put(ChatMessagesTable.getTableName(), ChatMessagesTable.getTableColumns());
        tables.put(ImageChatMessagesRequestsTable.getTableName(), ImageChatMessagesRequestsTable.getTableColumns());
        tables.put(TicketRecipientsTable.getTableName(), TicketRecipientsTable.getTableColumns());
        tables.put(CosmicSpacesTable.getTableName(), CosmicSpacesTable.getTableColumns());
        tables.put(CosmicScenesTable.getTableName(), CosmicScenesTable.getTableColumns());
        tables.put(LogicProcedureTable.getTableName(), LogicProcedureTable.getTableColumns());
        tables.put(KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.getTableColumns());
        tables.put(KnowledgeFolderTable.getTableName(), KnowledgeFolderTable.getTableColumns());
        tables.put(KnowledgeAudioTable.getTableName(), KnowledgeAudioTable.getTableColumns());
        tables.put(KnowledgeDocumentTable.getTableName(), KnowledgeDocumentTable.getTableColumns());
        tables.put(KnowledgeImageTable.getTableName(), KnowledgeImageTable.getTableColumns());
        tables.put(KnowledgeSnippetTable.getTableName(), KnowledgeSnippetTable.getTableColumns());
        tables.put(KnowledgeVideoTable.getTableName(), KnowledgeVideoTable.getTableColumns());
        tables.put(KnowledgeProceduresTable.getTableName(), KnowledgeProceduresTable.getTableColumns());
        tables.put(KnowledgeProcedureStepsTable.getTableName(), KnowledgeProcedureStepsTable.getTableColumns());
        tables.put(KnowledgeProcedureActionsTable.getTableName(), KnowledgeProcedureActionsTable.getTableColumns());
        tables.put(KnowledgeEntitiesProcedureReferencesTable.getTableName(), KnowledgeEntitiesProcedureReferencesTable.getTableColumns());
        tables.put(TicketTasksTable.getTableName(), TicketTasksTable.getTableColumns());
        tables.put(TicketTaskActionMediaDownloadsTable.getTableName(), TicketTaskActionMediaDownloadsTable.getTableColumns());
        tables.put(KnowledgeAssetTable.getTableName(), KnowledgeAssetTable.getTableColumns());
        // The AR scene and node tables give their name and columns from an instance, not from
        // static methods.
        KnowledgeAssetArSceneTable sceneTable = new KnowledgeAssetArSceneTable();
        tables.put(sceneTable.getTableName(), sceneTable.getTableColumns());
        KnowledgeArSceneNodeTable nodeTable = new KnowledgeArSceneNodeTable();
        tables.put(nodeTable.getTableName(), nodeTable.getTableColumns());
        tables.put(NodeCommentsDataTable.getTableName(), NodeCommentsDataTable.getTableColumns());
        tables.put(RealtimeTagsTable.getTableName(), RealtimeTagsTable.getTableColumns());
        tables.put(KnowledgeLinkingTable.getTableName(), KnowledgeLinkingTable.getTableColumns());

        for (Map.Entry<String, TableColumn[]> table : tables.entrySet()) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so if one CREATE fails, none of
            // the tables are kept.
            db.execSQL(SQLiteStatementsHelper.getCreateTableString(table.getKey(), table.getValue()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 5 to 8 the loop runs the SQL of 6, 7 and 8 in that order. Each step assumes
        // the schema left by the one before it.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            for (String sql : DbUpdateInfoHolder.getInstance().getSqlForDbUpdate(version)) {
                db.execSQL(sql);
            }
        }
    }
}
