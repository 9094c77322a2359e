package com.talsatra.baseclient.knowledge.knowledgePicker;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

/**
 * The knowledge picker's screens: told when an item is selected, deselected or picked alone.
 */
public interface KnowledgeItemSelectListener {
    void onItemSelect(KnowledgeBaseEntityDB item);

    void onItemDeselect(KnowledgeBaseEntityDB item);

    default void onItemPicked(KnowledgeBaseEntityDB item) {
    }
}
