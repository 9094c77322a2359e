package com.talsatra.baseclient.knowledge.interfaces;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;

/**
 * Told when an item is added to or removed from a list's multiple selection.
 */
public interface IOnMultiSelectionListener {
    void onAttachmentSelection(KnowledgeBaseEntityDB item);

    void onAttachmentDeselection(KnowledgeBaseEntityDB item);
}
