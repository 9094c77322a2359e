/*
 * Abstract background loader that queries the knowledge base entity table through the content
 * resolver and turns each row into a KnowledgeBaseEntityDB. Subclasses supply the core WHERE
 * clause and say whether custom-field search is needed. The base appends the selected filter
 * fragment and an exclusion of asset and spatial types, then picks an ORDER BY from the last sort
 * type. updateLoaderArgs stores the sort type and filters that the next loadInBackground reads.
 * With custom-field search on, the query joins the field-values table and children of non-folder
 * containers are collapsed into their container; every result list is then populated with custom
 * fields.
 */
package com.talsatra.baseclient.knowledge.model.loader.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.talsatra.baseclient.knowledge.model.enums.filter.KnowledgeFilterRequestHelper;
import com.talsatra.baseclient.knowledge.model.enums.sort.KnowledgeSortType;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.loader.BaseLoader;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.persistence.TalsatraUriMatcher;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;
import com.talsatra.common.persistence.knowledge.tables.mappers.KnowledgeEntityMapper;
import com.talsatra.common.persistence.tables.TicketFieldsValuesTable;
import com.talsatra.common.utils.KnowledgeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsKnowledgeBaseEntitiesLoader extends BaseLoader<KnowledgeBaseEntityDB> {

    /**
     * Appended after every selection, so no query built here returns entities whose type is ASSET,
     * SPATIAL_SCENE or SPATIAL_NODE; it yields a NOT IN list of three double-quoted values.
     */
    private static final String PREVENT_SPATIAL_SELECTION_QUERY_PART = " AND "
            + String.format(
            KnowledgeBaseEntityTable.COLUMN_TYPE + " NOT IN (%s)", "\"" +
                    TextUtils.join("\",\"", new String[]{
                            "ASSET",
                            "SPATIAL_SCENE",
                            "SPATIAL_NODE"}) + "\"");
    protected final DataBaseManager mDataBaseManager;
    /**
     * Stays null until updateLoaderArgs is called and is passed to the filter helper as it is.
     */
    protected ArrayList<String> mLastSelectedFilters;
    private final KnowledgeEntityMapper mKnowledgeEntityMapper;
    /**
     * Starts as VIEWS, so a loader that never receives arguments sorts by view count, then by
     * name.
     */
    @KnowledgeSortType
    private String mLastSortType = "VIEWS";

    public AbsKnowledgeBaseEntitiesLoader(Context context) {
        super(context);
        mIntentFilter.addAction("com.talsatra.common.ACTION_KNOWLEDGE_BASE_ENTITIES_UPDATE");
        mDataBaseManager = DataBaseManager.getInstance();
        mKnowledgeEntityMapper = mDataBaseManager.getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityMapper();
    }

    @Override
    public List<KnowledgeBaseEntityDB> loadInBackground() {
        List<KnowledgeBaseEntityDB> resultList = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver contentResolver = getContext().getContentResolver();

        try {

            // The first part is concatenated straight after the subclass selection, so it must be
            // empty or start with its own connector; the second part becomes the selection
            // arguments.
            Pair<String, String[]> filterSelection = KnowledgeFilterRequestHelper.getFilterSelectionString(mLastSelectedFilters,
                    isRawQuery());
            String nativeSelection = getSelectionString() + filterSelection.first;

            String selection = nativeSelection + PREVENT_SPATIAL_SELECTION_QUERY_PART;
            String selectionArgs[] = filterSelection.second;

            // SortType
            String sortType = "lower(" + KnowledgeBaseEntityTable.COLUMN_NAME.COLUMN_NAME + ") ASC";
            // Name order, lower(name) ASC, is the base and tie-breaker. NAME keeps it as is,
            // ORDER_IDX and UPDATED replace it, FAVORITE, LIKE and VIEWS put their column in
            // front, and any unknown value falls to the VIEWS order.
            switch (mLastSortType) {
                case "NAME":
                    break;
                case "ORDER_IDX":
                    sortType = KnowledgeBaseEntityTable.COLUMN_ORDER_IDX.COLUMN_NAME + " ASC";
                    break;
                case "FAVORITE":
                    sortType = KnowledgeBaseEntityTable.COLUMN_IS_FAVORITE.COLUMN_NAME + " DESC, " + sortType;
                    break;
                case "UPDATED":
                    sortType = KnowledgeBaseEntityTable.COLUMN_UPDATED.COLUMN_NAME + " DESC";
                    break;
                case "LIKE":
                    sortType = KnowledgeBaseEntityTable.COLUMN_LIKES.COLUMN_NAME + " DESC, " + sortType;
                    break;
                case "VIEWS":
                default:
                    sortType = KnowledgeBaseEntityTable.COLUMN_VIEWS.COLUMN_NAME + " DESC, " + sortType;
                    break;
            }

            // Without a raw query, this is only the WHERE condition; in either raw mode the full
            // SQL statement takes the selection slot instead.
            String rawQuary = selection;
            // The left join attaches each entity's custom field values so the filter selection can
            // match on them; GROUP BY item id keeps one row per entity even when several
            // field-value rows join.
            if (isCustomFieldsSearchRequired()) {
                // raw query required
                rawQuary = "SELECT * FROM " + KnowledgeBaseEntityTable.getTableName() + " "
                        + KnowledgeBaseEntityTable.getTableName() + " LEFT JOIN " +
                        " (SELECT " + TicketFieldsValuesTable.COLUMN_TICKET_OR_KNOWLEDGE_ID.COLUMN_NAME + ", " +
                        TicketFieldsValuesTable.COLUMN_FIELD_VALUES.COLUMN_NAME + " FROM " + TicketFieldsValuesTable
                        .getTableName() + ") " + TicketFieldsValuesTable.getTableName() + " ON "
                        + KnowledgeBaseEntityTable.getTableName() + "." + KnowledgeBaseEntityTable.COLUMN_ITEM_ID.COLUMN_NAME
                        + " = " + TicketFieldsValuesTable.getTableName() + "." + TicketFieldsValuesTable
                        .COLUMN_TICKET_OR_KNOWLEDGE_ID.COLUMN_NAME + " WHERE " + selection + " GROUP BY " +
                        KnowledgeBaseEntityTable.COLUMN_ITEM_ID + " ORDER BY " + sortType;

            } else if (isRawQuery()) {
                // Raw mode without custom fields builds the same SELECT with the selection and
                // sort but no join.
                rawQuary = "SELECT * FROM "
                        + KnowledgeBaseEntityTable.getTableName()
                        + " WHERE "
                        + selection
                        + " ORDER BY "
                        + sortType;
            }
            cursor = contentResolver.query(TalsatraUriMatcher.URI_KNOWLEDGE_BASE_ENTITY_TABLE,
                    null, rawQuary, selectionArgs, sortType
            );

            // Calling getCount makes the cursor run its query now, inside the try, so a failure is
            // caught below rather than while iterating.
            if (cursor != null) {
                cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure closes a half-open cursor and sets it to null, so the method returns an
            // empty list instead of throwing.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }

        if (cursor == null) {
            return resultList;
        }

        // The finally block closes the cursor even when mapping a row throws.
        try {
            if (cursor.moveToFirst()) {
                do {
                    KnowledgeBaseEntityDB entity = mKnowledgeEntityMapper.createEntity(cursor);
                    resultList.add(entity);
                } while (cursor.moveToNext());
            }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Collapsing runs after the cursor is closed, because it issues its own lookups of parent
        // entities.
        if (isCustomFieldsSearchRequired()) {
            resultList = filterOutContainerChildren(resultList);
        }

        mDataBaseManager.populateKnowledgeItemsWithCustomFields(resultList);
        return resultList;
    }

    @NonNull
    protected abstract String getSelectionString();


    protected abstract boolean isCustomFieldsSearchRequired();

    /**
     * A null sort type becomes NAME, which keeps the plain lower(name) order; the filter list is
     * stored by reference.
     */
    public void updateLoaderArgs(String sortType, ArrayList<String> selectedFilters, String searchKey) {
        mLastSortType = (sortType != null) ? sortType : "NAME";
        mLastSelectedFilters = selectedFilters;


        setSearchKey(searchKey);
    }

    /**
     * Does nothing here; updateLoaderArgs calls it last, after the sort type and filters are
     * stored.
     */
    public void setSearchKey(String searchKey) {
    }

    /**
     * Filters out the children of the already found containers (parents)
     * Return a list of entities where all the entities that have a non-folder parent were replaced by their parent.
     *
     * @param entities - all entities received from the loader
     * @return a list of entities where all the entities that have a non-folder parent were replaced by their parent.
     */
    private List<KnowledgeBaseEntityDB> filterOutContainerChildren(List<KnowledgeBaseEntityDB> entities) {
        // Example: items A and B share a non-folder parent P, and C sits in a folder. The output
        // is P, flagged as child parent, once, and then C. An item whose parent is not found is
        // kept without a duplicate check.
        List<KnowledgeBaseEntityDB> newEntities = new ArrayList<>();

        List<KnowledgeBaseEntityDB> parents = mDataBaseManager.getKnowledgeEntitiesDbManager().getBaseEntitiesByIds(
                KnowledgeUtil.getKnowledgeDBItemsParentsIds(entities));


        // A probe holding only the wanted parent id; indexOf finds a parent through the equals of
        // KnowledgeBaseEntityDB.
        KnowledgeBaseEntityDB itemChecker = new KnowledgeBaseEntityDB();

        for (KnowledgeBaseEntityDB item : entities) {

            itemChecker.setItemId(item.getParentId());
            int index = parents.indexOf(itemChecker);

            if (index >= 0) {
                KnowledgeBaseEntityDB parent = parents.get(index);

                if (parent.getType().equals("FOLDER")) {
                    if (!newEntities.contains(item)) {
                        newEntities.add(item);
                    }
                } else if (!newEntities.contains(parent)) {
                    // A procedure step stands in for its own parent, fetched by id; that parent is
                    // skipped if it is missing or already in the list.
                    if (parent instanceof KnowledgeProcedureStepEntityDB) {
                        parent = mDataBaseManager.getKnowledgeEntitiesDbManager().getBaseEntityByIdSync(parent.getParentId());

                        if (newEntities.contains(parent) || parent == null) {
                            continue;
                        }
                    }
                    parent.setFilteredAsChildParent(true);
                    newEntities.add(parent);
                }

            } else {
                newEntities.add(item);
            }
        }

        return newEntities;
    }

    @NonNull
    public static String createColumnValueString(String ticketStatusOpen) {
        return "\"" + ticketStatusOpen + "\"";
    }

    /**
     * Defaults to false; when true, loadInBackground builds a full SELECT statement and the filter
     * helper is told the query is raw.
     */
    protected boolean isRawQuery() {
        return false;
    }
}
