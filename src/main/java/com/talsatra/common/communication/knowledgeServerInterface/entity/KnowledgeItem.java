package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;

/**
 * A knowledge item that carries a file (image, video, audio, document): the kinds the client
 * uploads, each with the size of its file.
 */
public abstract class KnowledgeItem extends KnowledgeBaseEntity implements KnowledgeSizeable {

    public KnowledgeItem() {
    }

    protected KnowledgeItem(Parcel in) {
        super(in);
    }
}
