package com.talsatra.common.communication.knowledgeServerInterface.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A page of the items linked to an item, with the linked ids.
 */
public class KnowledgeLinkedItemsWrapper extends KnowledgeEntityItemsWrapper {
    @SerializedName("linkedItemsIds")
    private List<Integer> mLinkedItemsIds;

    public KnowledgeLinkedItemsWrapper() {
    }

    public List<Integer> getLinkedItemsIds() {
        return mLinkedItemsIds;
    }

    public void setLinkedItemsIds(List<Integer> linkedItemsIds) {
        mLinkedItemsIds = linkedItemsIds;
    }
}
