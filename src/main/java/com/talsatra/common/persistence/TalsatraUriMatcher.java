/*
 * Turns each table name into a content URI under the provider authority, and maps incoming URIs
 * back to table names. The static URI constants are built first, from each table class's name. The
 * shared instance is created on the first getInstance call, and its constructor registers every
 * constant with a UriMatcher. Each table's match code is its index in a parallel name list.
 * getTableName and getType both go through that lookup, so a URI outside the registered set throws
 * IllegalArgumentException from either. A new table also needs its constant added to the
 * constructor's array, or its URI will not resolve.
 */
package com.talsatra.common.persistence;

import android.content.UriMatcher;
import android.net.Uri;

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
import com.talsatra.persistance.AuthorityProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The content URIs of the provider's tables (content://authority/table) and the table each one
 * names.
 */
public class TalsatraUriMatcher {
    /**
     * The base URI and every addURI call both use this authority, so the URIs built here are the
     * ones the matcher accepts.
     */
    public static final String CONTENT_AUTHORITY = AuthorityProvider.CONTENT_AUTHORITY;
    /**
     * This must stay above the table URI constants. Static fields initialize in textual order, so
     * a tableUri call before this line would dereference null and fail class initialization.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final Uri URI_TICKETS_TABLE = tableUri(TicketsTable.getTableName());
    public static final Uri URI_TICKET_FIELDS_VALUES_TABLE = tableUri(TicketFieldsValuesTable.getTableName());
    public static final Uri URI_CHAT_MESSAGES_TABLE = tableUri(ChatMessagesTable.getTableName());
    public static final Uri URI_IMAGE_CHAT_MESSAGES_REQUESTS_TABLE = tableUri(ImageChatMessagesRequestsTable.getTableName());
    public static final Uri URI_TICKET_RECIPIENTS_TABLE = tableUri(TicketRecipientsTable.getTableName());
    public static final Uri URI_SPACES_TABLE = tableUri(CosmicSpacesTable.getTableName());
    public static final Uri URI_SCENE_TABLE = tableUri(CosmicScenesTable.getTableName());
    public static final Uri URI_PROCEDURE_TABLE = tableUri(LogicProcedureTable.getTableName());
    public static final Uri URI_KNOWLEDGE_BASE_ENTITY_TABLE = tableUri(KnowledgeBaseEntityTable.getTableName());
    public static final Uri URI_KNOWLEDGE_FOLDER_TABLE = tableUri(KnowledgeFolderTable.getTableName());
    public static final Uri URI_KNOWLEDGE_AUDIO_TABLE = tableUri(KnowledgeAudioTable.getTableName());
    public static final Uri URI_KNOWLEDGE_DOCUMENT_TABLE = tableUri(KnowledgeDocumentTable.getTableName());
    public static final Uri URI_KNOWLEDGE_IMAGE_TABLE = tableUri(KnowledgeImageTable.getTableName());
    public static final Uri URI_KNOWLEDGE_SNIPPET_TABLE = tableUri(KnowledgeSnippetTable.getTableName());
    public static final Uri URI_KNOWLEDGE_VIDEO_TABLE = tableUri(KnowledgeVideoTable.getTableName());
    public static final Uri URI_KNOWLEDGE_PROCEDURES_TABLE = tableUri(KnowledgeProceduresTable.getTableName());
    public static final Uri URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE = tableUri(KnowledgeProcedureStepsTable.getTableName());
    public static final Uri URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE = tableUri(KnowledgeProcedureActionsTable.getTableName());
    public static final Uri URI_TICKET_TASKS_TABLE = tableUri(TicketTasksTable.getTableName());
    public static final Uri URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE = tableUri(KnowledgeEntitiesProcedureReferencesTable.getTableName());
    public static final Uri URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS = tableUri(TicketTaskActionMediaDownloadsTable.getTableName());
    public static final Uri URI_KNOWLEDGE_ASSET_TABLE = tableUri(KnowledgeAssetTable.getTableName());
    public static final Uri URI_KNOWLEDGE_ASSET_NODE_TABLE = tableUri(KnowledgeArSceneNodeTable.Companion.getTableName());
    public static final Uri URI_KNOWLEDGE_ASSET_SCENE_TABLE = tableUri(KnowledgeAssetArSceneTable.Companion.getTableName());
    public static final Uri URI_SPATIAL_NODE_COMMENTS_DATA = tableUri(NodeCommentsDataTable.getTableName());
    public static final Uri URI_SPATIAL_REALTIME_TAGS_TABLE = tableUri(RealtimeTagsTable.getTableName());
    public static final Uri URI_KNOWLEDGE_LINKING_TABLE = tableUri(KnowledgeLinkingTable.getTableName());

    /**
     * Guarded by the synchronized getInstance, so concurrent first calls still create only one
     * instance.
     */
    private static TalsatraUriMatcher sInstance;

