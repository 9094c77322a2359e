/*
 * Maps each database schema version number from 21 to 58 to the SQLite statements that carry out
 * that version's change. The `public static final int` constants name the versions.
 * `getCurrentDBVersion` reports the highest one, and `getSqlForDbUpdate` turns any one of them
 * into a list of statement strings built by `SQLiteStatementsHelper` from the table classes' names
 * and column definitions. One version, 39, runs no SQL and instead posts a delayed job on an
 * Android `Handler`. A single shared instance is registered through `init` and read back through
 * `getInstance`.
 */
package com.talsatra.common.persistence;

import android.os.Handler;

import com.talsatra.common.job.knowledge.update.UpdateKnowledgeImagesDirsJob;
import com.talsatra.common.persistence.knowledge.KnowledgeLinkingTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAudioTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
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
import com.talsatra.common.persistence.tables.ChatMessagesTable;
import com.talsatra.common.persistence.tables.TicketsTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTaskActionMediaDownloadsTable;
import com.talsatra.common.persistence.tables.ticket_task.TicketTasksTable;
import com.talsatra.common.persistence.util.SQLiteStatementsHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The class is not final and its two version methods are instance methods, so `init` can register
 * a subclass that overrides `getCurrentDBVersion` and `getSqlForDbUpdate`; the static accessors
 * only hold whatever object they are given.
 */
public class DbUpdateInfoHolder {

    /**
     * Each constant is a schema version number that `getSqlForDbUpdate` accepts as a case label.
     * The values run from 21 to 58 with 43 absent, so asking for 43, or for any number below 21 or
     * above 58, reaches the default branch and throws.
     */
    public static final int UPDATE_TABLE_TICKETS_POSSIBLE_PARTICIPANTS_ADDED = 21;

    public static final int UPDATE_TABLE_KNOWLEDGE_BASE_ENTITY_ADD_SAVE_OFFLINE_BY_DEFAULT = 22;

    public static final int UPDATE_TABLE_TICKETS_ADD_TYPE = 23;

    public static final int UPDATE_TABLE_TICKETS_ADD_IN_BRAINSTORM = 24;

    /**
     * The statements for this version rebuild the snippet table rather than altering it, using
     * whatever columns `KnowledgeSnippetTable.getTableColumns` lists.
     */
    public static final int UPDATE_TABLE_KNOWLEDGE_SNIPPET_COLUMNS_REMOVAL = 25;

    public static final int UPDATE_TABLE_TICKETS_DEVICE_TICKET_FLAG_ADDED = 26;

    public static final int UPDATE_TABLE_KNOWLEDGE_BASE_ENTITY_EDITABLE_FLAG_ADDED = 27;

    /**
     * This version creates three procedure tables in one step, so a single version number may
     * stand for several statements.
     */
    public static final int CREATE_PROCEDURE_TABLES = 28;

    public static final int CREATE_TABLE_PROCEDURE_REFERENCES_COUNT = 29;

    /**
     * This version creates the ticket tasks table, while version 31 below adds a ticket-tasks
     * column to the tickets table itself.
     */
    public static final int CREATE_TABLE_TICKET_TASKS = 30;

    public static final int UPDATE_TABLE_TICKET_TASKS_COLUMN_ADDED = 31;

    public static final int CREATE_TABLE_TICKET_TASK_ACTIONS_MEDIA_DOWNLOADS = 32;

    /**
     * In spite of the name, this version alters three tables: the base entity table, the folder
     * table and the tickets table.
     */
    public static final int UPDATE_TABLE_KNOWLEDGE_BASE_ENTITY_ADD_VERIFIED_DURATION_PROCEDURE_COUNT = 33;

    public static final int UPDATE_TABLE_TICKETS_ADD_COLUMN_PROCEDURES_COUNT = 34;

    /**
     * This version rebuilds the tickets table from an explicit column list that leaves out the
     * last-sync-time column.
     */
    public static final int UPDATE_TABLE_TICKETS_COLUMN_LAST_SYNC_TIME_REMOVE = 35;

    public static final int UPDATE_TABLE_TICKETS_DELETED_MESSAGES_ADDED = 36;

    public static final int UPDATE_TABLE_TICKETS_DELETED_MESSAGES_UPDATE_TIME_ADDED = 37;

    public static final int UPDATE_TABLE_CHAT_MESSAGES_INDEX_COLUMN_ADDED = 38;

    /**
     * This is the only version whose case returns no SQL; its work is scheduling a background job.
     */
    public static final int MIGRATION_OFFLINE_IMAGE_FILES_TO_SAME_FOLDER = 39;

