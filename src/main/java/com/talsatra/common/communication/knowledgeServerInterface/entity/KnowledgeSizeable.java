package com.talsatra.common.communication.knowledgeServerInterface.entity;

/**
 * A knowledge item whose size on disk is known.
 */
public interface KnowledgeSizeable {
    long getSize();

    void setSize(long size);
}