    /**
     * Match codes start at 0, one per table. NO_MATCH (-1) comes back for the root and for any
     * unregistered path.
     */
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * A table's position in this list is the match code registered for it, and getTableName uses
     * that code to read the name back.
     */
    private final List<String> mTableNames = new ArrayList<>();

    /**
     * appendPath encodes the segment and getLastPathSegment later decodes it, so the constructor
     * recovers exactly the name passed in here.
     */
    private static Uri tableUri(String tableName) {
        return BASE_CONTENT_URI.buildUpon().appendPath(tableName).build();
    }

    /**
     * Lazily creates the one shared matcher. Building it registers all the table URIs, so later
     * lookups only read it.
     */
    public static synchronized TalsatraUriMatcher getInstance() {
        if (sInstance == null) {
            sInstance = new TalsatraUriMatcher();
        }
        return sInstance;
    }

    protected TalsatraUriMatcher() {
        // Array order fixes the match codes: the first URI gets 0, and URI_SPACES_TABLE, in sixth
        // place, gets 5.
        for (Uri uri : new Uri[]{URI_TICKETS_TABLE, URI_TICKET_FIELDS_VALUES_TABLE, URI_CHAT_MESSAGES_TABLE,
                URI_IMAGE_CHAT_MESSAGES_REQUESTS_TABLE, URI_TICKET_RECIPIENTS_TABLE, URI_SPACES_TABLE, URI_SCENE_TABLE,
                URI_PROCEDURE_TABLE, URI_KNOWLEDGE_BASE_ENTITY_TABLE, URI_KNOWLEDGE_FOLDER_TABLE, URI_KNOWLEDGE_AUDIO_TABLE,
                URI_KNOWLEDGE_DOCUMENT_TABLE, URI_KNOWLEDGE_IMAGE_TABLE, URI_KNOWLEDGE_SNIPPET_TABLE, URI_KNOWLEDGE_VIDEO_TABLE,
                URI_KNOWLEDGE_PROCEDURES_TABLE, URI_KNOWLEDGE_PROCEDURE_STEPS_TABLE, URI_KNOWLEDGE_PROCEDURE_ACTIONS_TABLE,
                URI_TICKET_TASKS_TABLE, URI_KNOWLEDGE_PROCEDURE_REFERENCES_TABLE, URI_TICKET_TASK_ACTION_MEDIA_DOWNLOADS,
                URI_KNOWLEDGE_ASSET_TABLE, URI_KNOWLEDGE_ASSET_NODE_TABLE, URI_KNOWLEDGE_ASSET_SCENE_TABLE,
                URI_SPATIAL_NODE_COMMENTS_DATA, URI_SPATIAL_REALTIME_TAGS_TABLE, URI_KNOWLEDGE_LINKING_TABLE}) {
            String tableName = uri.getLastPathSegment();
            // The code is the list size before this table is added. Registering both patterns
            // before the add keeps them equal to the index the add will use; moving the add up
            // would shift every code by one.
            mUriMatcher.addURI(CONTENT_AUTHORITY, tableName, mTableNames.size());
            // # matches only a numeric segment, so .../CosmicSpacesTable/42 returns 5, the same as
            // the bare table URI, while .../CosmicSpacesTable/abc returns NO_MATCH.
            mUriMatcher.addURI(CONTENT_AUTHORITY, tableName + "/#", mTableNames.size());
            mTableNames.add(tableName);
        }
    }

    /**
     * The table the URI names; throws for a URI of no table.
     */
    public String getTableName(Uri uri) {
        // Both URI forms land here, and the trailing row id of an id URI plays no part in the
        // result.
        int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return mTableNames.get(match);
    }

    /**
     * Builds the MIME type from the table name, e.g.
     * vnd.android.cursor.dir/vnd.<authority>.CosmicScenesTable. An id URI gets the same string,
     * and an unknown URI throws from getTableName.
     */
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY + "." + getTableName(uri);
    }
}