    public static final int UPDATE_TABLE_TICKETS_OFFLINE_CREATION_FLAG_ADDED = 40;

    public static final int CREATE_ASSET_TABLE = 41;

    public static final int UPDATE_TABLE_CHAT_MESSAGES_IS_COPY_COLUMN_ADDED = 42;

    /**
     * Value 44 follows 42 directly, and nothing here is numbered 43.
     */
    public static final int UPDATE_TABLE_ASSETS_FOR_SPATIAL = 44;

    public static final int CREATE_KNOWLEDGE_LINKING_TABLE = 45;

    public static final int CREATE_KNOWLEDGE_SCENE_AND_NODES_TABLES = 46;

    public static final int UPDATE_TABLE_ASSET_SCENES = 47;

    public static final int UPDATE_TABLE_BASE_KNOWLEDGE_ENTITY_SHARED_GROUPS_ORGANIZATIONS = 48;

    public static final int UPDATE_SPATIAL_NODES_TABLE = 49;

    public static final int UPDATE_ARSCENE_TABLE_MIGRATION = 50;

    public static final int CREATE_NODE_COMMENTS_TABLE = 51;

    public static final int CREATE_SPATIAL_REALTIME_TAGS_TABLE = 52;

    public static final int UPDATE_SPATIAL_NODES_TABLE_FOR_REALTIME = 53;

    public static final int UPDATE_SPATIAL_SCENE_TABLE_WITH_ALERT = 54;

    public static final int UPDATE_BASE_KNOWLEDGE_TABLE_WITH_BODY_IS_URL = 55;

    public static final int UPDATE_PROCEDURE_STEPS_TABLE_WITH_CONDITIONAL = 56;

    public static final int ADD_SIZE_COLUMN_FOLDER_SNIPPET_TABLES = 57;

    /**
     * This is the highest version and the value returned by `getCurrentDBVersion`. A new schema
     * step needs a new, larger constant, a matching case in `getSqlForDbUpdate`, and
     * `getCurrentDBVersion` changed to return it; otherwise the new case is never reported as
     * current.
     */
    public static final int ADD_LOCATION_TIME_TAKEN_COLUMNS_IMAGE_VIDEO_AUDIO_TABLES = 58;


    /**
     * Shared instance, set only through `init`. As a static reference field it stays null until
     * `init` runs.
     */
    private static DbUpdateInfoHolder sInstance;

    /**
     * Replaces any earlier instance without a check. Passing null is accepted and makes
     * `getInstance` return null again.
     */
    public static void init(DbUpdateInfoHolder instance) {
        sInstance = instance;
    }

    /**
     * Returns null if called before `init`, so callers that dereference the result depend on
     * `init` having run first.
     */
    public static DbUpdateInfoHolder getInstance() {
        return sInstance;
    }

    /**
     * Returns 58, the value of the last constant. It is a plain method, so a subclass may report a
     * different current version.
     */
    public int getCurrentDBVersion() {
        return ADD_LOCATION_TIME_TAKEN_COLUMNS_IMAGE_VIDEO_AUDIO_TABLES;
    }

