package com.talsatra.common.communication.knowledgeServerInterface.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One page of knowledge items changed since a delta time: the added, edited and removed items, how many there are, and the parents of the updated items.
 */
public class KnowledgeEntityItemsWrapper {
    @SerializedName("total")
    private int mTotal;

    @SerializedName("items")
    private KnowledgeDeltaItems mItems;

    @SerializedName("updatedItemsParentsIds")
    private List<String> mUpdatedItemsParentsIds;

    public KnowledgeEntityItemsWrapper() {
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public KnowledgeDeltaItems getItems() {
        return mItems;
    }

    public void setItems(KnowledgeDeltaItems items) {
        mItems = items;
    }

    public List<String> getUpdatedItemsParentsIds() {
        return mUpdatedItemsParentsIds;
    }

    public void setUpdatedItemsParentsIds(List<String> updatedItemsParentsIds) {
        mUpdatedItemsParentsIds = updatedItemsParentsIds;
    }

    /**
     * True when the page carries no item.
     */
    public boolean isEmpty() {
        return mItems == null || (isEmpty(mItems.getAdded()) && isEmpty(mItems.getEdited()) && isEmpty(mItems.getRemoved()));
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
