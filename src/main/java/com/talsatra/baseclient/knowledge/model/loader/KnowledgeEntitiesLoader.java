package com.talsatra.baseclient.knowledge.model.loader;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.talsatra.baseclient.knowledge.model.loader.base.AbsKnowledgeBaseEntitiesLoader;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeBaseEntityTable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lists one folder level: either its subfolders or its non-folder entities, chosen by the entity
 * filter.
 */
public class KnowledgeEntitiesLoader extends AbsKnowledgeBaseEntitiesLoader {

    private Integer mParentId;
    private int mEntityFilter;
    /**
     * Inserted as an SQL literal, so a null parent id gives "IS NULL" and selects root-level
     * entities.
     */
    private static final String SELECTION_ARGS_ROOT_FOLDER = "NULL";
    /**
     * First %s is "IS" or "IS NOT" against the quoted "FOLDER" type, second is the parent id. For
     * example, ITEMS with parent 7 gives type IS NOT "FOLDER" AND parent IS 7.
     */
    private static final String SELECTION = KnowledgeBaseEntityTable.COLUMN_TYPE.COLUMN_NAME + " %s " + createColumnValueString
            ("FOLDER") + " AND " + KnowledgeBaseEntityTable.COLUMN_PARENT_ID.COLUMN_NAME + " IS %s";

    /**
     * Loader that loads folder's entities based on the given entity filter. Entity filter can filter folders or
     * items of the current folder based on the parent Id.
     *
     * @param context       context to pass to the loader
     * @param parentId      parent folder Id
     * @param entityFilter value taken from {@link com.talsatra.baseclient.knowledge.model.loader.KnowledgeEntitiesLoader.EntityFilter} that determines
     *                      if the loader will look for items of the current folder or folders of the current folder
     */
    public KnowledgeEntitiesLoader(Context context, Integer parentId, int entityFilter) {
        super(context);
        mParentId = parentId;
        mEntityFilter = entityFilter;
        // Also refreshes on folder file-list updates, on top of the base entity-update action.
        mIntentFilter.addAction("com.talsatra.common.ACTION_KNOWLEDGE_FOLDER_FILES_LIST_UPDATE");
    }

    @NonNull
    @Override
    protected String getSelectionString() {
        // Any filter value other than FOLDER, including ITEMS, produces "IS NOT".
        String columnTypeFilter = (mEntityFilter == EntityFilter.FOLDER ? "IS" : "IS NOT");
        String parentId = (mParentId != null ? String.valueOf(mParentId) : SELECTION_ARGS_ROOT_FOLDER);

        return String.format(SELECTION, columnTypeFilter, parentId);
    }

    @Override
    protected boolean isCustomFieldsSearchRequired() {
        return false;
    }

    @IntDef({EntityFilter.FOLDER, EntityFilter.ITEMS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntityFilter {
        int FOLDER = 0;

        int ITEMS = 1;
    }
}