    /**
     * Returns the statements for exactly one version and never for a range. For example, 23 yields
     * one `ALTER TABLE` string adding the ticket type column, and 28 yields three `CREATE TABLE`
     * strings. The lists come from `Collections.singletonList` (immutable), `Arrays.asList` (fixed
     * size) or `Collections.emptyList` (immutable), so callers cannot add statements to them. The
     * helper's returned list is passed through unchanged for the two rebuild cases.
     */
    public List<String> getSqlForDbUpdate(int version) {
        // Every case returns directly, so there is no fall-through between versions. Any value
        // without a case ends in the default branch.
        switch (version) {
            case UPDATE_TABLE_TICKETS_POSSIBLE_PARTICIPANTS_ADDED:
                // Single-column additions are wrapped as a one-element list so that every case
                // returns the same `List<String>` shape as the multi-statement cases.
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_POSSIBLE_PARTICIPANTS_LIST));
            case UPDATE_TABLE_KNOWLEDGE_BASE_ENTITY_ADD_SAVE_OFFLINE_BY_DEFAULT:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_IS_SAVE_BY_DEFAULT));
            case UPDATE_TABLE_TICKETS_ADD_TYPE:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_TICKET_TYPE));
            case UPDATE_TABLE_TICKETS_ADD_IN_BRAINSTORM:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_IS_IN_BRAINSTORM));
            case UPDATE_TABLE_KNOWLEDGE_SNIPPET_COLUMNS_REMOVAL:
                // `getRecreateTableStatement` already returns a list, so its result is returned
                // without wrapping. It is built from the snippet table's own column list rather
                // than an explicit array.
                return SQLiteStatementsHelper.getRecreateTableStatement(KnowledgeSnippetTable.getTableName(),
                        KnowledgeSnippetTable.getTableColumns());
            case UPDATE_TABLE_TICKETS_DEVICE_TICKET_FLAG_ADDED:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_IS_DEVICE_USER_TICKET));
            case UPDATE_TABLE_KNOWLEDGE_BASE_ENTITY_EDITABLE_FLAG_ADDED:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_IS_EDITABLE));
            case CREATE_PROCEDURE_TABLES:
                // The three create statements are listed in this order: actions, steps, then
                // procedures. A caller that executes the list in order creates them in that
                // sequence.
                return Arrays.asList(
                        SQLiteStatementsHelper.getCreateTableString(KnowledgeProcedureActionsTable.getTableName(),
                                KnowledgeProcedureActionsTable.getTableColumns()),
                        SQLiteStatementsHelper.getCreateTableString(KnowledgeProcedureStepsTable.getTableName(),
                                KnowledgeProcedureStepsTable.getTableColumns()),
                        SQLiteStatementsHelper.getCreateTableString(KnowledgeProceduresTable.getTableName(),
                                KnowledgeProceduresTable.getTableColumns())
                );
            case CREATE_TABLE_PROCEDURE_REFERENCES_COUNT:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        KnowledgeEntitiesProcedureReferencesTable.getTableName(),
                        KnowledgeEntitiesProcedureReferencesTable.getTableColumns()));
            case CREATE_TABLE_TICKET_TASKS:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        TicketTasksTable.getTableName(), TicketTasksTable.getTableColumns()));
            case UPDATE_TABLE_TICKET_TASKS_COLUMN_ADDED:
                // The constant's name mentions ticket tasks, but the statement alters
                // `TicketsTable`, adding `COLUMN_TICKET_TASKS` to the tickets table.
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_TICKET_TASKS));
            case CREATE_TABLE_TICKET_TASK_ACTIONS_MEDIA_DOWNLOADS:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        TicketTaskActionMediaDownloadsTable.getTableName(),
                        TicketTaskActionMediaDownloadsTable.getTableColumns()));
            case UPDATE_TABLE_KNOWLEDGE_BASE_ENTITY_ADD_VERIFIED_DURATION_PROCEDURE_COUNT:
                // Five column additions: three on the base entity table (verified flag,
                // verified-by id and verified-by name), then a procedures count on the folder
                // table, then a duration column on the tickets table.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_IS_VERIFIED),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_ID),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_VERIFIED_BY_NAME),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeFolderTable.getTableName(), KnowledgeFolderTable.COLUMN_COUNT_PROCEDURES),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                TicketsTable.getTableName(), TicketsTable.COLUMN_DURATION));
            case UPDATE_TABLE_TICKETS_ADD_COLUMN_PROCEDURES_COUNT:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_PROCEDURES_COUNT));
            case UPDATE_TABLE_TICKETS_COLUMN_LAST_SYNC_TIME_REMOVE:
                // The rebuilt tickets table gets exactly the columns in this array: the ones from
                // before version 35, without the last-sync-time column. Columns added by versions
                // 36 and later are not listed here because their own cases add them afterwards
                // with `ALTER TABLE`. Reordering the versions, or adding a later column to this
                // array, would change which columns exist when those later statements run.
                return SQLiteStatementsHelper.getRecreateTableStatement(TicketsTable.getTableName(),
                        new TableColumn[]{
                        TicketsTable.COLUMN_ID,
                        TicketsTable.COLUMN_CREATOR,
                        TicketsTable.COLUMN_QB_DIALOG_ID,
                        TicketsTable.COLUMN_QB_EVENT_ROOM_DIALOG_ID,
                        TicketsTable.COLUMN_IS_PRIVATE_CHANNELS,
                        TicketsTable.COLUMN_FB_TICKET_ID,
                        TicketsTable.COLUMN_STATUS,
                        TicketsTable.COLUMN_LOADING_STATUS,
                        TicketsTable.COLUMN_CREATION_TIME,
                        TicketsTable.COLUMN_CLOSING_TIME,
                        TicketsTable.COLUMN_ASSIGNING_TIME,
                        TicketsTable.COLUMN_PARTICIPANTS_LIST,
                        TicketsTable.COLUMN_TOK_BOX_CREDENTIALS,
                        TicketsTable.COLUMN_MESSAGE_COUNT,
                        TicketsTable.COLUMN_SEEN_MESSAGE_COUNT,
                        TicketsTable.COLUMN_DIAGRAMS_COUNT,
                        TicketsTable.COLUMN_SEEN_DIAGRAMS_COUNT,
                        TicketsTable.COLUMN_LAST_MESSAGE_TIME,
                        TicketsTable.COLUMN_UNREAD_MESSAGES_COUNT,
                        TicketsTable.COLUMN_POSSIBLE_PARTICIPANTS_LIST,
                        TicketsTable.COLUMN_TICKET_TYPE,
                        TicketsTable.COLUMN_IS_IN_BRAINSTORM,
                        TicketsTable.COLUMN_IS_DEVICE_USER_TICKET,
                        TicketsTable.COLUMN_TICKET_TASKS,
                        TicketsTable.COLUMN_DURATION,
                        TicketsTable.COLUMN_PROCEDURES_COUNT
                        }
                );
            case UPDATE_TABLE_TICKETS_DELETED_MESSAGES_ADDED:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_DELETED_MESSAGES));
            case UPDATE_TABLE_TICKETS_DELETED_MESSAGES_UPDATE_TIME_ADDED:
                // Two time columns for deleted messages are added in one version: one for the
                // server update time and one for the local update time.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                TicketsTable.getTableName(), TicketsTable.COLUMN_DELETED_MESSAGES_SERVER_UPDATE_TIME),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                TicketsTable.getTableName(), TicketsTable.COLUMN_DELETED_MESSAGES_LOCAL_UPDATE_TIME));
            case UPDATE_TABLE_CHAT_MESSAGES_INDEX_COLUMN_ADDED:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        ChatMessagesTable.getTableName(), ChatMessagesTable.COLUMN_MESSAGE_INDEX));
            case MIGRATION_OFFLINE_IMAGE_FILES_TO_SAME_FOLDER:
                // `new Handler()` with no arguments binds to the calling thread's `Looper` and
                // throws if that thread has none, so this case can only be requested on a thread
                // with a `Looper`. The job's `scheduleJob` is posted to run about 1000 ms later,
                // after this method has already returned.
                new Handler().postDelayed(UpdateKnowledgeImagesDirsJob::scheduleJob, 1000L);
                // No SQL belongs to this version, so an empty list is returned. A caller that
                // executes the list does nothing for 39 beyond the posted job.
                return Collections.emptyList();
            case UPDATE_TABLE_TICKETS_OFFLINE_CREATION_FLAG_ADDED:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        TicketsTable.getTableName(), TicketsTable.COLUMN_IS_OFFLINE_SYNC_REQUIRED));
            case CREATE_ASSET_TABLE:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        KnowledgeAssetTable.getTableName(), KnowledgeAssetTable.getTableColumns()));
            case UPDATE_TABLE_CHAT_MESSAGES_IS_COPY_COLUMN_ADDED:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        ChatMessagesTable.getTableName(), ChatMessagesTable.COLUMN_IS_COPY));
            case UPDATE_TABLE_ASSETS_FOR_SPATIAL:
                // Two columns go to the asset table (image URL and scenes update time) and one,
                // the delta time, goes to the base entity table.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAssetTable.getTableName(), KnowledgeAssetTable.COLUMN_IMAGE_URL),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAssetTable.getTableName(), KnowledgeAssetTable.COLUMN_SCENES_UPDATE_TIME),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_DELTA_TIME));
            case CREATE_KNOWLEDGE_LINKING_TABLE:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        KnowledgeLinkingTable.getTableName(), KnowledgeLinkingTable.getTableColumns()));
            case CREATE_KNOWLEDGE_SCENE_AND_NODES_TABLES:
                // These two tables are reached through instances here, with the name and columns
                // read from each object. Later cases read the same table classes through
                // `Companion` accessors instead.
                KnowledgeAssetArSceneTable assetArSceneTable = new KnowledgeAssetArSceneTable();
                KnowledgeArSceneNodeTable arSceneNodeTable = new KnowledgeArSceneNodeTable();
                // The scene table statement comes before the node table statement in the returned
                // list.
                return Arrays.asList(
                        SQLiteStatementsHelper.getCreateTableString(assetArSceneTable.getTableName(),
                                assetArSceneTable.getTableColumns()),
                        SQLiteStatementsHelper.getCreateTableString(arSceneNodeTable.getTableName(),
                                arSceneNodeTable.getTableColumns())
                );
            case UPDATE_TABLE_ASSET_SCENES:
                // Four columns are added to the asset scene table: image URL, mobile identifier,
                // nodes count and comments count. Each table name is read from `Companion`, and
                // each column comes from a static getter on the class.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAssetArSceneTable.Companion.getTableName(), KnowledgeAssetArSceneTable.getCOLUMN_IMAGE_URL()),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAssetArSceneTable.Companion.getTableName(), KnowledgeAssetArSceneTable.getCOLUMN_MOBILE_IDENTIFIER()),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAssetArSceneTable.Companion.getTableName(), KnowledgeAssetArSceneTable.getCOLUMN_NODES_COUNT()),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAssetArSceneTable.Companion.getTableName(), KnowledgeAssetArSceneTable.getCOLUMN_COMMENTS_COUNT())
                );
            case UPDATE_TABLE_BASE_KNOWLEDGE_ENTITY_SHARED_GROUPS_ORGANIZATIONS:
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_GROUPS_SHARED),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_ORGANIZATIONS_SHARED)
                );
            case UPDATE_SPATIAL_NODES_TABLE:
                // The node table gains an alert column and a comments id column in this version.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeArSceneNodeTable.Companion.getTableName(), KnowledgeArSceneNodeTable.getCOLUMN_ALERT()),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeArSceneNodeTable.Companion.getTableName(), KnowledgeArSceneNodeTable.getCOLUMN_COMMENTS_ID())
                );
            case UPDATE_ARSCENE_TABLE_MIGRATION:
                // Adds a migration-needed column to the asset scene table.
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeAssetArSceneTable.Companion.getTableName(), KnowledgeAssetArSceneTable.getCOLUMN_MIGRATION_NEEDED()));
            case CREATE_NODE_COMMENTS_TABLE:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        NodeCommentsDataTable.getTableName(), NodeCommentsDataTable.getTableColumns()));
            case CREATE_SPATIAL_REALTIME_TAGS_TABLE:
                return Collections.singletonList(SQLiteStatementsHelper.getCreateTableString(
                        RealtimeTagsTable.getTableName(), RealtimeTagsTable.getTableColumns()));
            case UPDATE_SPATIAL_NODES_TABLE_FOR_REALTIME:
                // Adds a realtime tags ids column to the node table. The realtime tags table
                // itself is created one version earlier, in case 52.
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeArSceneNodeTable.Companion.getTableName(), KnowledgeArSceneNodeTable.getCOLUMN_REALTIME_TAGS_IDS()));
            case UPDATE_SPATIAL_SCENE_TABLE_WITH_ALERT:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeAssetArSceneTable.Companion.getTableName(), KnowledgeAssetArSceneTable.getCOLUMN_ALERT()));
            case UPDATE_BASE_KNOWLEDGE_TABLE_WITH_BODY_IS_URL:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeBaseEntityTable.getTableName(), KnowledgeBaseEntityTable.COLUMN_BODY_IS_URL));
            case UPDATE_PROCEDURE_STEPS_TABLE_WITH_CONDITIONAL:
                return Collections.singletonList(SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                        KnowledgeProcedureStepsTable.getTableName(), KnowledgeProcedureStepsTable.COLUMN_CONDITIONAL));
            case ADD_SIZE_COLUMN_FOLDER_SNIPPET_TABLES:
                // The size column is added to both the folder table and the snippet table in one
                // version.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeFolderTable.getTableName(), KnowledgeFolderTable.COLUMN_SIZE),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeSnippetTable.getTableName(), KnowledgeSnippetTable.COLUMN_SIZE)
                );
            case ADD_LOCATION_TIME_TAKEN_COLUMNS_IMAGE_VIDEO_AUDIO_TABLES:
                // Six statements, two per table, add a location column and a time-taken column to
                // each of the image, audio and video tables, in that order.
                return Arrays.asList(
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeImageTable.getTableName(), KnowledgeImageTable.COLUMN_LOCATION),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeImageTable.getTableName(), KnowledgeImageTable.COLUMN_TIME_TAKEN),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAudioTable.getTableName(), KnowledgeAudioTable.COLUMN_LOCATION),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeAudioTable.getTableName(), KnowledgeAudioTable.COLUMN_TIME_TAKEN),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeVideoTable.getTableName(), KnowledgeVideoTable.COLUMN_LOCATION),
                        SQLiteStatementsHelper.getAlterTableStringForColumnAdd(
                                KnowledgeVideoTable.getTableName(), KnowledgeVideoTable.COLUMN_TIME_TAKEN)
                );
            default:
                // Unknown versions fail loudly instead of returning an empty list, so a missing
                // case cannot be mistaken for a version with no work. The message includes the
                // requested number, for example "Update DB version not found: 43".
                throw (new IllegalArgumentException("Update DB version not found: " + version));
        }
    }
}
