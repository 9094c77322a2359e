package com.talsatra.common.chat.entities;

/**
 * A chat room (dialog): its id and name.
 */
public class FBChatRoom {
    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
