/*
 * Turns taps on a knowledge list into picks when multi-select is on. onItemSelected keeps a
 * private copy of the picked entities, toggles the tapped one in it, reports the change to the
 * select listener and redraws that row. Some taps the picker does not handle: those with
 * multi-select off, or on a folder that may not be picked. These go to the parent's open
 * behaviour.
 */
package com.talsatra.baseclient.knowledge.adapter;

import com.talsatra.baseclient.knowledge.interfaces.IOnMultiSelectionListener;
import com.talsatra.baseclient.knowledge.interfaces.KnowledgeActionClickListener;
import com.talsatra.baseclient.knowledge.knowledgePicker.KnowledgeItemSelectListener;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The knowledge list of the attach (pick) screens. With multi-select on, a click on an item (or on
 * a folder when folders may be picked) toggles it in the picked list and tells the select listener;
 * any other click opens the entity as in the plain list.
 */
public class KnowledgeEntitiesAttachAdapter extends KnowledgeEntitiesAdapter {

    private final KnowledgeItemSelectListener mItemSelectListener;
    private final boolean mWithFolderPick;
    private final boolean mIsMultiSelect;
    /**
     * A copy of the starting selection, so toggles do not alter the caller's list; null starts
     * empty.
     */
    private final List<KnowledgeBaseEntityDB> mPickedItems;

    public KnowledgeEntitiesAttachAdapter(KnowledgeActionClickListener<KnowledgeBaseEntityDB> onItemClickListener,
                                          IOnMultiSelectionListener multiSelectionListener,
                                          KnowledgeItemSelectListener itemSelectListener,
                                          boolean withFolderPick,
                                          List<KnowledgeBaseEntityDB> selectedItems) {
        // Multi-select is on unless the longer constructor turns it off.
        this(onItemClickListener, multiSelectionListener, itemSelectListener, withFolderPick, selectedItems, true);
    }

    public KnowledgeEntitiesAttachAdapter(KnowledgeActionClickListener<KnowledgeBaseEntityDB> onItemClickListener,
                                          IOnMultiSelectionListener multiSelectionListener,
                                          KnowledgeItemSelectListener itemSelectListener,
                                          boolean withFolderPick,
                                          List<KnowledgeBaseEntityDB> selectedItems,
                                          boolean isMultiSelect) {
        super(onItemClickListener, multiSelectionListener);
        mItemSelectListener = itemSelectListener;
        mWithFolderPick = withFolderPick;
        mIsMultiSelect = isMultiSelect;
        mPickedItems = selectedItems != null ? new ArrayList<>(selectedItems) : new ArrayList<>();
        // Passes the folder-pick flag on to the parent list as well.
        setFolderSelectionEnabled(withFolderPick);
    }

    @Override
    protected void onItemSelected(KnowledgeBaseEntityDB entity, Integer itemPos) {
        // Folders are recognised only by the type string "FOLDER".
        boolean isFolder = "FOLDER".equals(entity.getType());
        // With multi-select off, every tap opens the item. With it on, a folder opens unless
        // folders may be picked, and anything else toggles.
        if (!mIsMultiSelect || (isFolder && !mWithFolderPick)) {
            super.onItemSelected(entity, itemPos);
            return;
        }
        // remove finds the entity by equals; true means it was already picked, so this tap
        // deselects it.
        if (mPickedItems.remove(entity)) {
            mItemSelectListener.onItemDeselect(entity);
        } else {
            mPickedItems.add(entity);
            mItemSelectListener.onItemSelect(entity);
        }
        // Redraws only the tapped row.
        notifyItemChanged(itemPos);
    }
}
