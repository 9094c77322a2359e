/*
 * Bus event that pairs an organization configuration answer with the id of the item it was loaded
 * for and that item's size. All three values are fixed at construction.
 */
package com.talsatra.common.bus.events.user;

import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;

/**
 * The organization configuration loaded for an item, with the item's size.
 */
public class OrgConfigEvent {
    private final OrganizationConfigurationResponse mResponse;
    private final int mItemId;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private final long mSize;

    public OrgConfigEvent(OrganizationConfigurationResponse response, int itemId, long size) {
        mResponse = response;
        mItemId = itemId;
        mSize = size;
    }

    public OrganizationConfigurationResponse getResponse() {
        return mResponse;
    }

    public int getItemId() {
        return mItemId;
    }

    public long getSize() {
        return mSize;
    }
}
