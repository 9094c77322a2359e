package com.talsatra.common.communication.knowledgeServerInterface.entity;

/**
 * What deleting a knowledge item needs to know of it: its id and type.
 */
public interface KnowledgeItemInterface {
    int getKnowledgeEntityItemId();

    String getKnowledgeEntityType();
}
